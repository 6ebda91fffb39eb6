/*
 * Checks the region dialog's three linked spinners and the choice it hands back. `show` builds the
 * dialog on a bare host activity with a session from the backend and a saved region (0 for none),
 * with a callback that records the chosen name and ID in the two fields. Each test then waits for
 * the lists to load and change before pressing OK, since every selection triggers another load.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.widget.Spinner;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.dialog.Dialog_City;

/** Dialog_City: province, city and area spinners (OfficialCityService), the choice handed to the caller. */
public class CityDialogTest extends ExchangeTestBase {
	/**
	 * Null until OK hands back a choice.
	 */
	private String chosenName;
	/**
	 * 0 until OK hands back a choice.
	 */
	private int chosenId;

	private static String shown(Dialog_City d, int spinner) {
		Spinner s = (Spinner) d.findViewById(spinner);
		// Each spinner item is a Map whose Name is the shown text; null means nothing is selected
		// yet.
		return s.getSelectedItem() == null ? null : (String) ((Map<?, ?>) s.getSelectedItem()).get("Name");
	}

	/** The dialog as a caller shows it for the saved region city (0: none), handing the choice back here. */
	private Dialog_City show(int city) {
		// A plain activity is enough to host the dialog.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog_City d = new Dialog_City(host, (name, id) -> {
			chosenName = name;
			chosenId = id;
		}, backend.sessions.keySet().iterator().next(), city);
		d.show();
		return d;
	}

	/** As a caller with no region chosen yet constructs it. */
	@Test
	public void theUserPicksAProvinceAndTheCityAndAreaFollow() {
		Dialog_City d = show(0);
		// With no saved region, the first province, its first city and that city's first area are
		// selected.
		waitFor(() -> "西湖区".equals(shown(d, R.id.areaSpiner)));
		assertEquals("浙江省", shown(d, R.id.provinceSpiner));
		assertEquals(2, ((Spinner) d.findViewById(R.id.provinceSpiner)).getCount());

		((Spinner) d.findViewById(R.id.provinceSpiner)).setSelection(1);
		// Selecting another province reloads its cities and then their areas, so the area is the
		// last to settle.
		waitFor(() -> "玄武区".equals(shown(d, R.id.areaSpiner)));
		assertEquals("南京市", shown(d, R.id.citySpiner));
		// The idle lets the last load finish before OK reads the selections.
		idle(300);
		d.findViewById(R.id.btn_OK).performClick();
		// The name joins province, city and area with single spaces.
		assertEquals("江苏省 南京市 玄武区", chosenName);
		assertEquals(320102, chosenId);
	}

	/** A saved province alone: OK asks for an area until one is picked, then the lists follow the user. */
	@Test
	public void aSavedProvinceAloneLetsTheUserPickTheRest() {
		// A saved value of 33 gives a province only.
		Dialog_City d = show(33);
		d.findViewById(R.id.btn_OK).performClick();
		// OK pressed before the areas have loaded is refused with a toast, and the callback is not
		// called.
		assertEquals("请选择地区", toast());
		assertNull(chosenName);
		waitFor(() -> "西湖区".equals(shown(d, R.id.areaSpiner)));
		idle(300);
		assertEquals("杭州市", shown(d, R.id.citySpiner));
		((Spinner) d.findViewById(R.id.citySpiner)).setSelection(1);
		waitFor(() -> "海曙区".equals(shown(d, R.id.areaSpiner)));
		idle(300);
		d.findViewById(R.id.btn_OK).performClick();
		assertEquals("浙江省 宁波市 海曙区", chosenName);
		assertEquals(330203, chosenId);
	}

	/**
	 * With the member's saved region (沈佳: 西湖区), as the address screens read it (no screen of the first commit
	 * opens this dialog).
	 */
	@Test
	public void aSavedRegionShowsItsProvinceCityAndAreaAndCanBeChanged() {
		// The region comes from the member record read by chooseMember.
		Dialog_City d = show(chooseMember(LINA).getOfficailCity());
		waitFor(() -> "西湖区".equals(shown(d, R.id.areaSpiner)));
		idle(300);
		assertEquals("浙江省", shown(d, R.id.provinceSpiner));
		assertEquals("杭州市", shown(d, R.id.citySpiner));
		assertEquals("西湖区", shown(d, R.id.areaSpiner));

		((Spinner) d.findViewById(R.id.areaSpiner)).setSelection(1);
		idle(300);
		d.findViewById(R.id.btn_OK).performClick();
		assertEquals("浙江省 杭州市 上城区", chosenName);
		assertEquals(330102, chosenId);
	}
}

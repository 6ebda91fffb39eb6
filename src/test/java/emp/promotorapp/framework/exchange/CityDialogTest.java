package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.widget.Spinner;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.dialog.Dialog_City;

/** Dialog_City: province, city and area spinners (OfficialCityService), the choice handed to the caller. */
public class CityDialogTest extends ExchangeTestBase {
	private String chosenName;
	private int chosenId;

	private static String shown(Dialog_City d, int spinner) {
		Spinner s = (Spinner) d.findViewById(spinner);
		return s.getSelectedItem() == null ? null : (String) ((Map<?, ?>) s.getSelectedItem()).get("Name");
	}

	/** As a caller with no region chosen yet constructs it. */
	@Test
	public void theUserPicksAProvinceAndTheCityAndAreaFollow() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog_City d = new Dialog_City(host, (name, id) -> {
			chosenName = name;
			chosenId = id;
		}, backend.sessions.keySet().iterator().next(), 0);
		d.show();
		waitFor(() -> "西湖区".equals(shown(d, R.id.areaSpiner)));
		assertEquals("浙江省", shown(d, R.id.provinceSpiner));
		assertEquals(2, ((Spinner) d.findViewById(R.id.provinceSpiner)).getCount());

		((Spinner) d.findViewById(R.id.provinceSpiner)).setSelection(1);
		waitFor(() -> "玄武区".equals(shown(d, R.id.areaSpiner)));
		assertEquals("南京市", shown(d, R.id.citySpiner));
		idle(300);
		d.findViewById(R.id.btn_OK).performClick();
		assertEquals("江苏省 南京市 玄武区", chosenName);
		assertEquals(320102, chosenId);
	}
}

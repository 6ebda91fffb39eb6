/*
 * Checks the put-in query screen: the State extra picks confirmed (2) or unconfirmed (1) bills,
 * and sets the title to match. Tapping a bill opens a dialog with its date and its product lines.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_PutInListBaseActivity;

public class ReceivingHistoryTest extends InventoryTest {
	/**
	 * Starts the query screen for one bill state.
	 */
	Inventory_PutInListBaseActivity open(int state) {
		return start(Inventory_PutInListBaseActivity.class,
				new Intent(app, Inventory_PutInListBaseActivity.class).putExtra("State", state));
	}

	@Test
	public void showsConfirmedPutInsAndTheirLines() {
		Inventory_PutInListBaseActivity a = open(2);
		// The list fills in the background, so it is polled until it has a row.
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.list_putin).size() > 0);
		assertEquals("查询确认入库", text(a, R.id.tv_title1));
		assertEquals(Arrays.asList("爱婴坊人民路店 2024-01-15"), rows(a.getWindow().getDecorView(), R.id.list_putin));
		ListView list = (ListView) a.findViewById(R.id.list_putin);
		// Tapping the first bill opens a dialog rather than a new screen.
		list.performItemClick(null, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("2024-01-15", ((android.widget.TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(Arrays.asList("金装婴儿配方奶粉1段900g 1箱2罐", "金装婴儿配方奶粉2段900g 0箱3罐"),
				rows(detail.getWindow().getDecorView(), R.id.lv_detailList));
	}

	/** Nothing in the app starts the screen with State 1 (gaps: 19); its intent does. */
	@Test
	public void showsUnconfirmedPutIns() {
		Inventory_PutInListBaseActivity a = open(1);
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.list_putin).size() > 0);
		assertEquals("查询未确认入库", text(a, R.id.tv_title1));
		assertEquals(Arrays.asList("爱婴坊人民路店 2024-03-10"), rows(a.getWindow().getDecorView(), R.id.list_putin));
	}
}

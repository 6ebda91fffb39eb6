/*
 * Covers the stocktake history: date range, state filters and confirmation tabs, opening a
 * stocktake from the list, and the button that starts a new stocktake once a day.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.ListView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;

public class StocktakeHistoryTest extends InventoryTest {
	@Test
	public void listsStocktakesOfADateRangeByStateAndOpensOne() {
		Inventory_CheckHistoryActivity a = open(Inventory_CheckHistoryActivity.class);
		// A touch-down on the date field, not a click, opens the date picker.
		a.findViewById(R.id.ev_BeginDate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so month 1 gives February, shown as
		// "2024-02-01".
		picker.updateDate(2024, 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("2024-02-01", text(a, R.id.ev_BeginDate));
		click(a, R.id.bt_Search);
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.lv_checkhistory).size() > 0);
		assertEquals(Arrays.asList("3001 爱婴坊人民路店 2024-02-21 10:00:00 已确认"),
				rows(a.getWindow().getDecorView(), R.id.lv_checkhistory));
		// Switches the list to cancelled stocktakes, so the confirmed 3001 is replaced by the
		// cancelled 3002.
		click(a, R.id.cb_cancelcheck);
		assertEquals(Arrays.asList("3002 爱婴坊人民路店 2024-02-25 16:30:00 已取消"),
				rows(a.getWindow().getDecorView(), R.id.lv_checkhistory));

		((ListView) a.findViewById(R.id.lv_checkhistory)).performItemClick(null, 0, 0);
		Activity check = next(a);
		assertEquals("盘点单号: 3002", text(check, R.id.tv_code));
		assertEquals("盘点状态: 已取消", text(check, R.id.tv_State));
		// Columns are book quantity, counted quantity and cans still missing; with six cans to a
		// box, 1 box 2 cans is 8, minus 2 counted leaves 6.
		assertEquals(Arrays.asList("金装婴儿配方奶粉1段900g 1箱2罐 0箱2罐 6罐", "金装婴儿配方奶粉2段900g 0箱3罐 0箱0罐 3罐"),
				rows(check.getWindow().getDecorView(), R.id.list_check));
	}

	@Test
	public void listsUnconfirmedAndConfirmedStocktakes() {
		Activity check = open(Inventory_CheckActivity.class);
		// Opening the stocktake screen first creates the open stocktake 3005.
		waitFor(() -> text(check, R.id.tv_State).equals("盘点状态: 盘点中"));
		Inventory_CheckHistoryActivity a = open(Inventory_CheckHistoryActivity.class);
		click(a, R.id.bt_NoConfirm);
		click(a, R.id.cb_checking);
		// 3005 is created during the test, so its time is read from the backend instead of being
		// written out.
		String time = backend.find("InventoryChecks", "ID", 3005).get("InsertTime").getAsString();
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.lv_checkhistory)
				.equals(Arrays.asList("3005 爱婴坊人民路店 " + time + " 盘点中")));
		click(a, R.id.bt_HadConfirm);
		click(a, R.id.cb_checked);
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.lv_checkhistory)
				.equals(Arrays.asList("3001 爱婴坊人民路店 2024-02-21 10:00:00 已确认")));
	}

	@Test
	public void startsANewStocktakeOnlyWhenTodayAllowsIt() {
		Inventory_CheckHistoryActivity a = open(Inventory_CheckHistoryActivity.class);
		assertEquals("开始盘点", text(a, R.id.funBtn));
		click(a, R.id.funBtn);
		waitFor(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
		Activity check = next(a);
		waitFor(() -> text(check, R.id.tv_State).equals("盘点状态: 盘点中"));
		assertEquals("盘点单号: 3005", text(check, R.id.tv_code));
		// Today's stocktake has already been started, so a second start is refused.
		click(a, R.id.funBtn);
		waitFor(() -> "对不起，今日不可盘库!".equals(toast()));
	}
}

/*
 * Covers the stocktake screen over the open stocktake 3005: book against counted quantities, the
 * codes of one product, confirming and then un-confirming, and cancelling. Every result is checked
 * on the screen and in the backend, through the stocktake's state and the stock owner of IN_STOCK.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;

public class StocktakeTest extends InventoryTest {
	static final String IN_STOCK = "6901000100000001";

	/**
	 * State of the newest stocktake: 2 confirmed, 8 un-confirmed, 9 cancelled.
	 */
	int state() {
		return last("InventoryChecks").get("State").getAsInt();
	}

	@Test
	public void comparesBookAndCountedQuantitiesPerProduct() {
		Inventory_CheckActivity a = startStocktake();
		assertEquals("盘点单号: 3005", text(a, R.id.tv_code));
		assertEquals("客户名称: 爱婴坊人民路店", text(a, R.id.tv_ClientName));
		// Nothing is counted yet, so the missing column equals book stock: 1 box 2 cans is 8 cans,
		// and 0 boxes 3 cans is 3.
		assertEquals(Arrays.asList("金装婴儿配方奶粉1段900g 1箱2罐 0箱0罐 8罐", "金装婴儿配方奶粉2段900g 0箱3罐 0箱0罐 3罐"),
				rows(a.getWindow().getDecorView(), R.id.list_check));
		for (int id : new int[] { R.id.bt_scancode, R.id.bt_AddCode, R.id.bt_Cancel })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		// An open stocktake shows scan, confirm and cancel, but not un-confirm.
		assertEquals(View.GONE, a.findViewById(R.id.bt_Annul).getVisibility());

		((ListView) a.findViewById(R.id.list_check)).performItemClick(null, 1, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_detailList) != null);
		Dialog codes = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("6901000200000001 未盘点", "6901000200000002 未盘点", "6901000200000003 未盘点"),
				rows(codes.getWindow().getDecorView(), R.id.lv_detailList));
	}

	@Test
	public void aStocktakeConfirmedAndThenUnconfirmed() {
		Inventory_CheckActivity a = startStocktake();
		click(a, R.id.bt_AddCode);
		// 11 is the 8 plus 3 book cans not yet scanned.
		assertTrue(message().startsWith("根据账面数量，您尚还有11个商品没有扫码上传"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "盘点成功！".equals(toast()));
		assertEquals("已确认", text(a, R.id.tv_State));
		assertEquals(2, state());
		// Confirming without a count takes the uncounted IN_STOCK out of the store's stock.
		assertEquals(0, stockOf(IN_STOCK));

		// Un-confirming is offered on the confirmed stocktake, opened from the history.
		Inventory_CheckHistoryActivity history = open(Inventory_CheckHistoryActivity.class);
		// The history lists only the stocktake just confirmed.
		waitFor(() -> rows(history.getWindow().getDecorView(), R.id.lv_checkhistory).size() == 1);
		((ListView) history.findViewById(R.id.lv_checkhistory)).performItemClick(null, 0, 0);
		Activity confirmed = next(history);
		assertEquals(View.VISIBLE, confirmed.findViewById(R.id.bt_Annul).getVisibility());
		assertEquals(View.GONE, confirmed.findViewById(R.id.bt_AddCode).getVisibility());
		click(confirmed, R.id.bt_Annul);
		waitFor(() -> "撤销成功".equals(toast()));
		assertEquals("已撤销", text(confirmed, R.id.tv_State));
		assertEquals(8, state());
		// Un-confirming moves the stocktake to state 8 and gives IN_STOCK back to store 101.
		assertEquals(101, stockOf(IN_STOCK));
	}

	@Test
	public void aCancelledStocktakeLeavesTheStockAndAllowsANewOne() {
		Inventory_CheckActivity a = startStocktake();
		click(a, R.id.bt_Cancel);
		assertEquals("是否确认取消此次盘点", message());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消成功！".equals(toast()));
		assertEquals(9, state());
		// Cancelling leaves the stock untouched.
		assertEquals(101, stockOf(IN_STOCK));
		a.onBackPressed();
		// The screen reports the change to its caller through IsChange 1.
		assertEquals(1, org.robolectric.Shadows.shadowOf(a).getResultIntent().getIntExtra("IsChange", 0));
		// With 3005 cancelled, the next stocktake can be started and gets id 3006.
		assertEquals("盘点单号: 3006", text(startStocktake(), R.id.tv_code));
	}
}

/*
 * Covers receiving stock (put-in): typed and scanned codes each get a result, a bill that cannot
 * be confirmed is cancelled, a server refusal is reported, receiving is refused while a stocktake
 * is open, and unsent codes are kept. One test calls the Model directly and follows the bill calls
 * in order: create the bill, add codes to it, confirm it.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.content.DialogInterface;
import android.view.View;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_PutInBaseActivity;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MGRCallback;
import emp.promotorapp.framework.model.Model;

public class ReceivingTest extends InventoryTest {
	/**
	 * NEW is not in any stock yet, IN_STOCK is already in the store's stock, and UNKNOWN is not a
	 * product code.
	 */
	static final String NEW = "6901000100000009", IN_STOCK = "6901000100000001", UNKNOWN = "6901999900000001";

	@Test
	public void receivesTypedAndScannedCodesWithAResultPerCode() {
		Inventory_PutInBaseActivity a = open(Inventory_PutInBaseActivity.class);
		type(a, R.id.ev_productcode, NEW);
		scan(a, R.id.bt_scancode, IN_STOCK, UNKNOWN);
		// One typed code and two scanned codes give three rows.
		assertEquals(3, rows(a.getWindow().getDecorView(), R.id.listproducts).size());
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "成功入库1个产品".equals(message()));
		assertEquals(Arrays.asList("1 " + NEW + " 成功入库", "2 " + IN_STOCK + " 已在库存中", "3 " + UNKNOWN + " 产品码不存在"),
				rows(a.getWindow().getDecorView(), R.id.listpointresults));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_PointResult).getVisibility());
		// Only NEW was received: it now belongs to store 101 and its bill is in state 2.
		assertEquals(101, stockOf(NEW));
		assertEquals(2, last("InventoryBills").get("State").getAsInt());
	}

	@Test
	public void cancelsThePutInThatCouldNotBeConfirmed() {
		Inventory_PutInBaseActivity a = open(Inventory_PutInBaseActivity.class);
		type(a, R.id.ev_productcode, UNKNOWN);
		click(a, R.id.bt_submitproduct);
		// With UNKNOWN as the only code the bill cannot be confirmed, which leaves the cancel
		// button to use.
		waitFor(() -> "没有可入库的产品".equals(toast()));
		click(a, R.id.bt_canceputin);
		waitFor(() -> "取消成功".equals(toast()));
		// A cancelled bill ends in state 9.
		assertEquals(9, last("InventoryBills").get("State").getAsInt());
	}

	@Test
	public void aCancelTheServerRefusesIsNoSuccess() {
		Inventory_PutInBaseActivity a = open(Inventory_PutInBaseActivity.class);
		type(a, R.id.ev_productcode, UNKNOWN);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "没有可入库的产品".equals(toast()));
		// Clearing the sessions makes the backend refuse the session's AuthKey, so the cancel call
		// fails.
		backend.sessions.clear();
		click(a, R.id.bt_canceputin);
		// Waits for either toast so that a wrong success ends the wait too; the assertions below
		// then require the failure.
		waitFor(() -> "取消失败".equals(toast()) || "取消成功".equals(toast()));
		assertEquals("取消失败", toast());
		// The refused cancel leaves the bill in state 1.
		assertEquals(1, last("InventoryBills").get("State").getAsInt());
	}

	@Test
	public void receivingDuringAStocktakeIsAnswered101() {
		// Opens a stocktake first, so the store is in stocktake state.
		startStocktake();
		Inventory_PutInBaseActivity a = open(Inventory_PutInBaseActivity.class);
		type(a, R.id.ev_productcode, NEW);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "仓库为盘库状态，不可进行当前操作！".equals(message()));
		// The refusal leaves NEW outside every stock.
		assertEquals(0, stockOf(NEW));
	}

	/** What a call through the model reported. */
	private static class Reply implements MGRCallback {
		/**
		 * volatile because the callback can run on another thread while the test polls this field.
		 */
		volatile String text;

		public void execute(DONERESULT.ERRORCODE code, Object data) {
			// Gives text such as "SUCCESS 1": the error code, a space, then the data.
			text = code + " " + data;
		}

		public void onDownloadSize(int size) {
		}
	}

	@Test
	public void theModelHearsEveryStepOfAPutIn() {
		Model model = Model.getInstatince();
		Reply bill = new Reply(), codes = new Reply(), confirm = new Reply();
		model.PutIn_NewPutIn(MCApplication.AuthKey, 0, 0, 0, bill);
		waitFor(() -> bill.text != null);
		// Creating the bill reports its id as the data, so the id is the text after "SUCCESS ".
		int id = Integer.parseInt(bill.text.substring("SUCCESS ".length()));
		model.PutIn_BatPutInByCode(MCApplication.AuthKey, id, NEW, 0, "", codes);
		waitFor(() -> codes.text != null);
		// The data 1 is one code added to the bill.
		assertEquals("SUCCESS 1", codes.text);
		model.PutIn_ConfirmPutIn(MCApplication.AuthKey, id, confirm);
		waitFor(() -> confirm.text != null);
		assertEquals("SUCCESS 入库成功", confirm.text);
		assertEquals(101, stockOf(NEW));
	}

	@Test
	public void offersScansLeftUnsentAgain() {
		Inventory_PutInBaseActivity a = open(Inventory_PutInBaseActivity.class);
		scan(a, R.id.bt_scancode, NEW, IN_STOCK);
		a.finish();
		Inventory_PutInBaseActivity again = open(Inventory_PutInBaseActivity.class);
		// Reopening the screen offers the codes left unsent last time in a titled dialog; the
		// positive button restores them in scan order.
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog()).getTitle()).contains("上次未提交入库编码"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(Arrays.asList("1 " + NEW, "2 " + IN_STOCK), rows(again.getWindow().getDecorView(), R.id.listproducts));
	}
}

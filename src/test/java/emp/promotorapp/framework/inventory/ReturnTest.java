/*
 * Covers returning stock (put-out): scanned codes leave the store's stock with one result per
 * code, codes refused during a stocktake go out with a later submit, and a put-out that cannot be
 * confirmed is cancelled.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.content.DialogInterface;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_ReturnActivity;

public class ReturnTest extends InventoryTest {
	/**
	 * IN_STOCK is in the store's stock and NOT_IN_STOCK is not.
	 */
	static final String IN_STOCK = "6901000100000001", NOT_IN_STOCK = "6901000300000001";

	@Test
	public void returnsScannedCodesOutOfTheStock() {
		Inventory_ReturnActivity a = open(Inventory_ReturnActivity.class);
		scan(a, R.id.bt_scancode, IN_STOCK);
		// Two separate scanner rounds; the codes add up on one list.
		scan(a, R.id.bt_scancode, NOT_IN_STOCK);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "退库成功！".equals(message()));
		assertEquals(Arrays.asList("1 " + IN_STOCK + " 成功上传", "2 " + NOT_IN_STOCK + " 不在本店库存"),
				rows(a.getWindow().getDecorView(), R.id.listpointresults));
		// Returning the code removes it from every stock.
		assertEquals(0, stockOf(IN_STOCK));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming the success dialog closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void codesRefusedDuringAStocktakeGoOutWithTheNextSubmit() {
		startStocktake();
		Inventory_ReturnActivity a = open(Inventory_ReturnActivity.class);
		type(a, R.id.ev_productcode, IN_STOCK);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "仓库为盘库状态，不可进行当前操作！".equals(message()));
		// Moving the stocktake to state 2 ends it, so the same unsent code is accepted on the next
		// submit.
		last("InventoryChecks").addProperty("State", 2);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "退库成功！".equals(message()));
		assertEquals(0, stockOf(IN_STOCK));
	}

	@Test
	public void cancelsThePutOutThatCouldNotBeConfirmed() {
		Inventory_ReturnActivity a = open(Inventory_ReturnActivity.class);
		type(a, R.id.ev_productcode, NOT_IN_STOCK);
		click(a, R.id.bt_submitproduct);
		waitFor(() -> "没有可退库的产品".equals(toast()));
		click(a, R.id.bt_canceputin);
		waitFor(() -> "取消成功".equals(toast()));
		// Put-outs share the InventoryBills table with put-ins and are told apart by Kind; state 9
		// is cancelled.
		assertEquals("PutOut", last("InventoryBills").get("Kind").getAsString());
		assertEquals(9, last("InventoryBills").get("State").getAsInt());
	}
}

/*
 * Checks the stocktake scanning screen, which Inventory_CheckActivity opens for the store's open
 * stocktake, against the backend's InventoryChecks. Codes reach it through the shared scan()
 * helper or by typing. Unsent codes are counted on the screen and kept across restarts until a
 * submit succeeds. Results go back to the stocktake screen by hand through receiveResult, as the
 * system would deliver them.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_BatCheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;

/** Scanning into the open stocktake (Inventory_BatCheckActivity, on the layouts orderdetailpicking/_item). */
public class BatchCheckTest extends InventoryTest {
	/**
	 * A and B are in the store's book stock; NOT_IN_BOOK is not.
	 */
	static final String A = "6901000100000001", B = "6901000100000002", NOT_IN_BOOK = "6901000300000001";

	@Test
	public void scannedCodesAreCountedIntoTheOpenStocktake() {
		Inventory_CheckActivity check = open(Inventory_CheckActivity.class);
		waitFor(() -> text(check, R.id.tv_State).equals("盘点状态: 盘点中"));
		click(check, R.id.bt_scancode);
		// Peeked rather than consumed, so the same request can be answered once the scanning
		// screen closes.
		Intent request = shadowOf(check).peekNextStartedActivityForResult().intent;
		Activity bat = next(check);
		scan(bat, R.id.scanProductCode, A, NOT_IN_BOOK);
		type(bat, R.id.productCode, B);
		// Two scanned codes plus one typed code make three unsent records.
		assertEquals("您当前有3条记录未提交", text(bat, R.id.tv_count));
		click(bat, R.id.sureBtn);
		waitFor(() -> "提交成功!".equals(toast()));
		// Results follow the order of entry, with the typed code last; the code outside the book
		// is reported but not counted.
		assertEquals(Arrays.asList(A + " 与库存对应成功", NOT_IN_BOOK + " 不在账面库存", B + " 与库存对应成功"),
				rows(bat.getWindow().getDecorView(), R.id.listresults, R.id.tv_productcode, R.id.tv_result));

		// Leaving the screen sets its result, which is then handed back to the stocktake screen.
		bat.onBackPressed();
		ShadowActivity sb = shadowOf(bat);
		shadowOf(check).receiveResult(request, sb.getResultCode(), sb.getResultIntent());
		// The first product's row now shows 2 cans counted out of a book stock of 1 box 2 cans,
		// with 6 cans still missing.
		waitFor(() -> rows(check.getWindow().getDecorView(), R.id.list_check).get(0).endsWith("1箱2罐 0箱2罐 6罐"));
		assertEquals(2, last("InventoryChecks").getAsJsonArray("Counted").size());
	}

	@Test
	public void offersScansLeftUnsentAgain() {
		Inventory_CheckActivity check = open(Inventory_CheckActivity.class);
		waitFor(() -> text(check, R.id.tv_State).equals("盘点状态: 盘点中"));
		// 3005 is the open stocktake that the stocktake screen above has shown.
		Intent intent = new Intent(app, Inventory_BatCheckActivity.class).putExtra("CheckID", 3005);
		Inventory_BatCheckActivity bat = start(Inventory_BatCheckActivity.class, intent);
		scan(bat, R.id.scanProductCode, A, B);
		bat.finish();
		Inventory_BatCheckActivity again = start(Inventory_BatCheckActivity.class, intent);
		// The two scans were kept after the screen finished without a submit.
		assertEquals("您当前有2条记录未提交", text(again, R.id.tv_count));

		// A stocktake that is not open refuses them; they stay for the next submit.
		JsonObject open = backend.find("InventoryChecks", "ID", 3005);
		// State 2 marks the stocktake as no longer open; setting 1 back reopens it.
		open.addProperty("State", 2);
		click(again, R.id.sureBtn);
		waitFor(() -> "盘点单不为盘点中状态!".equals(toast()));
		open.addProperty("State", 1);
		click(again, R.id.sureBtn);
		waitFor(() -> "提交成功!".equals(toast()));
		assertEquals(2, open.getAsJsonArray("Counted").size());
	}
}

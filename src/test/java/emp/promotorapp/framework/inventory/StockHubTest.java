/*
 * Checks that each entry of the stock hub opens the inventory screen with the matching title.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.app.Activity;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.ProductManageBaseActivity;

/** The product tab's stock hub (ProductManageBaseActivity) opens the inventory screens. */
public class StockHubTest extends InventoryTest {
	@Test
	public void theStockHubOpensTheInventoryScreens() {
		ProductManageBaseActivity hub = open(ProductManageBaseActivity.class);
		// Parallel arrays: entries[i] must open a screen titled titles[i].
		int[] entries = { R.id.ll_invent, R.id.ll_inventscanin, R.id.ll_searchinventin, R.id.ll_inventout, R.id.ll_inventhistory };
		String[] titles = { "产品库存", "产品入库", "入库查询", "产品退库", "库存管理" };
		for (int i = 0; i < entries.length; i++) {
			click(hub, entries[i]);
			Activity screen = next(hub);
			assertEquals(titles[i], text(screen, R.id.txtTitle));
			// Each opened screen is finished before the next click, so next(hub) always finds the
			// newest screen.
			screen.finish();
		}
	}
}

/*
 * Checks the stock query screen, which lists the store's stock by product and lot.
 */
package emp.promotorapp.framework.inventory;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_SearchBaseActivity;

public class StockTest extends InventoryTest {
	@Test
	public void showsTheStoresStockPerProductAndLot() {
		Inventory_SearchBaseActivity a = open(Inventory_SearchBaseActivity.class);
		waitFor(() -> rows(a.getWindow().getDecorView(), R.id.list_inventory).size() > 0);
		// Each row reads product name, quantity in boxes and cans, then lot number.
		assertEquals(Arrays.asList("金装婴儿配方奶粉1段900g 1箱2罐 A240301", "金装婴儿配方奶粉2段900g 0箱3罐 B240215"),
				rows(a.getWindow().getDecorView(), R.id.list_inventory));
	}
}

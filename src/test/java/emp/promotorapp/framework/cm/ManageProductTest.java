/*
 * Checks the store's product list screen: the catalogue is shown, two products are checked and
 * submitted, and they are found in the local database. The screen is then opened again and 修改
 * unchecks one of them.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_ManageProductActivity;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.model.provider.MCDBProvider;

/** Job 7: the products the store carries (本店经营产品), kept in the phone's SQLite. */
public class ManageProductTest extends StoreTest {
	/**
	 * The login comes first, so the screen finds a session when it starts.
	 */
	private CM_ManageProductActivity open() throws Exception {
		login("zhangli");
		return start(CM_ManageProductActivity.class, new Intent(app, CM_ManageProductActivity.class));
	}

	/**
	 * Reads each row's product name, trimmed, in the order the list shows it.
	 */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (View r : rows(lv))
			names.add(text(r.findViewById(R.id.txt_product)).trim());
		return names;
	}

	@Test
	public void picksFromTheCatalogueAndSavesToThePhone() throws Exception {
		CM_ManageProductActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.lv_productdetail);
		// With nothing saved yet, the screen shows the whole catalogue of five products.
		waitFor(() -> lv.getCount() == 5);
		assertEquals(List.of("贝佳", "金装1段", "金装2段", "柔湿巾", "营养米粉"), names(lv));
		row(lv, "金装1段").performClick();
		row(lv, "营养米粉").performClick();
		a.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("操作成功", toast());

		// The check reads the phone's database, not the screen. Each product gives its ID, short
		// name and points.
		List<String> saved = new ArrayList<String>();
		for (Product p : MCDBProvider.getInstatince().GetProducts(null))
			saved.add(p.getID() + " " + p.getShortName() + " " + p.getIntegralPoints());
		assertEquals(List.of("1 金装1段 27.0", "4 营养米粉 4.0"), saved);

		// Back on the screen, the saved products show, and 修改 reopens the catalogue with them checked.
		CM_ManageProductActivity again = open();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_productdetail);
		// With two products saved the list has three rows, and the 修改 button's container is
		// visible.
		waitFor(() -> lv2.getCount() == 3);
		assertEquals(View.VISIBLE, again.findViewById(R.id.rightFunLL).getVisibility());
		again.findViewById(R.id.funBtn).performClick();
		waitFor(() -> lv2.getCount() == 5);
		row(lv2, "营养米粉").performClick();
		again.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> again.isFinishing());
		// 修改 checks the saved products again, so clicking 营养米粉 unchecks it and only 金装1段 stays
		// saved.
		assertEquals(1, MCDBProvider.getInstatince().GetProducts(null).size());
	}
}

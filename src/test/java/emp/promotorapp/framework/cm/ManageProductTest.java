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
	private CM_ManageProductActivity open() throws Exception {
		login("zhangli");
		return start(CM_ManageProductActivity.class, new Intent(app, CM_ManageProductActivity.class));
	}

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
		waitFor(() -> lv.getCount() == 7);
		assertEquals(List.of("贝贝乐", "贝贝乐1段900g", "贝贝乐2段900g", "贝贝乐3段900g", "安宝", "安宝米粉250g", "安宝果泥100g"), names(lv));
		row(lv, "贝贝乐1段900g").performClick();
		row(lv, "安宝米粉250g").performClick();
		a.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("操作成功", toast());

		List<String> saved = new ArrayList<String>();
		for (Product p : MCDBProvider.getInstatince().GetProducts(null))
			saved.add(p.getID() + " " + p.getShortName() + " " + p.getIntegralPoints());
		assertEquals(List.of("1001 贝贝乐1段900g 10.0", "2001 安宝米粉250g 0.0"), saved);

		// Back on the screen, the saved products show, and 修改 reopens the catalogue with them checked.
		CM_ManageProductActivity again = open();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_productdetail);
		waitFor(() -> lv2.getCount() == 4);
		assertEquals(View.VISIBLE, again.findViewById(R.id.rightFunLL).getVisibility());
		again.findViewById(R.id.funBtn).performClick();
		waitFor(() -> lv2.getCount() == 7);
		row(lv2, "安宝米粉250g").performClick();
		again.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(1, MCDBProvider.getInstatince().GetProducts(null).size());
	}
}

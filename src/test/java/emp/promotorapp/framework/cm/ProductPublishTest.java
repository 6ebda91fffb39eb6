/*
 * Checks the store's product listings. The list shows two listings and opens one, or opens an
 * empty detail for a new one. A new listing is built from the sales products plus a scanned code.
 * An open listing can be edited and deleted, and a confirmed one refuses deletion. Each screen's
 * results are read back from the Backend rows for StorePublishes.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_ProductPublishDetailActivity;
import emp.promotorapp.framework.UI.CM_ProductPublishListActivity;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.entity.ProductPublish;

/** Jobs 5 and 6: the store's product listings (产品上架) and one listing's products. */
public class ProductPublishTest extends StoreTest {
	/**
	 * Waits for the adapter, not for a row count, because the tests then count the rows
	 * themselves.
	 */
	private CM_ProductPublishListActivity openList() throws Exception {
		login("zhangli");
		CM_ProductPublishListActivity list = start(CM_ProductPublishListActivity.class,
				new Intent(app, CM_ProductPublishListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lv_publishlist);
		waitFor(() -> lv.getAdapter() != null);
		return list;
	}

	/** Opens the listing in the given row, as a tap on it does. */
	private CM_ProductPublishDetailActivity openRow(CM_ProductPublishListActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lv_publishlist);
		rows(lv);
		shadowOf(lv).performItemClick(row);
		return (CM_ProductPublishDetailActivity) next(list);
	}

	private static ListView products(Activity detail) {
		return (ListView) detail.findViewById(R.id.lv_publishdetail);
	}

	private static boolean checked(Activity detail, String name) {
		return ((CheckBox) row(products(detail), name).findViewById(R.id.cbx_check)).isChecked();
	}

	/**
	 * The product IDs of a listing's Items, in the order the Backend row keeps them.
	 */
	private List<Integer> items(int publishId) {
		List<Integer> ids = new ArrayList<Integer>();
		JsonObject row = backend.find("StorePublishes", "PublishID", publishId);
		for (JsonElement e : row.getAsJsonArray("Items"))
			ids.add(e.getAsJsonObject().get("Product").getAsInt());
		return ids;
	}

	@Test
	public void listsTheStoresListingsAndOpensOneOrANewOne() throws Exception {
		CM_ProductPublishListActivity list = openList();
		List<View> rows = rows((ListView) list.findViewById(R.id.lv_publishlist));
		assertEquals(2, rows.size());
		assertEquals("标题:冬季辅销上架", text(rows.get(0).findViewById(R.id.tv_Topic)));
		assertEquals("开始日期:2026-12-01", text(rows.get(0).findViewById(R.id.tv_BeginTime)));
		// Row 0 is the open listing with ID 1. Row 1 is confirmed, and the deletion test relies on
		// that.
		assertEquals("上架状态:已确认", text(rows.get(1).findViewById(R.id.tv_StateName)));

		CM_ProductPublishDetailActivity detail = openRow(list, 0);
		// The detail gets the tapped listing as the ProductPublish extra.
		assertEquals(1, ((ProductPublish) detail.getIntent().getSerializableExtra("ProductPublish")).getPublishID());
		assertTrue(checked(detail, "金装1段"));
		assertTrue(checked(detail, "营养米粉"));

		list.findViewById(R.id.funBtn).performClick();
		Intent fresh = shadowOf(list).getNextStartedActivity();
		assertEquals(CM_ProductPublishDetailActivity.class.getName(), fresh.getComponent().getClassName());
		// A new listing's detail starts with no ProductPublish extra, and that is how it differs
		// from an existing one.
		assertNull(fresh.getSerializableExtra("ProductPublish"));
	}

	@Test
	public void createsAListingFromTheSalesProductsAndACodeLookup() throws Exception {
		login("zhangli");
		CM_ProductPublishDetailActivity detail = start(CM_ProductPublishDetailActivity.class,
				new Intent(app, CM_ProductPublishDetailActivity.class));
		// A new listing starts with the store's three sales products.
		waitFor(() -> products(detail).getCount() == 3);
		assertEquals("爱婴坊人民路店", text(detail, R.id.tv_ClientName));
		row(products(detail), "金装2段").performClick();

		// 柔湿巾 is not among the store's sales products: its scanned code is looked up and added. (A phone's
		// window gives the code field the first focus; Robolectric's keeps no focus of its own.)
		shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.ev_productcode));
		detail.findViewById(R.id.bt_scancode).performClick();
		Intent scan = shadowOf(detail).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan screen's reply is delivered as its result: the RESULT_SCAN code with the code
		// in the ponitcode extra.
		shadowOf(detail).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("ponitcode", "BJ-SJ-80"));
		// The lookup runs off the main thread, so the test waits until the fourth row has
		// appeared.
		waitFor(() -> products(detail).getCount() == 4);
		assertTrue(checked(detail, "柔湿巾"));

		detail.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("提报成功", toast());
		// The new listing gets ID 4 and holds the two checked products, 2 and 3.
		assertEquals(List.of(2, 3), items(4));
		// After submitting, the detail opens the listing list again.
		assertEquals(CM_ProductPublishListActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownCodeAddsNothing() throws Exception {
		login("zhangli");
		CM_ProductPublishDetailActivity detail = start(CM_ProductPublishDetailActivity.class,
				new Intent(app, CM_ProductPublishDetailActivity.class));
		waitFor(() -> products(detail).getCount() == 3);
		((EditText) detail.findViewById(R.id.ev_productcode)).setText("0000000000000");
		detail.findViewById(R.id.bt_AddCode).performClick();
		waitFor(() -> "未能查询到数据".equals(toast()));
		assertEquals(3, products(detail).getCount());
	}

	@Test
	public void updatesAnOpenListing() throws Exception {
		CM_ProductPublishListActivity list = openList();
		CM_ProductPublishDetailActivity detail = openRow(list, 0);
		// An open listing's rows toggle as they come.
		row(products(detail), "金装1段").performClick();
		assertFalse(checked(detail, "金装1段"));
		row(products(detail), "金装1段").performClick();
		assertTrue(checked(detail, "金装1段"));
		// 修改 loads every product, the listing's own checked, and makes the rows editable.
		detail.findViewById(R.id.funBtn).performClick();
		waitFor(() -> products(detail).getCount() == 3);
		assertTrue(checked(detail, "营养米粉"));
		row(products(detail), "营养米粉").performClick();
		row(products(detail), "金装2段").performClick();
		detail.findViewById(R.id.bt_update).performClick();
		waitFor(() -> detail.isFinishing());
		// Listing 1 held 1 and 4. Unchecking 营养米粉 (4) and checking 金装2段 (2) leaves 1 and 2.
		assertEquals(List.of(1, 2), items(1));
		// The detail returns State 1 to its caller.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("State", 0));
	}

	@Test
	public void deletesAnOpenListingButNotAConfirmedOne() throws Exception {
		CM_ProductPublishListActivity list = openList();
		CM_ProductPublishDetailActivity confirmed = openRow(list, 1);
		// A confirmed listing's rows stay as they are.
		row(products(confirmed), "金装2段").performClick();
		assertTrue(checked(confirmed, "金装2段"));
		confirmed.findViewById(R.id.bt_del).performClick();
		waitFor(() -> "已确认的发布目录，不可以修改".equals(toast()));
		// After the refusal the confirmed listing is still in the Backend.
		assertNotNull(backend.find("StorePublishes", "PublishID", 2));

		CM_ProductPublishDetailActivity open = openRow(list, 0);
		open.findViewById(R.id.bt_del).performClick();
		waitFor(() -> open.isFinishing());
		assertEquals("删除成功", toast());
		assertNull(backend.find("StorePublishes", "PublishID", 1));
	}
}

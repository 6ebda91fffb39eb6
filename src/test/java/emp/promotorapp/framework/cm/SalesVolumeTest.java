/*
 * Checks the sales (Type 3) and purchase (Type 2) report screens. carry puts catalogue products
 * into the phone's database and marks them as just refreshed. The list is opened through an
 * ActivityController so that back can replay a return from a report and make the list reload. Each
 * test then adds, edits or deletes through the report screen and reads the result from the Backend
 * rows for StoreSalesVolumes. Other tests cover a day with no submit rule, a product list older
 * than a day, and a store that carries no products.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_ManageProductActivity;
import emp.promotorapp.framework.UI.CM_SaleVolumeActivity;
import emp.promotorapp.framework.UI.CM_SaleVolumeDetailActivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.model.provider.MCDBProvider;

/** Jobs 8 and 9: sales (Type 3) and purchase (Type 2) reports, their list and one report. */
public class SalesVolumeTest extends StoreTest {
	/** The store carries these catalogue products (job 7), refreshed from the server just now. */
	private void carry(int... ids) {
		// Each product is parsed from its catalogue row. The refresh time is stamped now, so the
		// report screen treats the local list as current; the day-old test shows what an old stamp
		// does.
		ArrayList<Product> products = new ArrayList<Product>();
		for (int id : ids)
			products.add(new Gson().fromJson(backend.find("Products", "ID", id), Product.class));
		MCDBProvider.getInstatince().AddProduct(products);
		new SharePreferenceUtil(app, "MCSPreferences").setLongValue("LastRefreshPDTTime", System.currentTimeMillis());
	}

	/**
	 * Returns the controller rather than the activity, so that back can later replay the
	 * lifecycle.
	 */
	private ActivityController<CM_SaleVolumeActivity> openList(int type, int rows) {
		ActivityController<CM_SaleVolumeActivity> c = Robolectric.buildActivity(CM_SaleVolumeActivity.class,
				new Intent(app, CM_SaleVolumeActivity.class).putExtra("Type", type)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.sales_list);
		waitFor(() -> lv.getCount() == rows);
		return c;
	}

	/** Comes back to the list from a report, which reloads it. */
	private void back(ActivityController<CM_SaleVolumeActivity> c, int rows) {
		// Replays leaving for another activity and coming back. The wait also needs a non-null
		// adapter, because the list is reloaded.
		c.pause().stop().restart().start().resume();
		ListView lv = (ListView) c.get().findViewById(R.id.sales_list);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows);
	}

	private CM_SaleVolumeDetailActivity openRow(CM_SaleVolumeActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.sales_list);
		rows(lv);
		shadowOf(lv).performItemClick(row);
		return (CM_SaleVolumeDetailActivity) next(list);
	}

	private static ListView products(CM_SaleVolumeDetailActivity d) {
		return (ListView) d.findViewById(R.id.lv_SaleVolume);
	}

	private int quantity(int volumeId, int product) {
		for (com.google.gson.JsonElement e : backend.find("StoreSalesVolumes", "VolumeID", volumeId).getAsJsonArray("Products"))
			if (e.getAsJsonObject().get("Product").getAsInt() == product)
				return e.getAsJsonObject().get("Quantity").getAsInt();
		// Returns 0 when the report has no line for the product.
		return 0;
	}

	/** A heading drawn in a recycled product row opens no number pad. */
	private static void headingTakesNoNumber(ListView lv) {
		ListAdapter rows = lv.getAdapter();
		// heading and product end up as the last row of each kind. If no heading row exists,
		// heading stays -1 and the getView call fails.
		int heading = -1, product = -1;
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getView(i, null, lv).findViewById(R.id.et_quantity).getVisibility() == View.GONE)
				heading = i;
			else
				product = i;
		Dialog before = ShadowDialog.getLatestDialog();
		// The heading is drawn into a product row's view used as convertView and then clicked. Any
		// dialog it opened would replace the latest one.
		rows.getView(heading, rows.getView(product, null, lv), lv).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void addsEditsAndDeletesASalesReport() throws Exception {
		login("zhangli");
		carry(1, 4);
		ActivityController<CM_SaleVolumeActivity> c = openList(3, 1);
		CM_SaleVolumeActivity list = c.get();
		assertEquals("销量提报列表", text(list, R.id.txtTitle));

		list.findViewById(R.id.funBtn).performClick();
		CM_SaleVolumeDetailActivity add = (CM_SaleVolumeDetailActivity) next(list);
		// Two carried products give three rows, and headingTakesNoNumber shows that one of them is
		// a heading.
		waitFor(() -> products(add).getCount() == 3);
		headingTakesNoNumber(products(add));
		// The date range shown runs from seven days ago to yesterday.
		assertEquals("销量日期范围：" + LocalDate.now().minusDays(7) + "至" + LocalDate.now().minusDays(1), text(add, R.id.tv_rule));
		row(products(add), "金装1段").performClick();
		enterNumber("12");
		row(products(add), "营养米粉").performClick();
		enterNumber("30");
		// In a new report the row shows the number exactly as it was typed.
		assertEquals("12", text(row(products(add), "金装1段").findViewById(R.id.et_quantity)));
		add.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("提报成功", toast());
		JsonObject added = backend.find("StoreSalesVolumes", "VolumeID", 3);
		// A sales report names the store as Supplier 101. The purchase test shows Client 101 with
		// Supplier 0 instead.
		assertEquals(101, added.get("Supplier").getAsInt());
		assertEquals(12, quantity(3, 1));
		assertEquals(30, quantity(3, 4));
		back(c, 2);
		// The reloaded list shows the new report, ID 3, first.
		assertEquals("3", text(rows((ListView) list.findViewById(R.id.sales_list)).get(0).findViewById(R.id.txt_id)));

		CM_SaleVolumeDetailActivity edit = openRow(list, 0);
		waitFor(() -> products(edit).getCount() == 3);
		// A saved report shows quantities in 箱 and 罐. 12 gives 2箱0罐 and 20 gives 3箱2罐, and both
		// fit six cans to a case.
		assertEquals("2箱0罐", text(row(products(edit), "金装1段").findViewById(R.id.et_quantity)));
		Object shown = products(edit).getAdapter();
		edit.findViewById(R.id.funBtn).performClick();
		// 修改 puts a new adapter on the list, so the test waits for the adapter to change rather
		// than for a row count.
		waitFor(() -> products(edit).getAdapter() != shown);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.bt_update).getVisibility());
		headingTakesNoNumber(products(edit));
		row(products(edit), "金装1段").performClick();
		enterNumber("20");
		assertEquals("3箱2罐", text(row(products(edit), "金装1段").findViewById(R.id.et_quantity)));
		edit.findViewById(R.id.bt_update).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals(20, quantity(3, 1));
		// The update rewrites product 1 and keeps product 4's 30.
		assertEquals(30, quantity(3, 4));
		back(c, 2);

		CM_SaleVolumeDetailActivity del = openRow(list, 0);
		del.findViewById(R.id.bt_del).performClick();
		// Deleting asks for confirmation, and the positive button goes ahead with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> del.isFinishing());
		assertEquals("删除成功！", toast());
		assertNull(backend.find("StoreSalesVolumes", "VolumeID", 3));
		back(c, 1);
	}

	@Test
	public void aPurchaseReportNamesTheStoreAsClient() throws Exception {
		login("zhangli");
		carry(2);
		CM_SaleVolumeActivity list = openList(2, 1).get();
		assertEquals("进货提报列表", text(list, R.id.txtTitle));
		assertEquals("2", text(rows((ListView) list.findViewById(R.id.sales_list)).get(0).findViewById(R.id.txt_id)));

		list.findViewById(R.id.funBtn).performClick();
		// The activity is built without start's idle, so the submit that follows runs before the
		// products load.
		CM_SaleVolumeDetailActivity add = Robolectric.buildActivity(CM_SaleVolumeDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("进货提报", text(add, R.id.txtTitle));
		// Submitted before the products have loaded, the report has no quantities yet.
		add.findViewById(R.id.bt_Submit).performClick();
		assertEquals("请录入填报数量", toast());
		waitFor(() -> products(add).getCount() == 2);
		row(products(add), "金装2段").performClick();
		enterNumber("6");
		add.findViewById(R.id.bt_Submit).performClick();
		waitFor(() -> add.isFinishing());
		JsonObject added = backend.find("StoreSalesVolumes", "VolumeID", 3);
		assertEquals(101, added.get("Client").getAsInt());
		assertEquals(0, added.get("Supplier").getAsInt());
	}

	@Test
	public void withoutTodaysRuleNoReportIsStartedAndOldOnesAreReadOnly() throws Exception {
		login("zhangli");
		carry(1, 4);
		// Always a day from 1 to 28 other than today: 15 gives 16, 28 gives 1, and 31 gives 4.
		int other = LocalDate.now().getDayOfMonth() % 28 + 1;
		backend.find("StoreSubmitRules", "FromDay", 1).addProperty("FromDay", other);
		// The rule that began on day 1 now covers only that other day. It is found again by its
		// new FromDay.
		backend.find("StoreSubmitRules", "FromDay", other).addProperty("ToDay", other);
		CM_SaleVolumeActivity list = openList(3, 1).get();
		list.findViewById(R.id.funBtn).performClick();
		assertEquals("对不起，今天不允许销量提报！", toast());
		// A refused add starts no activity.
		assertNull(shadowOf(list).getNextStartedActivity());

		CM_SaleVolumeDetailActivity old = openRow(list, 0);
		waitFor(() -> products(old).getCount() == 3);
		// On such a day an old report is read-only: both delete and 修改 are hidden.
		assertEquals(View.GONE, old.findViewById(R.id.bt_del).getVisibility());
		assertEquals(View.GONE, old.findViewById(R.id.rightFunLL).getVisibility());
	}

	@Test
	public void aDayOldProductListTakesTheServersPoints() throws Exception {
		login("zhangli");
		carry(1, 4);
		MCDBProvider.getInstatince().updateProductIntegralPoints(1, 3);
		SharePreferenceUtil util = new SharePreferenceUtil(app, "MCSPreferences");
		// The local points are set to 3 and the refresh stamp to 25 hours ago, so opening the
		// report must fetch the products from the server again.
		util.setLongValue("LastRefreshPDTTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		CM_SaleVolumeDetailActivity add = start(CM_SaleVolumeDetailActivity.class,
				new Intent(app, CM_SaleVolumeDetailActivity.class).putExtra("Type", 2));
		waitFor(() -> products(add).getCount() == 3);
		// The first local product has the server's 27 points again, and the refresh stamp is now
		// within a minute.
		assertEquals(27f, MCDBProvider.getInstatince().GetProducts(null).get(0).getIntegralPoints(), 0);
		assertTrue(System.currentTimeMillis() - util.getLongValue("LastRefreshPDTTime") < 60000);
	}

	@Test
	public void withoutCarriedProductsTheStoresProductsAreSetFirst() throws Exception {
		login("zhangli");
		CM_SaleVolumeDetailActivity add = start(CM_SaleVolumeDetailActivity.class,
				new Intent(app, CM_SaleVolumeDetailActivity.class).putExtra("Type", 2));
		// With nothing carried, the report screen closes itself, shows the toast and opens the
		// store's product screen.
		waitFor(() -> add.isFinishing());
		assertEquals("请先设置本店经营产品", toast());
		assertEquals(CM_ManageProductActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Walks e-shop orders through their stages after signing in, checking the backend's EShopOrders
 * and EShopOrderPieces tables. Helpers start OrderListActivity with a CallAPI name and a title,
 * open a row into OrderDetailActivity, and drive the scanner screen, whose result is handed back
 * with returnResult. Each action is then checked by its toast and by the order's State and fields
 * in the backend. The asserted States form the flow: 1 awaiting confirmation, 8 after confirming,
 * 10 after picking, 2 after delivery, 3 after sign-in, 4 refused and 5 cancelled. A failed picking
 * leaves an order at 8, and undoing picking puts it back there.
 */
package emp.promotorapp.framework.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.OrderDetailActivity;
import emp.promotorapp.framework.UI.OrderDetailPickingActivity;
import emp.promotorapp.framework.UI.OrderListActivity;
import emp.promotorapp.framework.UI.OrderManageActivity;
import emp.promotorapp.framework.adapter.EShopOrderProductAdapter;
import emp.promotorapp.framework.entity.RMSellOutDetailSubTotal;

/** The order hub, the stage lists, an order's detail with the action of its stage, and picking (data.json "EShopOrders"). */
public class OrdersTest extends AppTest {

	@Before
	public void signIn() throws Exception {
		login("zhangli");
	}

	@Test
	public void hubShowsPendingCountsAndFollowsAnAction() {
		ActivityController<OrderManageActivity> hub = Robolectric.buildActivity(OrderManageActivity.class,
				new Intent(app, OrderManageActivity.class)).setup();
		OrderManageActivity a = hub.get();
		// The count badges turn visible once the counts arrive, so the confirm badge's visibility
		// marks the load.
		waitFor(() -> a.findViewById(R.id.bt_confirmcount).getVisibility() == View.VISIBLE);
		assertEquals("2", text(a, R.id.bt_confirmcount));
		assertEquals("1", text(a, R.id.bt_pickingcount));
		assertEquals("1", text(a, R.id.bt_takeselfcount));
		assertEquals("1", text(a, R.id.bt_deliverycount));
		assertEquals("1", text(a, R.id.bt_needcount));

		a.findViewById(R.id.bt_NeedConfirm).performClick();
		Activity list = next(a);
		assertEquals("待确认订单", text(list, R.id.txtTitle));
		// Confirms the first order waiting for confirmation, the one these badges counted.
		Activity detail = openOrder(list, 0);
		detail.findViewById(R.id.ConfirmBtn).performClick();
		waitFor(() -> "确认成功!".equals(toast()));

		// Back on the hub: the confirmed order has moved on to picking.
		hub.pause().stop().restart().start().resume();
		waitFor(() -> "1".equals(text(a, R.id.bt_confirmcount)));
		assertEquals("2", text(a, R.id.bt_pickingcount));
	}

	@Test
	public void listShowsTheStoresOrdersOfOneStageAndOpensOne() {
		// Starts the confirm stage and waits for its adapter; the rows come only from the
		// signed-in store.
		Activity list = list("GetNeedConfirmOrderJson", "待确认订单");
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		// Store 101's two orders to confirm; store 102's is not among them.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("EO20240301001", text(row, R.id.sheetCodeTV));
		assertEquals("待确认", text(row, R.id.orderStateTV));
		assertEquals("268.0元", text(row, R.id.totalPointsTV));
		// The row shows the total piece count, here one piece.
		assertEquals("共1件商品", text(row, R.id.tv_giftcount));

		// Position 1 is the second order to confirm: a self-pickup order with one product line of
		// quantity 2.
		Activity detail = openOrder(list, 1);
		assertEquals("EO20240301002", text(detail, R.id.sheetcodeTV));
		assertEquals("陈静", text(detail, R.id.ConsigneeNameTV));
		assertEquals("门店自提", text(detail, R.id.DeliveryModeTV));
		ListView products = (ListView) detail.findViewById(R.id.productList);
		assertEquals("x2", text(products.getAdapter().getView(0, null, products), R.id.tv_count));
		// The detail shows only the action for its stage: confirm is visible and picking is
		// hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ConfirmBtn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.PickingBtn).getVisibility());
	}

	@Test
	public void confirmReturnsToTheReloadedList() {
		// Position 0 is order 9001, as the backend checks below show.
		Activity detail = openOrder(list("GetNeedConfirmOrderJson", "待确认订单"), 0);
		((EditText) detail.findViewById(R.id.Refuseremark)).setText("已电话确认");
		detail.findViewById(R.id.ConfirmBtn).performClick();
		waitFor(() -> "确认成功!".equals(toast()));
		// Confirming sets State 8 and stores the text typed in Refuseremark as AcceptRemark, so
		// the same field serves both actions.
		assertEquals(8, order(9001).get("State").getAsInt());
		assertEquals("已电话确认", order(9001).get("AcceptRemark").getAsString());

		// After confirming, the detail starts the list again; with 9001 gone from this stage, one
		// order remains.
		Activity list = next(detail);
		assertTrue(list instanceof OrderListActivity);
		waitFor(() -> ((ListView) list.findViewById(R.id.order_list)).getAdapter() != null);
		assertEquals(1, ((ListView) list.findViewById(R.id.order_list)).getAdapter().getCount());
	}

	@Test
	public void refuseNeedsTheRefusingPersonAndKeepsTheReason() {
		Activity detail = openOrder(list("GetNeedConfirmOrderJson", "待确认订单"), 1);
		Spinner reasons = (Spinner) detail.findViewById(R.id.RefuseReasonSpiner);
		waitFor(() -> reasons.getAdapter() != null);
		// The selected index 1 shows up below as RefuseReason 2.
		reasons.setSelection(1);
		detail.findViewById(R.id.RefuseBtn).performClick();
		// Without a refusing person the check fails before any request: the toast appears at once
		// and State stays 1.
		assertEquals("请输入拒绝人！", toast());
		assertEquals(1, order(9002).get("State").getAsInt());

		((EditText) detail.findViewById(R.id.Refuseremark)).setText("自提点暂停营业");
		((EditText) detail.findViewById(R.id.Refuseman)).setText("张丽");
		detail.findViewById(R.id.RefuseBtn).performClick();
		waitFor(() -> "拒绝成功!".equals(toast()));
		JsonObject o = order(9002);
		assertEquals(4, o.get("State").getAsInt());
		assertEquals(2, o.get("RefuseReason").getAsInt());
		assertEquals("张丽", o.get("RefuseMan").getAsString());
		assertEquals("自提点暂停营业", o.get("RefuseRemark").getAsString());
	}

	@Test
	public void pickingRefusesACodeNotInTheOrderThenPicksIt() {
		Activity toPick = list("GetNeedPickingOrderJson", "待配货订单");
		// Its row shows both of the order's products.
		ListView lv = (ListView) toPick.findViewById(R.id.order_list);
		// Child views exist only after layout, so the wait is on the child count rather than on
		// the adapter.
		waitFor(() -> lv.getChildCount() > 0);
		// The row adds up pieces across products: three in all, over the two product lines of the
		// nested list.
		assertEquals("共3件商品", text(lv.getChildAt(0), R.id.tv_giftcount));
		assertEquals(2, ((ListView) lv.getChildAt(0).findViewById(R.id.order_giftlist)).getChildCount());
		Activity detail = openOrder(toPick, 0);
		detail.findViewById(R.id.PickingBtn).performClick();
		Activity picking = next(detail);
		assertTrue(picking instanceof OrderDetailPickingActivity);

		// One code belongs to the order and the other does not; each scanned code adds a line to
		// the results list.
		scan(picking, "5010000000000001", "5030000000000001");
		ListView results = (ListView) picking.findViewById(R.id.listresults);
		assertEquals(2, results.getAdapter().getCount());
		picking.findViewById(R.id.sureBtn).performClick();
		// The foreign code makes the whole picking fail: the order stays at 8, and even the valid
		// code's piece is not tied to the order (Order 0).
		waitFor(() -> "配货失败!".equals(toast()));
		assertEquals("非本订单产品", text(results.getAdapter().getView(1, null, results), R.id.tv_result));
		assertEquals(8, order(9003).get("State").getAsInt());
		assertEquals(0, piece("5010000000000001").get("Order").getAsInt());

		((EditText) picking.findViewById(R.id.productCode)).setText("5010000000000001|5010000000000002|5020000000000001");
		picking.findViewById(R.id.sureBtn).performClick();
		waitFor(() -> "配货成功!".equals(toast()));
		assertEquals("配货成功", text(results.getAdapter().getView(0, null, results), R.id.tv_result));
		// Success moves the order to 10 and ties each piece to order 9003.
		assertEquals(10, order(9003).get("State").getAsInt());
		assertEquals(9003, piece("5020000000000001").get("Order").getAsInt());

		// Leaving the picking screen returns a result to the detail, which then starts the picking
		// list again.
		picking.onBackPressed();
		returnResult(detail, picking);
		Activity list = next(detail);
		assertEquals("GetNeedPickingOrderJson", list.getIntent().getStringExtra("CallAPI"));
	}

	@Test
	public void deliveryThenSignInWithTheConsigneesCode() {
		Activity detail = openOrder(list("GetNeedDeliveryOrderJson", "待发货订单"), 0);
		detail.findViewById(R.id.DeliveryBtn).performClick();
		// Without a delivery person and phone the check fails at once with a toast.
		assertEquals("请输入送货人及电话！", toast());
		((EditText) detail.findViewById(R.id.et_DeliveryPerson)).setText("刘强");
		((EditText) detail.findViewById(R.id.et_DeliveryPersonTel)).setText("13700000001");
		detail.findViewById(R.id.DeliveryBtn).performClick();
		waitFor(() -> "发货成功!".equals(toast()));
		assertEquals(2, order(9005).get("State").getAsInt());
		assertEquals("刘强", order(9005).get("ActDeliveryPerson").getAsString());

		Activity signIn = list("GetNeedSignInOrderJson", "待签收订单");
		// The sign-in list now has two orders, since 9005 has just reached State 2.
		assertEquals(2, ((ListView) signIn.findViewById(R.id.order_list)).getAdapter().getCount());
		detail = openOrder(signIn, 0);
		assertEquals("EO20240303001", text(detail, R.id.sheetcodeTV));
		((EditText) detail.findViewById(R.id.et_SignInCode)).setText("111111");
		((EditText) detail.findViewById(R.id.et_SignInMan)).setText("孙燕");
		detail.findViewById(R.id.signinBtn).performClick();
		// A wrong code leaves the order at 2; only the consignee's code moves it to 3.
		waitFor(() -> "签收码错误!".equals(toast()));
		assertEquals(2, order(9005).get("State").getAsInt());
		((EditText) detail.findViewById(R.id.et_SignInCode)).setText("505305");
		detail.findViewById(R.id.signinBtn).performClick();
		waitFor(() -> "签收成功!".equals(toast()));
		assertEquals(3, order(9005).get("State").getAsInt());
	}

	@Test
	public void cancelAndUndoPickingGiveThePiecesBack() {
		Activity detail = openOrder(list("GetNeedTakeSelfOrderJson", "待自提订单"), 0);
		Spinner reasons = (Spinner) detail.findViewById(R.id.CancelReasonSpiner);
		waitFor(() -> reasons.getAdapter() != null);
		// The selected index 2 shows up below as CancelReason 3.
		reasons.setSelection(2);
		detail.findViewById(R.id.cancleOrderBtn).performClick();
		waitFor(() -> "取消订单成功!".equals(toast()));
		assertEquals(5, order(9004).get("State").getAsInt());
		assertEquals(3, order(9004).get("CancelReason").getAsInt());
		// Cancelling frees the order's picked piece: its Order goes back to 0.
		assertEquals(0, piece("5030000000000002").get("Order").getAsInt());

		detail = openOrder(list("GetNeedDeliveryOrderJson", "待发货订单"), 0);
		// Undoing picking on delivery order 9005 puts it back to 8 and frees its piece.
		detail.findViewById(R.id.UnPickingBtn).performClick();
		waitFor(() -> "撤销配货成功!".equals(toast()));
		assertEquals(8, order(9005).get("State").getAsInt());
		assertEquals(0, piece("5010000000000004").get("Order").getAsInt());
	}

	@Test
	public void openedFromAMessageLoadsTheOrderAndStaysOnIt() {
		Bundle bundle = new Bundle();
		// The OrderID extra makes the detail load the order by itself instead of taking it from a
		// list row.
		bundle.putSerializable("OrderID", Integer.valueOf(9001));
		Activity detail = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtras(bundle));
		waitFor(() -> "EO20240301001".equals(text(detail, R.id.sheetcodeTV)));
		assertEquals("订单详情(待确认)", text(detail, R.id.txtTitle));
		assertEquals("浙江省杭州市西湖区", text(detail, R.id.fullnameTV));

		detail.findViewById(R.id.ConfirmBtn).performClick();
		// The detail stays on the order after confirming and reloads it: the title names the new
		// stage and the picking button replaces the confirm one.
		waitFor(() -> "订单详情(待配货)".equals(text(detail, R.id.txtTitle)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.PickingBtn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ConfirmBtn).getVisibility());

		// Another store's order is not shown.
		bundle.putSerializable("OrderID", Integer.valueOf(9101));
		// The reused bundle now carries 9101, another store's order; the detail shows the no-data
		// toast and leaves the sheet code empty.
		Activity other = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtras(bundle));
		waitFor(() -> "未能查询到数据".equals(toast()));
		assertEquals("", text(other, R.id.sheetcodeTV));
	}

	private Activity list(String callApi, String title) {
		Activity list = start(OrderListActivity.class,
				new Intent(app, OrderListActivity.class).putExtra("CallAPI", callApi).putExtra("Title", title));
		// Returns only once the list's adapter is set, so callers can read rows straight away.
		waitFor(() -> ((ListView) list.findViewById(R.id.order_list)).getAdapter() != null);
		return list;
	}

	private Activity openOrder(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		// Waits only while the adapter is not set yet; list has usually waited already.
		if (lv.getAdapter() == null)
			waitFor(() -> lv.getAdapter() != null);
		ListAdapter adapter = lv.getAdapter();
		// Clicks the drawn row view with position as both position and id; the next started
		// activity must be the detail.
		lv.performItemClick(adapter.getView(position, null, lv), position, position);
		Activity detail = next(list);
		assertTrue(detail instanceof OrderDetailActivity);
		return detail;
	}

	/** Scans the codes in the scanner's continuous mode and hands them back to the screen. */
	private void scan(Activity screen, String... codes) {
		// The scan button starts the capture screen; the first child of its content holds the code
		// field and the buttons as direct children.
		screen.findViewById(R.id.scanProductCode).performClick();
		Activity capture = next(screen);
		ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		EditText code = null;
		// The loop keeps the last EditText among the direct children.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof EditText)
				code = (EditText) root.getChildAt(i);
		assertNotNull(code);
		for (String c : codes) {
			code.setText(c);
			// Each code is typed and confirmed in turn, so the screen collects several codes
			// before the finish button ends the scan.
			button(root, "确定").performClick();
		}
		button(root, "完成").performClick();
		// The capture screen's result is handed back to the caller by hand with returnResult.
		returnResult(screen, capture);
	}

	private static Button button(ViewGroup root, String label) {
		// Returns the first direct-child Button whose text equals the label exactly; the error
		// message names the missing label.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button && label.equals(((Button) root.getChildAt(i)).getText().toString()))
				return (Button) root.getChildAt(i);
		throw new AssertionError(label);
	}

	private void returnResult(Activity to, Activity from) {
		// Matches from's start intent to the request that started it and delivers from's result
		// code and intent to to, then lets 300 ms of follow-up work run.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(300);
	}

	private JsonObject order(int id) {
		return backend.find("EShopOrders", "ID", id);
	}

	private JsonObject piece(String code) {
		// Looks a piece up by PieceCode; its Order field holds the order it is tied to, or 0 when
		// free.
		return backend.find("EShopOrderPieces", "PieceCode", code);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void anOrdersProductPictureIsFetchedOnceAndNotShownForAnother() {
		ArrayList<RMSellOutDetailSubTotal> items = new ArrayList<RMSellOutDetailSubTotal>();
		// Builds two products from JSON, each with one ImageGUID.
		for (String guid : new String[] { "6f1c2a10-0000-4000-8000-000000000003", "00000000-0000-0000-0000-000000000000" })
			items.add(new Gson().fromJson("{\"ProductName\":\"p\",\"ImageGUID\":\"" + guid + "\"}", RMSellOutDetailSubTotal.class));
		// The adapter gets the download address and a folder under the app's external files for
		// the pictures.
		EShopOrderProductAdapter adapter = new EShopOrderProductAdapter(app, MCApplication.getInstance().DownLoadUrl,
				app.getExternalFilesDir("orderpictures").getPath(), items);
		// The ListView only serves as parent for getView and is never laid out.
		ListView parent = new ListView(app);
		// Drawing row 0 starts its picture download, which records the GUID in the adapter's
		// doanloadGuids map.
		View row = adapter.getView(0, null, parent);
		// Drawn again while its picture is on the way, the row asks for it no second time.
		assertTrue(((Map<?, ?>) ReflectionHelpers.getField(adapter, "doanloadGuids")).containsValue(items.get(0).getImageGUID()));
		// Each poll redraws row 0 into the same view, as a list would while the download runs, and
		// the wait ends when the picture lands there. That view is then reused for row 1, which
		// must come back with no drawable.
		waitFor(() -> adapter.getView(0, row, parent) != null && ((ImageView) row.findViewById(R.id.giftslist_image)).getDrawable() != null);
		// The row drawn for a product without a picture shows none.
		assertNull(((ImageView) adapter.getView(1, row, parent).findViewById(R.id.giftslist_image)).getDrawable());
	}
}

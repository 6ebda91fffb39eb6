/*
 * Exercises the order history page reached from member tab 6 and the pages it leads to: the
 * member's orders with their gifts, one order's detail, cancelling it, and changing its address
 * and region. Helpers open the list and wait for both orders, then tap a row to reach its detail.
 * They also drive the region spinners, whose choices appear as a ListView inside the latest
 * dialog. Each flow is checked on screen and in the backend rows. Results are handed back with
 * returnResult so the calling page refreshes.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.gson.Gson;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Exchange.ExchangeOrderDetailActivity;
import emp.promotorapp.framework.UI.Exchange.MyExchangeOrderActivity;
import emp.promotorapp.framework.UI.Exchange.MyShopCartActivity;
import emp.promotorapp.framework.UI.Exchange.OrderModifyAddressActivity;
import emp.promotorapp.framework.adapter.ExchangeOrderGiftAdapter;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.ExchangeOrderDetail;
import emp.promotorapp.framework.entity.OrderChangeAddress;

/** 兑换单历史 (member tab 6): the member's orders, one order's detail, cancel, change of address. */
public class ExchangeOrderTest extends ExchangeTestBase {

	/** Member tab 6: 积分兑换单 → 兑换单历史. */
	private MyExchangeOrderActivity orders() throws Exception {
		// The list is ready only when both of the member's orders are drawn. Every test relies on
		// row 0 being the accepted order 8001 and row 1 the other one.
		MyExchangeOrderActivity a = memberTabPage("13911110001", R.id.bt_Exchangedetail, R.id.rbt_sub1);
		ListView list = (ListView) a.findViewById(R.id.order_list);
		waitFor(() -> list.getChildCount() == 2);
		return a;
	}

	private View orderRow(Activity a, int position) {
		return ((ListView) a.findViewById(R.id.order_list)).getChildAt(position);
	}

	private ExchangeOrderDetailActivity open(MyExchangeOrderActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.order_list);
		// The child view, position and id all take the row index, as the list's item click handler
		// receives them.
		list.performItemClick(list.getChildAt(position), position, position);
		return (ExchangeOrderDetailActivity) next(a);
	}

	/** Presses 修改地址 on the order and waits until its page shows the order's region. */
	private OrderModifyAddressActivity modifyAddress(ExchangeOrderDetailActivity d) {
		click(d, R.id.modifyAddrBtn);
		OrderModifyAddressActivity m = (OrderModifyAddressActivity) next(d);
		// Waiting for the area spinner to show the order's district means the region has loaded
		// before a test changes it.
		waitFor(() -> "西湖区".equals(text(m, R.id.areaSpiner)));
		return m;
	}

	private void choose(OrderModifyAddressActivity a, int spinner, int position) {
		click(a, spinner);
		// A spinner click opens a dialog whose content view's first child is the list of choices.
		// The short idle lets its rows lay out before one is tapped; the longer one lets the
		// dependent spinners reload.
		ListView items = (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
		idle(100);
		items.performItemClick(items.getChildAt(position), position, position);
		idle(800);
	}

	private String dropDownItem(int position) {
		ListView items = (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Returns the number of choices and the text of one, for example "2:杭州市" for two cities
		// with 杭州市 first.
		return String.valueOf(items.getAdapter().getCount()) + ":" + ((android.widget.TextView) items.getChildAt(position)).getText();
	}

	@Test
	public void theMembersOrdersWithTheirGifts() throws Exception {
		MyExchangeOrderActivity a = orders();
		assertEquals("我的积分兑换记录（2）", text(a, R.id.intefralExchangeCount));
		View first = orderRow(a, 0);
		assertEquals("2026-12-01 10:20:00", text(first, R.id.AcceptDateTV));
		assertEquals("已受理", text(first, R.id.orderStateTV));
		assertEquals("150分", text(first, R.id.totalPointsTV));
		assertEquals("共1种商品", text(first, R.id.tv_giftcount));
		View gift = ((ListView) first.findViewById(R.id.order_giftlist)).getChildAt(0);
		assertEquals("宽口径奶瓶", text(gift, R.id.tv_gift_name));
		assertEquals("150分", text(gift, R.id.tv_points));
		assertEquals("x1", text(gift, R.id.tv_count));
		// The gift picture is downloaded by its GUID into the folder that picture() names.
		waitFor(picture("b0000000-0000-0000-0000-000000000702")::exists);
		// An order of two gifts shows both.
		assertEquals("共2种商品", text(orderRow(a, 1), R.id.tv_giftcount));
		assertEquals(2, ((ListView) orderRow(a, 1).findViewById(R.id.order_giftlist)).getChildCount());

		// The cart button only starts MyShopCartActivity; the started intent is checked without
		// running the activity.
		click(a, R.id.shopCardBtn);
		assertEquals(MyShopCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingAnOrderGivesThePointsAndTheStockBack() throws Exception {
		MyExchangeOrderActivity a = orders();
		ExchangeOrderDetailActivity d = open(a, 0);
		assertEquals("沈佳", text(d, R.id.consigneeTV));
		assertEquals("0571-88880001", text(d, R.id.teleNumberTV));
		assertEquals("浙江省杭州市西湖区文三路100号3幢", text(d, R.id.addressTV));
		View product = ((ListView) d.findViewById(R.id.productList)).getChildAt(0);
		assertEquals("宽口径奶瓶", text(product, R.id.productNameTV));
		assertEquals("订单已受理", text(((ListView) d.findViewById(R.id.historyList)).getChildAt(0), R.id.descriptionTV));
		assertEquals(View.VISIBLE, d.findViewById(R.id.modifyAddrBtn).getVisibility());

		click(d, R.id.cancleOrderBtn);
		// Confirming the dialog sends the cancel, and the detail closes when it succeeds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		assertEquals("取消订单成功!", toast());
		assertEquals("已取消", row("ExchangeOrders", "OrderID", 8001).get("StateName").getAsString());
		// Worked numbers: the 150-point order is refunded, 800 + 150 = 950, the ledger gains a
		// -150 entry, and the order's single gift unit returns to stock, giving 11.
		assertEquals(950f, points(LINA), 0);
		assertEquals(-150f, lastLedgerEntry().get("Points").getAsFloat(), 0);
		assertEquals(11, row("Gifts", "ID", 702).get("Stock").getAsInt());

		// Handing the detail's result back makes the list reload, after which row 0 shows the
		// cancelled state.
		returnResult(a, d);
		waitFor(() -> "已取消".equals(text(orderRow(a, 0), R.id.orderStateTV)));
	}

	@Test
	public void onlyAnAcceptedOrderCanBeCancelled() throws Exception {
		MyExchangeOrderActivity a = orders();
		ExchangeOrderDetailActivity shipped = open(a, 1);
		// The second order is not in the accepted state, so neither cancel nor change of address
		// is offered on its detail.
		assertEquals(View.GONE, shipped.findViewById(R.id.cancleOrderBtn).getVisibility());
		assertEquals(View.GONE, shipped.findViewById(R.id.modifyAddrBtn).getVisibility());

		ExchangeOrderDetailActivity d = open(a, 0);
		// Meanwhile the order is cancelled elsewhere.
		row("ExchangeOrders", "OrderID", 8001).addProperty("State", 20);
		// The detail still shows the cancel button from when it loaded, so this refusal comes from
		// the backend's state check and is shown in an alert.
		click(d, R.id.cancleOrderBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The null check keeps the wait from failing while the latest alert has no message yet.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& "订单不是已受理状态，不可以取消".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(800f, points(LINA), 0);
	}

	@Test
	public void changingTheAddressAndRegionOfAnOrder() throws Exception {
		MyExchangeOrderActivity a = orders();
		ExchangeOrderDetailActivity d = open(a, 0);
		OrderModifyAddressActivity m = modifyAddress(d);
		assertEquals("杭州市", text(m, R.id.citySpiner));
		assertEquals("工作日送货", text(m, R.id.remark));

		// Choosing another city clears the area, and committing is refused with a prompt until an
		// area is picked.
		choose(m, R.id.citySpiner, 1);
		assertEquals("", text(m, R.id.areaSpiner));
		click(m, R.id.commitAddress);
		assertEquals("请输入收货城市!", toast());
		choose(m, R.id.areaSpiner, 0);
		((EditText) m.findViewById(R.id.detailAddress)).setText("中山东路88号");
		click(m, R.id.commitAddress);
		waitFor(m::isFinishing);
		assertEquals("地址修改成功!", toast());
		assertEquals(330203, row("ExchangeOrders", "OrderID", 8001).get("OfficialCity").getAsInt());
		assertEquals("中山东路88号", row("ExchangeOrders", "OrderID", 8001).get("Address").getAsString());

		assertEquals(4, shadowOf(m).getResultCode());
		// The result handed back makes the detail redraw the full address from province, city,
		// area and street.
		returnResult(d, m);
		assertEquals("浙江省宁波市海曙区中山东路88号", text(d, R.id.addressTV));
		// The changed address is also left in prefs under OrderChangeAddress, carrying the order's
		// ID.
		OrderChangeAddress saved = (OrderChangeAddress) new SharePreferenceUtil(app, "MCSPreferences").GetObjectValue("OrderChangeAddress");
		assertEquals(8001, saved.OrderID);
	}

	@Test
	public void theRegionListsFollowTheChosenProvince() throws Exception {
		MyExchangeOrderActivity a = orders();
		ExchangeOrderDetailActivity d = open(a, 0);
		OrderModifyAddressActivity m = modifyAddress(d);
		click(m, R.id.citySpiner);
		// The first province offers two cities with 杭州市 first. After province 1 is chosen, the
		// city list is rebuilt to a single entry, 南京市.
		assertEquals("2:杭州市", dropDownItem(0));
		latestDialog().dismiss();

		choose(m, R.id.provinceSpiner, 1);
		assertEquals("江苏省", text(m, R.id.provinceSpiner));
		click(m, R.id.citySpiner);
		assertEquals("1:南京市", dropDownItem(0));
	}

	@Test
	public void aGiftRowDrawnAgainForAGiftWithoutPictureShowsNone() {
		ArrayList<ExchangeOrderDetail> gifts = new ArrayList<ExchangeOrderDetail>();
		// The two gifts differ only in ImageGUID, and both are drawn into the same recycled row.
		for (String guid : new String[] { "b0000000-0000-0000-0000-000000000702", "00000000-0000-0000-0000-000000000000" })
			gifts.add(new Gson().fromJson("{\"ProductName\":\"g\",\"ImageGUID\":\"" + guid + "\"}", ExchangeOrderDetail.class));
		ExchangeOrderGiftAdapter adapter = new ExchangeOrderGiftAdapter(app, MCApplication.getInstance().DownLoadUrl,
				app.getExternalFilesDir("giftpictures").getPath(), gifts);
		ListView parent = new ListView(app);
		View row = adapter.getView(0, null, parent);
		// Row 0 is redrawn into the same view until its picture has loaded. Drawing gift 1 into
		// that view must then clear the image rather than keep the first gift's.
		waitFor(() -> adapter.getView(0, row, parent) != null && ((ImageView) row.findViewById(R.id.giftslist_image)).getDrawable() != null);
		assertNull(((ImageView) adapter.getView(1, row, parent).findViewById(R.id.giftslist_image)).getDrawable());
	}
}

/*
 * Checks the checkout screen: filling the address, region, SMS code and remark, submitting an
 * exchange order, and what the order does to points, ledger, stock and cart. `checkout` starts the
 * screen as the cart does, passing the balance as a string. `sms` asks for a code and types in the
 * one just sent, and `pick` chooses an entry from a region dialog. Each test sets up the member
 * and cart first, because the screen reads both as it opens.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.UI.Exchange.OrderAddAddressActivity;
import emp.promotorapp.framework.entity.Member;

/** Checkout (OrderAddAddressActivity): address, region, SMS, CustomerExchangeOrderApply. */
public class CheckoutTest extends ExchangeTestBase {

	/** As the cart's 去结算 opens it. */
	private OrderAddAddressActivity checkout(String balance) {
		Intent i = intent(OrderAddAddressActivity.class).putExtra("balancePoints", balance);
		OrderAddAddressActivity a = start(OrderAddAddressActivity.class, i);
		// The idle lets the screen's opening requests run before the reflective wait below.
		idle(1000);
		// The province dialog is built on its first tap, from the provinces the screen asked for as it opened.
		waitFor(() -> ReflectionHelpers.getField(a, "provinceData") != null);
		return a;
	}

	private void sms(OrderAddAddressActivity a) {
		// The outbox size is taken before the tap, so the wait only passes on a new message.
		int sent = backend.outbox.size();
		click(a, R.id.getChecksumBtn);
		waitFor(() -> backend.outbox.size() > sent);
		// The idle gives the screen time to update after the send before the code is typed in.
		idle(300);
		((EditText) a.findViewById(R.id.checkCodeET)).setText(lastSms()[1]);
	}

	private void pick(OrderAddAddressActivity a, int spinner, int position) {
		click(a, spinner);
		// The spinner's choices appear in a dialog, whose list lst is looked up after the tap has
		// opened it.
		ListView items = (ListView) latestDialog().findViewById(R.id.lst);
		idle(100);
		// The child at the same position is passed, so the position must be one the dialog has
		// laid out.
		items.performItemClick(items.getChildAt(position), position, position);
		// The idle lets the next spinner's list load before it is used.
		idle(800);
	}

	@Test
	public void anOrderFromTheLastAddressTakesThePointsAndEmptiesTheCart() {
		Member m = chooseMember(LINA);
		putInCart(m, 702, 2);
		OrderAddAddressActivity a = checkout("800.0");
		assertEquals("积分余额800分", text(a, R.id.addAddr_userPoint));
		// The area is the last of the saved region to appear, so waiting on it covers the province
		// and city too.
		waitFor(() -> "西湖区".equals(text(a, R.id.areaSpiner)));
		assertEquals("浙江省", text(a, R.id.provinceSpiner));
		assertEquals("杭州市", text(a, R.id.citySpiner));
		assertEquals("浙江省杭州市西湖区文三路100号3幢", text(a, R.id.detailAddress));
		assertEquals("沈佳", text(a, R.id.deliveryPerson));

		((EditText) a.findViewById(R.id.remark)).setText("周末送");
		sms(a);
		// lastSms() gives the number as element 0, the code as 1 and the text as 2.
		assertEquals("13911110001", lastSms()[0]);
		// Two 702s at 150 each make the 300 points the message names.
		assertTrue(lastSms()[2], lastSms()[2].contains("使用300积分"));
		click(a, R.id.commitExchangeBtn);
		waitFor(() -> a.isFinishing());

		assertEquals("订单提交成功!", toast());
		JsonArray orders = backend.table("ExchangeOrders");
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals(LINA, order.get("MemberID").getAsInt());
		assertEquals(300, order.get("TotalPoints").getAsInt());
		assertEquals(330106, order.get("OfficialCity").getAsInt());
		assertEquals("周末送", order.get("AcceptRemark").getAsString());
		assertEquals(2, order.getAsJsonArray("Items").get(0).getAsJsonObject().get("Quantity").getAsInt());
		// The balance falls from 800 to 800 - 300 = 500.
		assertEquals(500f, points(LINA), 0);
		assertEquals(300f, lastLedgerEntry().get("Points").getAsFloat(), 0);
		assertEquals(500f, lastLedgerEntry().get("Balance").getAsFloat(), 0);
		// Stock of 702 drops by the 2 ordered.
		assertEquals(8, row("Gifts", "ID", 702).get("Stock").getAsInt());
		assertTrue(cart(m.getCRMID()).isEmpty());
		// The shared cart counter is reset as well as the stored cart.
		assertEquals(0, MCApplication.shopcartNum);
		Intent tabs = shadowOf(a).getNextStartedActivity();
		assertEquals(MB_MemberTabActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("tab2", tabs.getStringExtra("TAB"));
		// The tabs get the new balance, 500.0.
		assertEquals("500.0", tabs.getStringExtra("balancePoints"));
	}

	@Test
	public void aNewAddressIsCheckedFieldByFieldAndAnOrderBelowTheStartPointIsRefused() {
		// The member's points are set to 300 before the member is chosen, so the screen opens with
		// that balance.
		row("Members", "ID", ZHAOMIN).addProperty("MemberPoints", 300);
		Member m = chooseMember(ZHAOMIN);
		putInCart(m, 704, 1);
		OrderAddAddressActivity a = checkout("300.0");
		assertEquals("赵敏", text(a, R.id.deliveryPerson));
		assertEquals("13911110002", text(a, R.id.phoneNum));
		click(a, R.id.commitExchangeBtn);
		// An empty region is the first field refused.
		assertEquals("请输入收货城市!", toast());

		pick(a, R.id.provinceSpiner, 0);
		pick(a, R.id.citySpiner, 1);
		pick(a, R.id.areaSpiner, 0);
		assertEquals("浙江省", text(a, R.id.provinceSpiner));
		assertEquals("宁波市", text(a, R.id.citySpiner));
		assertEquals("海曙区", text(a, R.id.areaSpiner));
		click(a, R.id.commitExchangeBtn);
		assertEquals("请输入收货详细地址!", toast());
		((EditText) a.findViewById(R.id.detailAddress)).setText("中山东路88号");
		click(a, R.id.commitExchangeBtn);
		// With the address complete, the missing SMS code is refused next.
		assertEquals("请先输入验证码!", toast());

		sms(a);
		click(a, R.id.commitExchangeBtn);
		// The refusal comes from the server and arrives asynchronously, so the toast is polled.
		waitFor(() -> "兑换分值不够起兑标准(100)".equals(toast()));
		// The order count still equals what it was before this test, so no order was added.
		assertEquals(2, backend.table("ExchangeOrders").size());
		assertEquals(300f, points(ZHAOMIN), 0);
		// The refused order leaves both the points and the cart as they were.
		assertEquals(1, cart(m.getCRMID()).size());
	}

	@Test
	public void aCartTheBalanceCannotCoverGetsNoSms() {
		Member m = chooseMember(ZHAOMIN);
		putInCart(m, 702, 1);
		OrderAddAddressActivity a = checkout("30.0");
		// The cart's 150 is over the 30.0 passed in, so the code is refused before any message is
		// sent.
		click(a, R.id.getChecksumBtn);
		assertEquals("您的积分余额不足!", toast());
		assertTrue(backend.outbox.isEmpty());
	}
}

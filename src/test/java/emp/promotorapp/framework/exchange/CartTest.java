/*
 * Checks the per-member cart screen: lines are shown with their points, the total follows quantity
 * changes and deletions, and checking out is refused while the total is over the balance. When the
 * total fits, checkout starts the address screen with the balance. `cart()` starts the screen and
 * waits for its rows, and the cart contents are also read back from storage to confirm each change
 * was saved.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.UI.Exchange.MyShopCartActivity;
import emp.promotorapp.framework.UI.Exchange.OrderAddAddressActivity;
import emp.promotorapp.framework.entity.Member;

/** The cart (SQLite per member): quantities, delete, total against the balance, on to checkout. */
public class CartTest extends ExchangeTestBase {

	private MyShopCartActivity cart() {
		MyShopCartActivity a = start(MyShopCartActivity.class, intent(MyShopCartActivity.class));
		ListView list = (ListView) a.findViewById(R.id.myshopcart_list);
		// Rows appear only after the cart has been read, so their presence marks the end of
		// loading.
		waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	@Test
	public void changeAndDeleteLinesAgainstTheBalanceThenCheckout() {
		Member m = chooseMember(LINA);
		putInCart(m, 701, 1);
		putInCart(m, 702, 2);
		MyShopCartActivity a = cart();
		// The balance text begins with a space, so the string must match exactly.
		waitFor(() -> " 积分余额800分".equals(text(a, R.id.myshopcart_userPoint)));
		assertEquals("沈佳", text(a, R.id.myshopcart_userName));
		// Gift 701 at quantity 1 and gift 702 at quantity 2 make 800, and since 702 costs 150, 701
		// costs 800 - 300 = 500.
		assertEquals("消费总积分：800分", text(a, R.id.myshopcart_cartallPoint));
		ListView list = (ListView) a.findViewById(R.id.myshopcart_list);
		assertEquals("宽口径奶瓶", text(list.getChildAt(1), R.id.giftslist_name));
		assertEquals("兑换积分：150.0", text(list.getChildAt(1), R.id.giftslist_actpoints));

		click(list.getChildAt(1).findViewById(R.id.btnPlus));
		// One more 702 adds 150: 800 + 150 = 950.
		assertEquals("消费总积分：950分", text(a, R.id.myshopcart_cartallPoint));
		// The saved line for 702 now holds quantity 3.
		assertArrayEquals(new int[] { 702, 3 }, cart(m.getCRMID()).get(1));
		click(a, R.id.myshopcart_payoff);
		// 950 is over the 800 balance, so checkout is refused.
		assertEquals("您的积分余额不足!", toast());

		click(list.getChildAt(0).findViewById(R.id.deleteGiftBtn));
		assertEquals("删除成功", toast());
		// Deleting 701 leaves three 702s: 3 x 150 = 450.
		waitFor(() -> "消费总积分：450分".equals(text(a, R.id.myshopcart_cartallPoint)));
		assertEquals(1, cart(m.getCRMID()).size());

		click(a, R.id.myshopcart_payoff);
		Intent checkout = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAddAddressActivity.class.getName(), checkout.getComponent().getClassName());
		// The balance is passed on as the same formatted value the screen read, still 800.0.
		assertEquals("800.0", checkout.getStringExtra("balancePoints"));
	}

	@Test
	public void keepShoppingReturnsToTheMall() throws Exception {
		Member m = chooseMember(LINA);
		putInCart(m, 702, 1);
		MyShopCartActivity a = cart();
		click(a, R.id.myshopcart_goon);
		assertTrue(a.isFinishing());
		MB_MemberTabActivity tabs = (MB_MemberTabActivity) next(a);
		// Keep shopping finishes the cart and starts the member tabs on tab2.
		assertEquals("tab2", tabs.tabHost.getCurrentTabTag());
	}
}

/*
 * Walks the online mall reached from member tab 2. It covers the catalogue list with pictures and
 * a cart badge, a catalogue's gifts with their points, a gift's detail with stock and a quantity
 * picker, and the description page. Helpers open the catalogues, tap a list row and follow the
 * activity it starts; bottleDetail goes to the second gift of the first catalogue. Cart contents
 * are read straight from the cart database through cart(), so each add or buy press is checked by
 * its effect on the stored quantity.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Exchange.IntefralExchangeDetailActivity;
import emp.promotorapp.framework.UI.Exchange.IntefralExchangeDirActivity;
import emp.promotorapp.framework.UI.Exchange.IntefralExchangeListActivity;
import emp.promotorapp.framework.UI.Exchange.IntefralGiftContentActivity;
import emp.promotorapp.framework.UI.Exchange.MyShopCartActivity;
import emp.promotorapp.framework.entity.Member;

/** 线上积分兑换 (member tab 2): catalogues, a catalogue's gifts, a gift's detail and description. */
public class MallTest extends ExchangeTestBase {

	/** Member tab 2: 积分兑换 → 线上积分兑换. */
	private IntefralExchangeDirActivity catalogues() throws Exception {
		IntefralExchangeDirActivity dir = memberTabPage("13911110001", R.id.bt_Exchange, R.id.rbt_sub1);
		ListView list = (ListView) dir.findViewById(R.id.order_list);
		// The list is ready once all three catalogues are drawn.
		waitFor(() -> list.getChildCount() == 3);
		return dir;
	}

	private Activity tapRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// The row's view, position and id all take the index, and the activity the tap starts is
		// returned.
		list.performItemClick(list.getChildAt(position), position, position);
		return next(a);
	}

	/** The gift detail of 宽口径奶瓶, reached from its catalogue. */
	private IntefralExchangeDetailActivity bottleDetail() throws Exception {
		Activity gifts = tapRow(catalogues(), R.id.order_list, 0);
		ListView list = (ListView) gifts.findViewById(R.id.intefralexchangelist_list);
		waitFor(() -> list.getChildCount() == 3);
		return (IntefralExchangeDetailActivity) tapRow(gifts, R.id.intefralexchangelist_list, 1);
	}

	@Test
	public void cataloguesWithPicturesAndTheCartBadge() throws Exception {
		Member m = chooseMember(LINA);
		putInCart(m, 702, 1);
		// Catalogue 12 gets a picture GUID before the list loads, for the recycled-row check
		// below.
		row("GiftCatalogs", "ID", 12).addProperty("ImageGUID", "c0000000-0000-0000-0000-000000000012");
		IntefralExchangeDirActivity dir = catalogues();
		View first = ((ListView) dir.findViewById(R.id.order_list)).getChildAt(0);
		assertEquals("母婴用品:", text(first, R.id.giftcatalogslist_name));
		assertEquals("奶瓶、推车、洗护", text(first, R.id.giftcatalogslist_description));
		waitFor(picture("c0000000-0000-0000-0000-000000000011")::exists);
		assertEquals(View.VISIBLE, dir.findViewById(R.id.bt_couponcount).getVisibility());
		// The badge counts cart rows: the single row of gift 702 gives 1.
		assertEquals("1", text(dir, R.id.bt_couponcount));

		// A row drawn again for another catalogue whose picture is not at hand drops the last one's.
		ListView list = (ListView) dir.findViewById(R.id.order_list);
		waitFor(() -> image(first) != null);
		Drawable shown = image(first);
		// Row 0's view is passed as convertView for catalogue 12, and the drawable it then shows
		// must not be the one row 0 had.
		assertNotSame(shown, image(list.getAdapter().getView(1, first, list)));

		click(dir, R.id.shopCardBtn);
		assertEquals(MyShopCartActivity.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
		// The user empties the cart there and comes back: no badge.
		MyShopCartActivity cart = start(MyShopCartActivity.class, intent(MyShopCartActivity.class));
		ListView lines = (ListView) cart.findViewById(R.id.myshopcart_list);
		waitFor(() -> lines.getChildCount() > 0);
		click(lines.getChildAt(0).findViewById(R.id.deleteGiftBtn));
		waitFor(() -> cart(m.getCRMID()).isEmpty());
		// Restarting and starting the list makes it read the cart again; with the cart now empty,
		// the badge is hidden.
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(dir);
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(dir);
		assertEquals(View.GONE, dir.findViewById(R.id.bt_couponcount).getVisibility());
	}

	private static Drawable image(View catalogueRow) {
		return ((ImageView) catalogueRow.findViewById(R.id.giftcatalogslist_image)).getDrawable();
	}

	@Test
	public void aCataloguesGiftsWithTheirPoints() throws Exception {
		Activity gifts = tapRow(catalogues(), R.id.order_list, 0);
		assertTrue(gifts instanceof IntefralExchangeListActivity);
		assertEquals("商品目录：母婴用品", text(gifts, R.id.interfralexchangelist_dirName));
		ListView list = (ListView) gifts.findViewById(R.id.intefralexchangelist_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("婴儿推车", text(list.getChildAt(0), R.id.giftslist_name));
		assertEquals("兑换分值:500分 ", text(list.getChildAt(0), R.id.giftslist_actpoints));
		// The first gift has no charge points, so that field is hidden, while the second gift
		// shows its 20.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.giftslist_chargepoints).getVisibility());
		assertEquals(" 积分值:20分 ", text(list.getChildAt(1), R.id.giftslist_chargepoints));
		waitFor(picture("b0000000-0000-0000-0000-000000000701")::exists);
	}

	@Test
	public void giftDetailShowsStockAndFillsTheCart() throws Exception {
		Member m = chooseMember(LINA);
		IntefralExchangeDetailActivity d = bottleDetail();
		assertEquals("宽口径奶瓶", text(d, R.id.interfralexchangeDetail_name));
		assertEquals("兑换积分:150分", text(d, R.id.interfralexchangeDetail_point));
		waitFor(() -> "库存:10".equals(text(d, R.id.interfralexchangeDetail_count)));

		View picker = d.findViewById(R.id.NumChangeView);
		// The picker starts at 1, so two presses of plus give 3, which the add button stores as
		// {702, 3}.
		click(picker.findViewById(R.id.btnPlus));
		click(picker.findViewById(R.id.btnPlus));
		click(d, R.id.interfralexchangeDetail_buy);
		assertEquals("已加入购物车!", toast());
		assertEquals("1", text(d, R.id.bt_couponcount));
		assertArrayEquals(new int[] { 702, 3 }, cart(m.getCRMID()).get(0));

		// Again: the quantity picked replaces the one in the cart.
		click(picker.findViewById(R.id.btnMinus));
		// One minus brings the picker to 2. Buy-now replaces the row's 3 with 2 rather than adding
		// a second row, then opens the cart.
		click(d, R.id.interfralexchangeDetail_buynow);
		assertEquals(1, cart(m.getCRMID()).size());
		assertArrayEquals(new int[] { 702, 2 }, cart(m.getCRMID()).get(0));
		assertTrue(next(d) instanceof MyShopCartActivity);

		// Opened without a gift, the detail closes.
		assertTrue(start(IntefralExchangeDetailActivity.class, intent(IntefralExchangeDetailActivity.class)).isFinishing());
	}

	@Test
	public void giftDescriptionAddsOneMore() throws Exception {
		Member m = chooseMember(LINA);
		IntefralExchangeDetailActivity d = bottleDetail();
		// The detail's add button stores one unit, the picker's starting value.
		click(d, R.id.interfralexchangeDetail_buy);
		click(d, R.id.bt_detail);
		Activity content = next(d);
		assertTrue(content instanceof IntefralGiftContentActivity);
		String page = shadowOf((WebView) content.findViewById(R.id.interfralexchangeDetail_description)).getLastLoadData().data;
		assertTrue(page, page.startsWith("<p>宽口径奶瓶</p>"));

		// On the description page each button adds one to the stored quantity instead of replacing
		// it: 1 becomes 2, then buy-now makes 3 and opens the cart.
		click(content, R.id.interfralexchangeDetail_buy);
		assertArrayEquals(new int[] { 702, 2 }, cart(m.getCRMID()).get(0));
		click(content, R.id.interfralexchangeDetail_buynow);
		assertArrayEquals(new int[] { 702, 3 }, cart(m.getCRMID()).get(0));
		assertTrue(next(content) instanceof MyShopCartActivity);
	}
}

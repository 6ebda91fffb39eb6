/*
 * Drives the buy-and-get-gift screens from end to end. Each test logs in, opens the rule list,
 * follows a rule row into the hand-out screen and adds gift piece codes by scanning or typing. It
 * then submits and checks both the screen and the piece-code rows the back end now holds.
 * openHandout is the shared path to a member's gift panel: the member is either stored in
 * preferences with the ISMB extra or searched for by mobile. result reads a gift row's Result from
 * the list adapter, and gift reads a code's row from product 3. The scan and type helpers come
 * from ProductTest, so typed codes reach the screen's watchers key by key.
 */
package emp.promotorapp.framework.product;

import static emp.promotorapp.framework.product.ProductTest.scan;
import static emp.promotorapp.framework.product.ProductTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.PDT_FeebieRuleActivity;
import emp.promotorapp.framework.UI.PDT_GetGiftActvity;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.Member;

/** Freebies: the store's buy-X-get-Y rules and the hand-out to a member, against the back end stand-in. */
public class FreebieTest extends AppTest {

	@Test
	public void rulesListTheStoresRunningPromotionsWithTheirText() throws Exception {
		login("zhangli");
		PDT_FeebieRuleActivity rules = start(PDT_FeebieRuleActivity.class, new Intent());
		ListView list = rules.findViewById(R.id.lv_FeebieRule);
		// The rows appear only after the rule list has loaded, so the test waits until both are
		// laid out; getChildAt would find nothing earlier.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("会员店:爱婴坊人民路店", text(rules, R.id.rtName));
		View row = list.getChildAt(0);
		assertEquals("金装1段买二送一包湿巾", text(row, R.id.TV_topic));
		assertEquals("贝佳金装婴儿配方奶粉1段 900g", text(row, R.id.tv_productname));
		assertEquals("2个", text(row, R.id.tv_BuyQuantity));
		assertEquals("贝佳婴儿柔湿巾 80抽", text(row, R.id.tv_giftname));
		assertEquals("2099-12-31", text(row, R.id.TV_preCompleteDate));

		// Tapping the content area opens a dialog with the rule's full text, and its cancel button
		// must close it again.
		row.findViewById(R.id.ll_contenct).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog, R.id.txtcontent).contains("每购买贝佳金装1段奶粉2罐"));
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());

		// Tapping the title area instead starts the hand-out screen for this rule, which carries
		// the rule's topic.
		row.findViewById(R.id.ll_title).performClick();
		PDT_GetGiftActvity handout = (PDT_GetGiftActvity) next(rules);
		assertEquals("金装1段买二送一包湿巾", text(handout, R.id.tv_gitftopic));
	}

	@Test
	public void aStoreWithoutPromotionsSaysSo() throws Exception {
		// This user's store has no running rule, so the screen answers with an alert rather than
		// rows.
		login("wangfang");
		start(PDT_FeebieRuleActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("对不起，当前无买赠活动，更多活动尽请期待！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void memberTabHandsOutTheGiftsDue() throws Exception {
		login("zhangli");
		// From the member tab the member is already known, so the gift panel shows without a
		// search.
		PDT_GetGiftActvity handout = openHandout("13900000001", true);
		assertEquals(5, ((ListView) handout.findViewById(R.id.lv_pmbuylist)).getAdapter().getCount());
		// Five purchase rows against the rule's buy quantity of 2 give two gifts due: 5 / 2 = 2,
		// with one purchase left over.
		assertEquals("可获赠:2个", text(handout, R.id.tv_gitfcount));
		assertEquals("李娜可获赠品:\r\n贝佳婴儿柔湿巾 80抽", text(handout, R.id.tv_mbtitle));

		// The first code comes through the scanner screen and the second is typed and added, so
		// both input paths fill the same gift list.
		handout.findViewById(R.id.bt_scancode).performClick();
		scan(handout, "3001202405010001");
		type(handout.findViewById(R.id.ev_productcode), "3001202405010002");
		handout.findViewById(R.id.bt_AddCode).performClick();
		handout.findViewById(R.id.bt_sumibt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("成功赠送2个赠品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("赠送成功", result(handout, 0));
		assertEquals("赠送成功", result(handout, 1));
		JsonObject given = gift("3001202405010002");
		// The server marks a handed-out code with State 3 and the member's ID; a code that was not
		// taken keeps State 1, as the next test shows.
		assertEquals(3, given.get("State").getAsInt());
		assertEquals(1001, given.get("Member").getAsInt());

		// Asked again, the two gifts have used four of the five purchases.
		handout.findViewById(R.id.bt_Find).performClick();
		// The due-count text turns into the no-match text once the reload is done; the single
		// purchase left is below the buy quantity of 2.
		waitFor(() -> "李娜的购买记录不符合赠送规则".equals(text(handout, R.id.tv_gitfcount)));
		assertEquals(1, ((ListView) handout.findViewById(R.id.lv_pmbuylist)).getAdapter().getCount());
	}

	@Test
	public void fewerGiftsDueThanScannedKeepsTheCodesBeyondTheDue() throws Exception {
		login("zhangli");
		PDT_GetGiftActvity handout = openHandout("13900000002", false);
		assertEquals("可获赠:1个", text(handout, R.id.tv_gitfcount));
		handout.findViewById(R.id.bt_scancode).performClick();
		scan(handout, "3001202405010003");
		// One gift is due: the second code is not taken, nor is the scanner opened again.
		handout.findViewById(R.id.bt_scancode).performClick();
		// With as many codes listed as gifts due, the scan button starts nothing; scan has already
		// taken its own start off the list, so any start here would be a new one.
		assertNull(shadowOf(handout).peekNextStartedActivity());
		type(handout.findViewById(R.id.ev_productcode), "3001202405010004");
		handout.findViewById(R.id.bt_AddCode).performClick();
		// The typed second code is refused as well, leaving one row.
		assertEquals(1, ((ListView) handout.findViewById(R.id.lv_gift)).getAdapter().getCount());

		handout.findViewById(R.id.bt_sumibt).performClick();
		waitFor(() -> "赠送成功".equals(result(handout, 0)));
		// Only the listed code was submitted, so the refused code keeps State 1.
		assertEquals(3, gift("3001202405010003").get("State").getAsInt());
		assertEquals(1, gift("3001202405010004").get("State").getAsInt());
	}

	@Test
	public void aRefusedCodeShowsItsReasonAndNoSuccess() throws Exception {
		login("zhangli");
		PDT_GetGiftActvity handout = openHandout("13900000001", false);
		// Dialogs left from opening the screen are cleared, so the null check below sees only what
		// this submit shows.
		ShadowAlertDialog.reset();
		// A gift code of another store's stock.
		addCode(handout, "3001202405010007");
		handout.findViewById(R.id.bt_sumibt).performClick();
		// A row's Result is null until the reply arrives, so the test waits on it.
		waitFor(() -> result(handout, 0) != null);
		// The refused row shows the server's reason, no success alert appears, and the due count
		// stays at 2 because nothing was given.
		assertEquals("非本店库存", result(handout, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("可获赠:2个", text(handout, R.id.tv_gitfcount));
	}

	@Test
	public void codesLeftWhenAnotherMemberIsFoundAreNotGivenToThem() throws Exception {
		login("zhangli");
		PDT_GetGiftActvity handout = openHandout("13900000001", false);
		addCode(handout, "3001202405010001");
		addCode(handout, "3001202405010002");
		// The first code deleted, the second stands alone.
		ListView gifts = handout.findViewById(R.id.lv_gift);
		// The delete button is reached through a view the adapter builds for row 0, not through a
		// laid-out child of the list.
		gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.deleteGiftBtn).performClick();
		assertEquals("3001202405010002", ReflectionHelpers.getField(handout, "product"));

		// Another member is searched for while a code is still listed; this member is due one
		// gift.
		type(handout.findViewById(R.id.ev_searchTele), "13900000002");
		handout.findViewById(R.id.bt_Find).performClick();
		waitFor(() -> "可获赠:1个".equals(text(handout, R.id.tv_gitfcount)));
		handout.findViewById(R.id.bt_sumibt).performClick();
		// There is no screen change to wait on, so the test idles to let any submit reach the
		// server; the leftover code must still have State 1.
		idle(500);
		assertEquals(1, gift("3001202405010002").get("State").getAsInt());
	}

	/** The rules screen as the member tab (ISMB, the member in prefs) or a hub opens it, then the first rule. */
	private PDT_GetGiftActvity openHandout(String mobile, boolean fromMemberTab) throws Exception {
		Intent intent = new Intent();
		if (fromMemberTab) {
			// The member's row from the back end's Members table is mapped into Member by Gson
			// field names and stored under "Member" in MCSPreferences before the screen starts.
			Member member = backend.gson.fromJson(backend.find("Members", "Mobile", mobile), Member.class);
			new SharePreferenceUtil(app, "MCSPreferences").setObjectValue("Member", member);
			intent.putExtra("ISMB", true);
		}
		PDT_FeebieRuleActivity rules = start(PDT_FeebieRuleActivity.class, intent);
		ListView list = rules.findViewById(R.id.lv_FeebieRule);
		// The test waits for the first rule row and then opens the hand-out screen for it.
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.ll_title).performClick();
		PDT_GetGiftActvity handout = (PDT_GetGiftActvity) next(rules);
		if (!fromMemberTab) {
			type(handout.findViewById(R.id.ev_searchTele), mobile);
			handout.findViewById(R.id.bt_Find).performClick();
		}
		// The gift panel becomes visible only after the member's data has loaded, so callers get a
		// screen that is ready for codes.
		waitFor(() -> handout.findViewById(R.id.ll_getgift).getVisibility() == View.VISIBLE);
		return handout;
	}

	private static void addCode(PDT_GetGiftActvity handout, String code) {
		// The code is typed key by key so the field's watchers see each step, and then the add
		// button is tapped.
		type(handout.findViewById(R.id.ev_productcode), code);
		handout.findViewById(R.id.bt_AddCode).performClick();
	}

	/**
	 * Gives the Result of a gift row, or null while the row is missing or has no Result yet, which
	 * lets callers wait on it; adapter items are maps from String to Object, hence the unchecked
	 * cast.
	 */
	@SuppressWarnings("unchecked")
	private static String result(PDT_GetGiftActvity handout, int row) {
		ListView gifts = handout.findViewById(R.id.lv_gift);
		if (gifts.getAdapter().getCount() <= row)
			return null;
		Object r = ((Map<String, Object>) gifts.getAdapter().getItem(row)).get("Result");
		return r == null ? null : r.toString();
	}

	/** A piece code of the gift product as the server holds it. */
	private JsonObject gift(String code) {
		// Scans the PieceCodes of the product with ID 3 in the back end's current data, comparing
		// Code as text; the result is null when no piece code matches.
		for (JsonElement c : backend.find("Products", "ID", 3).getAsJsonArray("PieceCodes"))
			if (c.getAsJsonObject().get("Code").getAsString().equals(code))
				return c.getAsJsonObject();
		return null;
	}

	/**
	 * Finds a view under an Activity, a Dialog or a View and returns its text; any other object is
	 * cast to View.
	 */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}

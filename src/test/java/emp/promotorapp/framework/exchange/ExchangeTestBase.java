/*
 * Shared base for the exchange tests: signs in before each test and opens exchange pages the way
 * the member tabs do. It also gives short readers and writers for the backend tables, the shared
 * prefs, the cart database, the SMS outbox and the image folder. memberTabPage and chooseMember
 * are the two ways a test sets the current member. The UI helpers click, then idle, so the work a
 * click posts runs before the next check.
 */
package emp.promotorapp.framework.exchange;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_FindBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.Gift;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;

/**
 * The exchange screens' host: zhangli signed in, and the member that the member screens leave in prefs
 * ("Member", as MB_FindBaseActivity stores it before it opens the member tabs).
 */
public abstract class ExchangeTestBase extends AppTest {
	/** 沈佳: 800 points, two orders (the last one accepted), region 西湖区. */
	static final int LINA = 3001;
	/** 赵敏: 30 points, no orders, no region. */
	static final int ZHAOMIN = 3002;

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each test starts signed in.
		login("zhangli");
	}

	/**
	 * zhangli finds the member by phone (MB_FindBaseActivity), gets the member tabs, taps the tab button and, for
	 * the two exchange buttons, the popup's item; the page is started from the tab's content intent, as the
	 * TabHost does (Robolectric's TabHost only records it).
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T memberTabPage(String mobile, int button, int popupItem) throws Exception {
		MB_FindBaseActivity find = start(MB_FindBaseActivity.class, new Intent());
		((TextView) find.findViewById(R.id.ev_searchTele)).setText(mobile);
		find.findViewById(R.id.bt_Find).performClick();
		// Waits until the search has started the member tabs, then runs that activity.
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		MB_MemberTabActivity tab = (MB_MemberTabActivity) next(find);
		tab.findViewById(button).performClick();
		// A popupItem of 0 means the button leads straight to its page, with no popup to tap.
		if (popupItem != 0)
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(popupItem)
					.performClick();
		// Reads the intent the current tab was given, through the shadow of its spec, and starts
		// that activity directly. Class.forName and asSubclass fail if the class is missing or is
		// not an Activity.
		Intent page = Shadow.<ShadowTabHost.ShadowTabSpec> extract(shadowOf(tab.tabHost).getCurrentTabSpec())
				.getContentAsIntent();
		return (T) start(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page);
	}

	protected Member chooseMember(int id) {
		Member m = new Gson().fromJson(row("Members", "ID", id), Member.class);
		// Stores the member under "Member" as the member screens do, for tests that start an
		// exchange page directly instead of through memberTabPage.
		new SharePreferenceUtil(app, "MCSPreferences").setObjectValue("Member", m);
		return m;
	}

	protected Member storedMember() {
		// Reads back what the pages last stored, so a test can check that the balance other
		// screens read was updated.
		return (Member) new SharePreferenceUtil(app, "MCSPreferences").GetObjectValue("Member");
	}

	protected JsonObject row(String table, String field, Object value) {
		return backend.find(table, field, value);
	}

	protected float points(int memberId) {
		return row("Members", "ID", memberId).get("MemberPoints").getAsFloat();
	}

	/** The last entry of the points ledger (PointsChanges). */
	protected JsonObject lastLedgerEntry() {
		com.google.gson.JsonArray ledger = backend.table("PointsChanges");
		// Throws if the ledger is empty; callers use it only after an exchange or a cancel has
		// written an entry.
		return ledger.get(ledger.size() - 1).getAsJsonObject();
	}

	/** The last SMS the stand-in "sent": {mobile, code, text}. */
	protected String[] lastSms() {
		// The outbox must hold at least one message.
		return backend.outbox.get(backend.outbox.size() - 1);
	}

	/** The member's cart rows (ShopCardDBProvider): {GiftID, GiftNumber} each. */
	protected java.util.List<int[]> cart(int crmId) {
		java.util.List<int[]> rows = new java.util.ArrayList<int[]>();
		// Columns are read by name, so each row becomes {GiftID, GiftNumber}; the cursor is closed
		// before the list is returned.
		android.database.Cursor c = new ShopCardDBProvider(app).queryMyshopCart(crmId, 1);
		while (c.moveToNext())
			rows.add(new int[] { c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)),
					c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)) });
		c.close();
		return rows;
	}

	/** A mall gift as GetGiftsByCatalogJson gives it. */
	protected Gift gift(int id) {
		return new Gson().fromJson(row("Gifts", "ID", id), Gift.class);
	}

	/** A cart row, as the gift detail's 加入购物车 leaves it. */
	protected void putInCart(Member m, int giftId, int number) {
		new ShopCardDBProvider(app).insertGift(gift(giftId), m.getCRMID(), number, 1, 0);
	}

	/** The external image folder the mall screens download into. */
	protected java.io.File picture(String guid) {
		// Built from the external storage root, a separator, the ImagePath string, then the GUID
		// with ".jpg".
		return new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator
				+ app.getString(R.string.ImagePath), guid + ".jpg");
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(app, cls);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void click(View v) {
		v.performClick();
		// The pause lets work the click posts run before the test checks its effect.
		idle(200);
	}

	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Hands the result that the started activity set back to the one that started it. */
	protected void returnResult(Activity from, Activity to) {
		// The started activity's own intent is passed as the request, so Robolectric can match it
		// to the caller's request; the pause lets the caller redraw.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idle(300);
	}
}

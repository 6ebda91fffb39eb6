/*
 * Checks MainTabActivity after a completed login. The pages it hosts in a LocalActivityManager
 * load their data, the radio buttons and the ViewPager stay in step, and Back first returns to the
 * first page and then asks before exiting. A stale, missing or idle session sends the user back to
 * the login or start screen. Each test calls login to leave a full session and then breaks one
 * part of it before starting the screen: the server's sessions, the AES key or IV, LastActiveTime,
 * or AuthKey together with the network. assertStartsAndFinishes empties the started-activity
 * queue, so several cases can run in one test.
 */
package emp.promotorapp.framework.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_ManageBaseActivity;
import emp.promotorapp.framework.UI.InitActivity;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.UI.MainTabActivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;

/** The main tabs after sign-in, and the session guard that sends a stale session back. */
public class MainTabTest extends AppTest {
	private MainTabActivity tabs() {
		// Every call builds a new tab activity with an Mcode extra of 0.
		return start(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("Mcode", 0));
	}

	private Activity page(MainTabActivity tabs, String id) {
		// The pages are child activities of the local activity manager, looked up by tab id such
		// as member, main, product or cm.
		return tabs.getLocalActivityManager().getActivity(id);
	}

	private String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesOpenWithTheirDataAndTheButtonsSwitchThem() throws Exception {
		login("zhangli");
		// Adds a member with RegistRetailer 101 and an ActiveDate of today, so the count of
		// members added today is exactly 1.
		JsonObject member = new JsonObject();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		member.addProperty("ID", 1099);
		member.addProperty("RegistRetailer", 101);
		member.addProperty("ActiveDate", today);
		backend.table("Members").add(member);
		// The expected total is counted from the table after the insert, not fixed, so it follows
		// whatever rows the backend holds.
		int registered = 0;
		for (com.google.gson.JsonElement m : backend.table("Members"))
			registered += m.getAsJsonObject().get("RegistRetailer").getAsInt() == 101 ? 1 : 0;

		MainTabActivity tabs = tabs();
		Activity members = page(tabs, "member");
		// tv_mbCount shows -- until the count request answers.
		waitFor(() -> !text(members, R.id.tv_mbCount).equals("--"));
		assertEquals(String.valueOf(registered), text(members, R.id.tv_mbCount));
		assertEquals("1", text(members, R.id.tv_AddCount));
		ViewPager ads = (ViewPager) page(tabs, "main").findViewById(R.id.vpAdv);
		waitFor(() -> ads.getAdapter() != null);
		// The ad pager gets its adapter only once its data arrives, so the test waits for it
		// before counting the pages.
		assertEquals(2, ads.getAdapter().getCount());
		assertEquals("进销存管理", text(page(tabs, "product"), R.id.txtTitle));
		assertEquals("门店管理", text(page(tabs, "cm"), R.id.txtTitle));
		idle(500);
		// No toast after the pages settle means none of their requests failed.
		assertNull(toast());

		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		tabs.findViewById(R.id.btnMember).performClick();
		// The buttons switch the pager at once: btnMember selects page 1 and btnRT selects page 3.
		assertEquals(1, pager.getCurrentItem());
		tabs.findViewById(R.id.btnRT).performClick();
		assertEquals(3, pager.getCurrentItem());
		// A swipe checks its button.
		pager.setCurrentItem(2);
		// Moving the pager to page 2 checks btnProduct, so the buttons follow swipes as well as
		// clicks.
		assertTrue(((RadioButton) tabs.findViewById(R.id.btnProduct)).isChecked());

		// Back on another page returns to the first; on the first it asks before exiting.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) tabs.findViewById(R.id.btnMain)).isChecked());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On page 0 the second Back does not leave the screen. It shows the exit confirmation
		// instead.
		assertEquals("请确认是否退出应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSessionTheServerNoLongerKnowsGoesBackToLogin() throws Exception {
		login("zhangli");
		// Clearing the server's sessions leaves AuthKey and the AES key in place locally, so only
		// the server's reply shows the session is stale. The guard then clears CryptAESKey and
		// opens the login screen.
		backend.sessions.clear();
		MainTabActivity tabs = tabs();
		waitFor(() -> toast() != null);
		assertEquals("与服务器通信失败,请重新登录", toast());
		assertNull(MCApplication.getInstance().CryptAESKey);
		assertEquals(LoginBaseActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noKeyOrLongIdleGoesBackToLoginOrStart() throws Exception {
		login("zhangli");
		// Without the AES key, the guard sends the user to the login screen. Without the IV, or
		// with a LastActiveTime eleven minutes old, it sends them to the start screen. login runs
		// again before each case to restore a full session.
		MCApplication.getInstance().CryptAESKey = null;
		assertStartsAndFinishes(LoginBaseActivity.class);

		login("zhangli");
		MCApplication.getInstance().CryptAESIV = null;
		assertStartsAndFinishes(InitActivity.class);

		login("zhangli");
		new SharePreferenceUtil(app, "MCSPreferences").setLongValue("LastActiveTime",
				System.currentTimeMillis() - 11 * 60 * 1000);
		assertStartsAndFinishes(InitActivity.class);
	}

	@Test
	public void offlineWithNoSessionOffersLogin() throws Exception {
		login("zhangli");
		// With an empty AuthKey and no network, the store screen shows the offline alert, and its
		// button clears the key and opens the login screen.
		new SharePreferenceUtil(app, "MCSPreferences").setStringValue("AuthKey", "");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info and removing every network makes ConnectivityManager
		// report no connection, whichever of its APIs the app asks.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Network network : cm.getAllNetworks())
			shadowOf(cm).removeNetwork(network);
		Activity store = start(CM_ManageBaseActivity.class, new Intent(app, CM_ManageBaseActivity.class));
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对不起，您未连接到稳定的网络，请稍后再试！", shadowOf(offline).getMessage().toString());
		offline.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertNull(MCApplication.getInstance().CryptAESKey);
		assertEquals(LoginBaseActivity.class.getName(),
				shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertStartsAndFinishes(Class<?> cls) {
		MainTabActivity tabs = tabs();
		// With a broken session, the tabs finish as soon as they start, and they queue exactly the
		// start that is checked next.
		assertTrue(tabs.isFinishing());
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Drains the queue of started activities, so the next case in the same test reads only its
		// own intent.
		while (shadowOf(tabs).getNextStartedActivity() != null)
			;
	}
}

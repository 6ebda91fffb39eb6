/*
 * Tests the More page. open builds it and keeps the controller so the lifecycle can be driven
 * again later, then lets queued work run for 300 ms. The tests read the unread badges, click each
 * entry and check the activity it starts, and log out through the confirm dialog. They also check
 * how a missing AES key and a closed error dialog are handled.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.UI.LoginInfoActivity;
import emp.promotorapp.framework.UI.LoveBabyHomeActivity;
import emp.promotorapp.framework.UI.MainTabActivity;
import emp.promotorapp.framework.UI.MoreActivity;
import emp.promotorapp.framework.UI.NT_MessageListActivity;
import emp.promotorapp.framework.UI.NT_NoticeListBaseHttpActivity;
import emp.promotorapp.framework.UI.PassWordModifyActivity;
import emp.promotorapp.framework.UI.aboutactivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;

/** The More page: its badges, its links and logout. */
public class MoreTest extends AppTest {
	private ActivityController<MoreActivity> controller;
	private MoreActivity more;

	private void open() {
		// setup takes the activity through create, start and resume, as opening it would.
		controller = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup();
		more = controller.get();
		idle(300);
	}

	private TextView view(int id) {
		return more.findViewById(id);
	}

	@Test
	public void badgesShowTheUnreadCountsAndHideOnceAllIsRead() throws Exception {
		login("zhangli");
		open();
		// The test waits on the love-baby badge before reading all three counts: 2 notices, 2
		// messages and 1 love-baby item.
		waitFor(() -> view(R.id.iv_lovebabycount).getVisibility() == View.VISIBLE);
		assertEquals("2", view(R.id.iv_noticecount).getText().toString());
		assertEquals("2", view(R.id.iv_messagecount).getText().toString());
		assertEquals("1", view(R.id.iv_lovebabycount).getText().toString());

		// The user reads the messages elsewhere; back on the page the chain asks again.
		for (JsonElement m : backend.table("Messages"))
			m.getAsJsonObject().addProperty("IsRead", "Y");
		// The lifecycle is driven from pause back to resume; only the message badge hides, because
		// the notices are still unread.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> view(R.id.iv_messagecount).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, view(R.id.iv_noticecount).getVisibility());
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		login("zhangli");
		open();
		int[] ids = { R.id.ll_loginInfo, R.id.getnoticeBtn, R.id.getmessageBtn, R.id.ll_lovebaby, R.id.modifypwBtn,
				R.id.aboutBtn };
		Class<?>[] screens = { LoginInfoActivity.class, NT_NoticeListBaseHttpActivity.class,
				NT_MessageListActivity.class, LoveBabyHomeActivity.class, PassWordModifyActivity.class,
				aboutactivity.class };
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own screen, in order.
		for (int i = 0; i < ids.length; i++) {
			more.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		more.findViewById(R.id.navBack).performClick();
		Intent back = shadowOf(more).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		// Back returns to the main tabs with Mcode 0 and finishes More.
		assertEquals(0, back.getIntExtra("Mcode", -1));
		assertTrue(more.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		Backend.Session s = login("zhangli");
		open();
		more.findViewById(R.id.btnExit).performClick();
		// The neutral button confirms logout; the session key leaves the backend's sessions and
		// the stored AuthKey is emptied.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> more.isFinishing());
		assertFalse(backend.sessions.containsKey(s.authKey));
		assertEquals(LoginBaseActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", new SharePreferenceUtil(app, "MCSPreferences").getStringValue("AuthKey"));
	}

	@Test
	public void aLostSessionKeySendsThePageToLogin() throws Exception {
		login("zhangli");
		// With the AES key gone, the page finishes during open and starts the login screen.
		MCApplication.getInstance().CryptAESKey = null;
		open();
		assertTrue(more.isFinishing());
		assertEquals(LoginBaseActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anErrorClosedWithBackLeavesNothingToTheNextOne() throws Exception {
		login("zhangli");
		open();
		more.showError("错误", "当前无可用网络，请检查网络");
		idle(100);
		// Closing the first error with back must clear it, so the second showError displays its
		// own message rather than the first.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle(100);
		more.showError("错误", "信息获取失败");
		idle(100);
		assertEquals("信息获取失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

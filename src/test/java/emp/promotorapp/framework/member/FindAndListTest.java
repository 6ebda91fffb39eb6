/*
 * Exercises the member find screen and the store's member list. The cases cover finding a member
 * by phone, an unknown phone and the register entry, the list's 20-row paging with its load-more
 * footer and pull-to-refresh, a row tap, and an expired session. Login, typing, page creation and
 * reading the stored Member all come from MemberScreens.
 */
package emp.promotorapp.framework.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.UI.MB_FindBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberDetailActivity;
import emp.promotorapp.framework.UI.MB_MemberListBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;

public class FindAndListTest extends MemberScreens {
	@Test
	public void aKnownPhoneOpensTheMemberTabsWithTheProfile() throws Exception {
		MB_MemberTabActivity tab = memberTab("13900000001");
		assertEquals("李娜", prefMember().getName());
		MB_MemberDetailActivity profile = page(tab);
		waitFor(() -> text(profile, R.id.tv_balancepoint).length() > 0);
		assertEquals("13900000001", text(profile, R.id.Member_Mobile));
		assertEquals("65.0", text(profile, R.id.tv_balancepoint));
	}

	@Test
	public void anUnknownPhoneSaysSoAndNewOpensTheRegisterForm() throws Exception {
		login("zhangli");
		MB_FindBaseActivity find = start(MB_FindBaseActivity.class, new Intent());
		type(find, R.id.ev_searchTele, "13912345678");
		find.findViewById(R.id.bt_Find).performClick();
		waitFor(() -> "未查询到符合条件的会员".equals(toast()));
		// An unknown phone shows the toast and starts nothing.
		assertNull(shadowOf(find).getNextStartedActivity());

		find.findViewById(R.id.funBtn).performClick();
		Intent form = shadowOf(find).getNextStartedActivity();
		assertEquals(MB_MemberDetailActivity.class.getName(), form.getComponent().getClassName());
		// funBtn opens the detail screen as the registration form, marked by MMcode 2001.
		assertEquals(2001, form.getIntExtra("MMcode", 0));
	}

	@Test
	public void theStoresMembersComeTwentyAPageAndATapOpensOne() throws Exception {
		login("zhangli");
		MB_MemberListBaseActivity list = start(MB_MemberListBaseActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.lv_member);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		// The first page fills 20 rows. The footer is the last item of the HeaderViewListAdapter,
		// so position lv.getCount() - 1 reaches it.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 20);

		// 查看更多: the footer loads page 1, the last 3 of the store's 23 members.
		rows.getView(lv.getCount() - 1, null, lv).performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 23);
		// The 3-row page is shorter than 20, so the footer stops loading and the count stays at
		// 23.
		rows.getView(lv.getCount() - 1, null, lv).performClick();
		idle(300);
		assertEquals("load more is off after a short page", 23, rows.getWrappedAdapter().getCount());

		// Pulling the list down reloads page 0 in place of the list.
		long t = SystemClock.uptimeMillis();
		// A DOWN, then a MOVE 600 pixels downward, then an UP is the pull gesture. The reload
		// replaces the 23 rows with the 20 rows of page 0.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 700, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
		waitFor(() -> rows.getWrappedAdapter().getCount() == 20);

		// Tapping position 3 stores that row's member, 刘洋, as the current Member and starts the
		// member tabs.
		lv.performItemClick(null, 3, 0);
		assertEquals("刘洋", prefMember().getName());
		assertEquals(MB_MemberTabActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}


	@Test
	public void anExpiredSessionSendsTheListToTheLogin() throws Exception {
		login("zhangli");
		// With the sessions cleared, the list's first request fails, which shows the re-login
		// toast and starts the login screen.
		backend.sessions.clear();
		MB_MemberListBaseActivity list = start(MB_MemberListBaseActivity.class, new Intent());
		waitFor(() -> "与服务器通信失败,请重新登录".equals(toast()));
		assertEquals(LoginBaseActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}

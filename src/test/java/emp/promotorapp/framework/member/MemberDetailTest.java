/*
 * Tests MB_MemberDetailActivity in two roles: as the registration form opened with MMcode 2001,
 * and as the profile page inside the member tabs. After each submit it checks what the backend's
 * Members table holds. registerForm logs in and types the shared fields. confirm clicks a button
 * and then the positive button of the confirmation that button shows, so every submit passes
 * through that dialog. Server errors come back as the message of the latest AlertDialog, and the
 * tests wait on that message.
 */
package emp.promotorapp.framework.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_MemberDetailActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;

public class MemberDetailTest extends MemberScreens {
	private MB_MemberDetailActivity registerForm(String name, String mobile) throws Exception {
		login("zhangli");
		MB_MemberDetailActivity form = start(MB_MemberDetailActivity.class,
				new Intent().putExtra("MMcode", 2001));
		type(form, R.id.Member_Name, name);
		type(form, R.id.Member_Mobile, mobile);
		type(form, R.id.Member_Birthday, "1995-06-18");
		type(form, R.id.Member_Address, "中山路9号");
		return form;
	}

	private void confirm(View button) {
		// Both submit and update ask for confirmation first. The request goes out only on the
		// positive button.
		button.performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aRegisteredMemberIsStoredAtTheStoreAndOpensItsTabs() throws Exception {
		MB_MemberDetailActivity form = registerForm("周晓", "13611112222");
		// radioNO is chosen here, and the row stored afterwards has IsNewMemberWhenRegister set to
		// 2.
		form.findViewById(R.id.radioNO).performClick();
		confirm(form.findViewById(R.id.bt_Submit));
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

		// The new row is found by its mobile. It carries RegistRetailer 101, and its ID is the one
		// the app keeps as the current Member.
		JsonObject stored = backend.find("Members", "Mobile", "13611112222");
		assertEquals("周晓", stored.get("Name").getAsString());
		assertEquals(101, stored.get("RegistRetailer").getAsInt());
		assertEquals(2, stored.get("IsNewMemberWhenRegister").getAsInt());
		assertEquals(stored.get("ID").getAsInt(), prefMember().getID());
		assertEquals(MB_MemberTabActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTakenOrMalformedMobileIsRefused() throws Exception {
		// Records the table size before both attempts, to prove that neither added a row.
		int members = backend.table("Members").size();
		// 13900000002 already belongs to a member, so the first submit is refused as taken.
		MB_MemberDetailActivity form = registerForm("重复", "13900000002");
		confirm(form.findViewById(R.id.bt_Submit));
		waitFor(() -> message(dialog()).equals("提交失败，该会手机或座机号码已注册。"));

		// The same form is submitted again with a mobile the server rejects as malformed.
		type(form, R.id.Member_Mobile, "23900000002");
		confirm(form.findViewById(R.id.bt_Submit));
		waitFor(() -> message(dialog()).equals("提交失败，消费者号码不符合规范。"));
		assertEquals(members, backend.table("Members").size());
		assertTrue(shadowOf(form).peekNextStartedActivity() == null);
	}

	@Test
	public void theProfileTabShowsTheMemberAndItsPoints() throws Exception {
		MB_MemberDetailActivity profile = page(memberTab("13900000001"));
		// The registration date appears only once the profile request has answered, so the test
		// waits for it.
		waitFor(() -> text(profile, R.id.tv_rgdate).length() > 0);
		assertEquals("李娜", text(profile, R.id.Member_Name));
		assertEquals("65.0", text(profile, R.id.tv_balancepoint));
		assertEquals("65.0", text(profile, R.id.tv_sumpoint));
		assertEquals("0.0", text(profile, R.id.tv_addpoints));
		assertEquals("2025-03-01", text(profile, R.id.tv_rgdate));
		assertEquals("爱婴坊人民路店", text(profile, R.id.tv_rgclient));
		// The fields stay disabled until funBtn switches the page to editing.
		assertFalse(profile.findViewById(R.id.Member_Name).isEnabled());
	}

	@Test
	public void aMessagesPhoneLooksTheMemberUp() throws Exception {
		login("zhangli");
		// The tabs are opened with only a phone extra, without the find screen, and still look the
		// member up and store it as the current Member.
		MB_MemberTabActivity tab = start(MB_MemberTabActivity.class, new Intent().putExtra("MebmerPhone", "13900000002"));
		MB_MemberDetailActivity profile = page(tab);
		waitFor(() -> text(profile, R.id.tv_balancepoint).length() > 0);
		assertEquals("王静", text(profile, R.id.Member_Name));
		assertEquals("30.0", text(profile, R.id.tv_balancepoint));
		assertEquals("王静", prefMember().getName());
	}

	@Test
	public void anEditedProfileIsSavedWithTheOldMembersDatesLocked() throws Exception {
		MB_MemberDetailActivity profile = page(memberTab("13900000001"));
		// Edit mode opens Name but keeps Mobile locked. Birthday is also locked for a member
		// registered long ago.
		profile.findViewById(R.id.funBtn).performClick();
		assertTrue(profile.findViewById(R.id.Member_Name).isEnabled());
		assertFalse(profile.findViewById(R.id.Member_Mobile).isEnabled());
		assertFalse("registered long ago", profile.findViewById(R.id.Member_Birthday).isEnabled());
		type(profile, R.id.Member_Name, "李娜娜");
		type(profile, R.id.Member_Address, "人民路100号");
		confirm(profile.findViewById(R.id.bt_Update));
		waitFor(() -> "提交成功".equals(message(dialog())));
		assertEquals("李娜娜", member(1001).get("Name").getAsString());
		assertEquals("人民路100号", member(1001).get("Address").getAsString());
		// Saving keeps the locked mobile unchanged in the stored row.
		assertEquals("13900000001", member(1001).get("Mobile").getAsString());
	}

	@Test
	public void aMemberJustRegisteredCanBeEditedAndAnUnknownReferrerIsRefused() throws Exception {
		MB_MemberDetailActivity form = registerForm("吴倩", "13622223333");
		confirm(form.findViewById(R.id.bt_Submit));
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		// next takes the member tabs that the submit started, so the profile shown belongs to the
		// member just registered.
		MB_MemberDetailActivity profile = page((MB_MemberTabActivity) next(form));

		profile.findViewById(R.id.funBtn).performClick();
		// A member registered today still has the referrer field open for editing.
		assertTrue("registered today", profile.findViewById(R.id.Member_ReferrerMobile).isEnabled());
		type(profile, R.id.Member_ReferrerMobile, "13688889999");
		confirm(profile.findViewById(R.id.bt_Update));
		// A referrer mobile that no member has is refused. The mobile of an existing member is
		// then saved.
		waitFor(() -> "推荐人号码不存在!".equals(message(dialog())));

		type(profile, R.id.Member_ReferrerMobile, "13900000001");
		confirm(profile.findViewById(R.id.bt_Update));
		waitFor(() -> "提交成功".equals(message(dialog())));
		assertEquals("13900000001", backend.find("Members", "Mobile", "13622223333").get("ReferrerMobile").getAsString());
	}
}

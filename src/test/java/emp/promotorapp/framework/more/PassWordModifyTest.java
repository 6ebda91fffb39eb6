/*
 * Changes the password on its screen and checks both the toast each submit gives and the password
 * the backend holds. submit fills the three fields and waits for a toast different from the one
 * before, so each call returns the message for its own tap. After a successful change, the test
 * restarts from the start screen and signs in first with the old password, then with the new one.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.EditText;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.InitActivity;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.UI.MainTabActivity;
import emp.promotorapp.framework.UI.PassWordModifyActivity;

/** Change password: the screen's own checks, then ChangePassword with AES-encrypted passwords. */
public class PassWordModifyTest extends AppTest {
	private PassWordModifyActivity screen;

	private String submit(String oldPassword, String newPassword, String confirm) {
		((EditText) screen.findViewById(R.id.oldPWET)).setText(oldPassword);
		((EditText) screen.findViewById(R.id.newPWET)).setText(newPassword);
		((EditText) screen.findViewById(R.id.confirmNewPWET)).setText(confirm);
		String before = toast();
		screen.findViewById(R.id.submit).performClick();
		// Comparing against the toast from before the tap keeps an earlier message from being
		// taken as this tap's answer.
		waitFor(() -> toast() != null && !toast().equals(before));
		return toast();
	}

	private String storedPassword() {
		return backend.find("Users", "UserName", "zhangli").get("Password").getAsString();
	}

	@Test
	public void theNewPasswordIsStoredAndOnlyItSignsIn() throws Exception {
		login("zhangli");
		screen = start(PassWordModifyActivity.class, new Intent(app, PassWordModifyActivity.class));
		assertEquals("密码修改成功!", submit("123456", "abc789", "abc789"));
		assertEquals("abc789", storedPassword());
		InitActivity init = start(InitActivity.class, new Intent(app, InitActivity.class));
		// InitActivity finishes on its own, and next gives the login screen it started.
		waitFor(init::isFinishing);
		LoginBaseActivity login = (LoginBaseActivity) next(init);
		int sessions = backend.sessions.size();
		signIn(login, "123456");
		waitFor(() -> "用户名或密码错误，登录失败 ".equals(toast()));
		// A refused sign-in adds no session, so the count taken before it is unchanged.
		assertEquals(sessions, backend.sessions.size());
		signIn(login, "abc789");
		// peek leaves the intent in place, so the get that follows still finds it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private void signIn(LoginBaseActivity login, String password) {
		((EditText) login.findViewById(R.id.user_name)).setText("zhangli");
		((EditText) login.findViewById(R.id.user_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheServer() throws Exception {
		login("zhangli");
		screen = start(PassWordModifyActivity.class, new Intent(app, PassWordModifyActivity.class));
		// The screen's own checks pass here; the server refuses the wrong old password, and 123456
		// stays stored.
		assertEquals("密码修改失败!", submit("654321", "abc789", "abc789"));
		assertEquals("123456", storedPassword());
	}

	@Test
	public void theScreenRefusesEmptyShortOrMismatchedPasswords() throws Exception {
		login("zhangli");
		screen = start(PassWordModifyActivity.class, new Intent(app, PassWordModifyActivity.class));
		assertEquals("请输入原密码!", submit("", "abc789", "abc789"));
		assertEquals("请输入新密码!", submit("123456", "", ""));
		// abc78 has 5 characters, one short of the 6 the screen requires.
		assertEquals("密码长度需大于等于6!", submit("123456", "abc78", "abc78"));
		assertEquals("两次输入的新密码不符!", submit("123456", "abc789", "abc780"));
		// None of the four refusals changes the stored password.
		assertEquals("123456", storedPassword());
	}
}

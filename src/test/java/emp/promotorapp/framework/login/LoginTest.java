/*
 * Drives the app's start and sign-in through Robolectric and checks the outcome: the activity
 * started next, the dialogs and toasts shown, and the state left in the MCSPreferences store and
 * in the backend's tables and sessions. Each test launches InitActivity or the login screen, types
 * credentials, and waits for the asynchronous chain to finish. The private helpers are used in
 * order. loginScreen waits for InitActivity to finish and takes the activity it started.
 * typeAndLogin fills the two fields and clicks login. waitForStart waits until a start is queued
 * and then takes it. Tests steer the version check, the device check and the SMS path by editing
 * backend.data or a backend table before the screen starts.
 */
package emp.promotorapp.framework.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Server;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.InitActivity;
import emp.promotorapp.framework.UI.InitBaseActivity;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.UI.MainTabActivity;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

/** The start and the sign-in chain, from the launcher activity, against the back end stand-in. */
public class LoginTest extends AppTest {
	/** The start screen, then the login screen it opens. */
	private LoginBaseActivity loginScreen() {
		InitActivity init = start(InitActivity.class, new Intent(app, InitActivity.class));
		// The cast on the next line depends on the activity InitActivity started being the login
		// screen, so the wait must end only after InitActivity has finished and queued that start.
		waitFor(init::isFinishing);
		return (LoginBaseActivity) next(init);
	}

	/**
	 * Sets both fields directly and clicks login. The sign-in chain runs asynchronously, so every
	 * caller has to wait for its result, such as a started activity, a dialog or a toast.
	 */
	private void typeAndLogin(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	private Activity waitForStart(Activity from) {
		// peekNextStartedActivity leaves the intent in the queue, so next can still take it.
		// Calling next before any start is queued would find nothing.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	private SharePreferenceUtil prefs() {
		// Builds a new wrapper over the same named preferences on each call, so every read sees
		// what the app last wrote there.
		return new SharePreferenceUtil(app, "MCSPreferences");
	}

	@Test
	public void startClearsTheSessionProbesTheApkAndOpensLogin() {
		// A stale key is stored before the start, so the empty AuthKey asserted afterwards shows
		// that the start screen cleared it.
		prefs().setStringValue("AuthKey", "an-old-key");
		assertNotNull(loginScreen());
		assertEquals("", prefs().getStringValue("AuthKey"));
		// The probe's GET of the APK answered 200, so the server address is kept.
		assertEquals("127.0.0.1:18080", prefs().getStringValue("ServerIP"));
	}

	@Test
	public void startOpensLoginEvenWhenTheProbeFails() {
		// With the first AppPackages row removed, the APK probe fails. ServerIP then stays empty,
		// yet the login screen still opens.
		backend.table("AppPackages").remove(0);
		assertNotNull(loginScreen());
		assertEquals("", prefs().getStringValue("ServerIP"));
	}

	@Test
	public void aProbeSlowerThanTwoTicksOpensLoginOnce() {
		// Reads the server's private GET handler map by reflection and replaces the APK route with
		// a handler that holds every probe for 3000 ms before answering.
		Map<String, Server.GetHandler> gets = ReflectionHelpers.getField(backend.server, "getHandlers");
		gets.put("/RMIF2/Update/YSLPMAPP.apk", path -> {
			Thread.sleep(3000);
			return null;
		});
		try {
			InitActivity init = start(InitActivity.class, new Intent(app, InitActivity.class));
			// After 4000 ms of idle time, both the path that gives up on the slow probe and the
			// late answer have run. Exactly one start may be queued, so a second read of the queue
			// must be null.
			idle(4000);
			assertNotNull(shadowOf(init).getNextStartedActivity());
			assertNull(shadowOf(init).getNextStartedActivity());
		} finally {
			// The handler is removed in finally, so the sleeping route never outlives this test,
			// even when an assertion fails.
			gets.remove("/RMIF2/Update/YSLPMAPP.apk");
		}
	}

	@Test
	public void registeredDeviceSignsInToTheMainTabs() {
		LoginBaseActivity login = loginScreen();
		((CheckBox) login.findViewById(R.id.cb_keepPwd)).setChecked(true);
		// The keep-password box is checked before signing in, so the login screen started later
		// comes filled in.
		typeAndLogin(login, "zhangli", "123456");
		Activity tabs = waitForStart(login);
		assertTrue(tabs instanceof MainTabActivity);
		// A successful chain shows no toast. Any message here would mean one of its steps reported
		// an error.
		assertNull(toast());
		// The session that the chain leaves: AuthKey, the current user and the download base.
		assertTrue(backend.sessions.containsKey(prefs().getStringValue("AuthKey")));
		assertEquals("爱婴坊人民路店", ((UserInfo) prefs().GetObjectValue("UserInfo")).getClientName());
		// The download base is the server address plus the attachment path, ending in GUID= so
		// that an attachment id can be appended to it.
		assertEquals("http://127.0.0.1:18080/RMIF2/Attachment/?GUID=", MCApplication.getInstance().DownLoadUrl);

		// "Keep password": the next login screen comes filled in.
		LoginBaseActivity again = start(LoginBaseActivity.class, new Intent(app, LoginBaseActivity.class));
		// The login screen is started directly, without InitActivity, and still shows the saved
		// name, password and checkbox state.
		assertEquals("zhangli", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.user_pwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_keepPwd)).isChecked());
	}

	@Test
	public void attachmentsDownloadByGuidFromTheBaseTheServerGave() throws Exception {
		typeAndLogin(loginScreen(), "zhangli", "123456");
		// DownLoadUrl is set during sign-in, and the download below is built from it, so the test
		// waits until it is non-empty.
		waitFor(() -> !MCApplication.getInstance().DownLoadUrl.isEmpty());
		String guid = "6f1c2a10-0000-4000-8000-000000000003";
		File dir = app.getExternalFilesDir("att");
		// A one-element array lets the anonymous callback record its result for the wait below to
		// read.
		String[] path = new String[1];
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir.getPath(), guid, new MODCallback() {
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				path[0] = errcode + " " + obj;
			}

			public void onDownloadSize(int size) {
			}
		});
		waitFor(() -> path[0] != null);
		File file = new File(dir, guid + ".jpg");
		// The file is named after the GUID with a .jpg suffix inside the given directory. The
		// callback reports SUCCESS followed by that path.
		assertEquals("SUCCESS " + file.getPath(), path[0]);
		// Re-encodes the file's bytes and compares them with the stored Base64 Data, so the
		// download must write the decoded bytes unchanged.
		assertEquals(backend.find("Attachments", "GUID", guid).get("Data").getAsString(),
				Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialogAndNotNowSignsIn() {
		// Raising CurrentVersion makes the server version newer than the app's. Leaving
		// MiniVersion as it is keeps the update optional, so the not-now button stays visible.
		backend.data.getAsJsonObject("AppVersion").addProperty("CurrentVersion", 2);
		backend.data.getAsJsonObject("AppVersion").addProperty("VersionName", "1.1");
		LoginBaseActivity login = loginScreen();
		typeAndLogin(login, "zhangli", "123456");
		// The update dialog is recognised by its bt_noupdate view, because another dialog, such as
		// a progress dialog, may be the latest one while the chain runs.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bt_noupdate) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("V1.1", ((TextView) update.findViewById(R.id.tv_Sversion)).getText().toString());
		assertEquals("发现新版本，是否下载更新？", ((TextView) update.findViewById(R.id.tv_upMessage)).getText().toString());
		assertEquals(View.VISIBLE, update.findViewById(R.id.bt_noupdate).getVisibility());
		// Declining the update lets the chain continue to the main tabs.
		update.findViewById(R.id.bt_noupdate).performClick();
		assertTrue(waitForStart(login) instanceof MainTabActivity);
	}

	@Test
	public void aVersionBelowTheMinimumMustUpdate() {
		backend.data.getAsJsonObject("AppVersion").addProperty("CurrentVersion", 2);
		// With MiniVersion also at 2, the update becomes compulsory: the message changes and
		// bt_noupdate is GONE, which leaves no way past the dialog.
		backend.data.getAsJsonObject("AppVersion").addProperty("MiniVersion", 2);
		typeAndLogin(loginScreen(), "zhangli", "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bt_noupdate) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("本版本为必须更新版本，请及时下载更新。",
				((TextView) update.findViewById(R.id.tv_upMessage)).getText().toString());
		assertEquals(View.GONE, update.findViewById(R.id.bt_noupdate).getVisibility());
	}

	@Test
	public void emptyOrWrongCredentialsDoNotSignIn() {
		LoginBaseActivity login = loginScreen();
		// An empty password stops after the key exchange, before LoginEx2.
		typeAndLogin(login, "zhangli", "");
		// CryptAESKey is set by the key exchange, so its appearance marks the point where the
		// chain checks the password. The 1000 ms of idle time gives any later request time to run.
		waitFor(() -> MCApplication.getInstance().CryptAESKey != null);
		idle(1000);
		assertTrue(backend.sessions.isEmpty());
		assertNull(toast());

		// The same screen is reused. This time the wrong password reaches the server, which
		// refuses it with the toast, and no session or start follows.
		typeAndLogin(login, "zhangli", "wrong");
		waitFor(() -> toast() != null);
		assertEquals("用户名或密码错误，登录失败 ", toast());
		assertTrue(backend.sessions.isEmpty());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void blockedOrRefusedDeviceShowsItsIdAndStops() {
		// Each of the two device ids leads to its own refusal, and the two dialogs are told apart
		// by their titles.
		setDevice("860000000000099");
		typeAndLogin(loginScreen(), "zhangli", "123456");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertDeviceDialog("您的手机未被授权使用！", "860000000000099");

		setDevice("860000000000098");
		typeAndLogin(loginScreen(), "zhangli", "123456");
		// The dialog from the 099 run stays the latest until the new one shows, so the wait
		// matches on the message containing 098.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("098"));
		assertDeviceDialog("当前用户不允许从该设备号登录！", "860000000000098");
		assertTrue(backend.sessions.isEmpty());
	}

	/**
	 * Both refusals share one message that contains the device id. Only the title differs between
	 * them.
	 */
	private void assertDeviceDialog(String title, String device) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals("请联系管理员将该串码（" + device + "）加入系统", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void newDeviceIsCheckedBySmsThenBound() {
		// This device is not yet in wangfang's Devices, so signing in asks for SMS verification,
		// with the phone number and real name filled in.
		String device = "860000000000002";
		setDevice(device);
		LoginBaseActivity login = loginScreen();
		typeAndLogin(login, "wangfang", "654321");
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.checksumET) != null);
		Dialog sms = ShadowDialog.getLatestDialog();
		assertEquals("13800000002", ((TextView) sms.findViewById(R.id.phoneNumET)).getText().toString());
		assertEquals("王芳", ((TextView) sms.findViewById(R.id.RealNameET)).getText().toString());

		// Without the SMS template the code is not sent: the error shows, and the progress closes.
		JsonObject template = backend.find("SmsTemplates", "Classify", "101");
		// The removed template row is kept in a variable and added back after the error, so the
		// second request finds it.
		backend.table("SmsTemplates").remove(template);
		sms.findViewById(R.id.getChecksumBtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无验证码模板", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The progress dialog must already be closed after the error. If it stayed open, it would
		// cover the SMS dialog.
		assertNull(shadowOf(login).getDialogById(InitBaseActivity.DIALOG_PROGRESS));
		// Dismisses the error before the retry, so the next latest alert dialog is a new one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		backend.table("SmsTemplates").add(template);

		sms.findViewById(R.id.getChecksumBtn).performClick();
		waitFor(() -> "短信已发送，请查收!".equals(toast()));
		// The outbox records each sent SMS as a number and a code. Index 0 is this send, because
		// the failed request sent nothing.
		String[] sent = backend.outbox.get(0);
		assertEquals("13800000002", sent[0]);

		// A wrong code is refused.
		((EditText) sms.findViewById(R.id.checksumET)).setText(sent[1].equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> "验证码校验失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The refused code must leave the user's record without this device.
		assertFalse(backend.find("Users", "UserName", "wangfang").toString().contains(device));

		// The right one binds the device and opens the main tabs.
		((EditText) sms.findViewById(R.id.checksumET)).setText(sent[1]);
		sms.findViewById(R.id.nextBtn).performClick();
		assertTrue(waitForStart(login) instanceof MainTabActivity);
		// Once the tabs open, the login screen finishes.
		assertTrue(login.isFinishing());
		assertTrue(backend.find("Users", "UserName", "wangfang").getAsJsonArray("Devices").toString().contains(device));
	}

	@Test
	public void loginMenuShowsTheVersionAndExits() {
		LoginBaseActivity login = loginScreen();
		// The Menu key opens the popup menu.
		login.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		// The menu is a PopupWindow rather than a dialog, so it is found through the application's
		// shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());

		// When no newer version exists, the dialog shows the server's V1.0 and offers to download
		// the package again.
		menu.getContentView().findViewById(R.id.ll_verSion).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_upMessage) != null);
		Dialog version = ShadowDialog.getLatestDialog();
		assertEquals("V1.0", ((TextView) version.findViewById(R.id.tv_Sversion)).getText().toString());
		assertEquals("暂无新版本发布,是否需要重新下载安装包更新APP？",
				((TextView) version.findViewById(R.id.tv_upMessage)).getText().toString());
		// bt_noupdate closes the dialog, so the menu can be opened a second time.
		version.findViewById(R.id.bt_noupdate).performClick();

		login.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		menu.getContentView().findViewById(R.id.ll_Exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认是否退出应用？", shadowOf(confirm).getMessage().toString());
		// Confirming the exit finishes the screen and kills the process, and ShadowProcess records
		// the kill for this pid.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(login.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

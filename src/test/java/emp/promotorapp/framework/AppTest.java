/*
 * Base for the app's Robolectric tests. Before each test it grants the phone-state permission,
 * sets a device id, mounts external storage and reports a connected Wi-Fi network, then patches
 * the activity thread and package manager so that activity groups can start pages. Subclasses call
 * login to put a session into MCApplication and the preferences, start and next to create
 * activities, and idle or waitFor to run the main looper in 20 ms steps while the app's own
 * threads wait on the Backend.
 */
package emp.promotorapp.framework;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import backend.Backend;
import backend.Crypto;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.encrypt.RSAProvider;

/**
 * The host's part for the app's tests: the back end stand-in, a Wi-Fi network, the phone's device id, the main
 * looper run while the app waits for its replies, and the session that the login chain leaves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** zhangli's registered phone (data.json). */
	public static final String DEVICE = "860000000000001";
	protected Backend backend;
	protected Context app;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		// The permission is granted so that the app may read the device id set on the next line.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setDevice(DEVICE);
		// The phone's SD card, where the app keeps its downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes any connectivity check the app does see a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		hostLocalActivities();
	}

	/**
	 * ActivityThread.startActivityNow, which LocalActivityManager uses for the pages of an ActivityGroup (the main
	 * tabs), needs the system context that a phone's ActivityThread has, and asks its package manager for the SDK
	 * sandbox's package name (a phone has none here). Robolectric gives neither: this gives both.
	 */
	private void hostLocalActivities() throws Exception {
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				ReflectionHelpers.getField(app, "mBase"));
		Object pm = app.getPackageManager();
		Object binder = ReflectionHelpers.getField(pm, "mPM");
		// @Before runs for every test against the same package manager, so a binder that is
		// already wrapped is left alone rather than wrapped in a second proxy.
		if (Proxy.isProxyClass(binder.getClass()) && Proxy.getInvocationHandler(binder) instanceof NoSdkSandbox)
			return;
		// IPackageManager is a hidden interface, so it is loaded by name.
		Class<?> type = Class.forName("android.content.pm.IPackageManager");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new NoSdkSandbox(binder)));
	}

	private static class NoSdkSandbox implements InvocationHandler {
		private final Object pm;

		NoSdkSandbox(Object pm) {
			this.pm = pm;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Only this call is answered, with null. Every other call is forwarded to the real
			// binder.
			if (method.getName().equals("getSdkSandboxPackageName"))
				return null;
			try {
				return method.invoke(pm, args);
			} catch (InvocationTargetException e) {
				// The cause is rethrown so that callers get the binder's own exception rather than
				// reflection's wrapper.
				throw e.getCause();
			}
		}
	}

	protected void setDevice(String deviceId) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** The session that the login chain leaves: key exchange, AuthKey and UserInfo in prefs. */
	protected Backend.Session login(String userName) throws Exception {
		MCApplication mc = MCApplication.getInstance();
		// Every login makes a new RSA key pair. Crypto encrypts its AES key and IV under the
		// public modulus and exponent, and the private key decrypts them into the app, so the app
		// and Crypto end up with the same AES key and IV.
		mc.rsakeys = RSAProvider.initKey();
		Crypto crypto = new Crypto();
		String[] keys = crypto.encryptedKeyAndIV(mc.rsakeys.Modulus, mc.rsakeys.Exponent);
		mc.CryptAESKey = RSAProvider.decryptByPrivateKey(RSAProvider.getPrivateKey(mc.rsakeys.RSAPrivateKey), keys[0]);
		mc.CryptAESIV = RSAProvider.decryptByPrivateKey(RSAProvider.getPrivateKey(mc.rsakeys.RSAPrivateKey), keys[1]);
		// The session is opened for the user's row and the fixed device id, and its auth key and
		// user info are then written to the preferences file and the static fields that the app
		// reads.
		Backend.Session s = backend.open(backend.find("Users", "UserName", userName), DEVICE, crypto);
		SharePreferenceUtil util = new SharePreferenceUtil(app, "MCSPreferences");
		util.setStringValue("AuthKey", s.authKey);
		util.setStringValue("UserName", userName);
		util.setObjectValue("UserInfo", new com.google.gson.Gson().fromJson(s.user.getAsJsonObject("UserInfo"),
				emp.promotorapp.framework.entity.UserInfo.class));
		util.setLongValue("LastActiveTime", System.currentTimeMillis());
		MCApplication.AuthKey = s.authKey;
		// What GetAttachmentDownloadURL leaves at sign-in: the stand-in's attachment path.
		mc.DownLoadUrl = String.format(app.getString(R.string.DownPath), mc.ServerIP);
		return s;
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume. The 300 ms idle afterwards
		// gives its first loads time to run.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle(300);
		return a;
	}

	/** Starts the activity that this one started last, as the system would. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when the activity started nothing since the last call.
		if (intent == null)
			return null;
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test rather than being skipped.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper and its clock for about ms while the app's threads talk to the back end. */
	protected void idle(long ms) {
		// Rounds up to whole 20 ms steps: idle(300) runs 15 steps and idle(10) runs one.
		for (long t = 0; t < ms; t += 20)
			step();
	}

	/** Runs the looper until the condition holds, failing after 20 s. */
	protected void waitFor(BooleanSupplier condition) {
		// 1000 steps of 20 ms make the 20 s limit. The condition is checked before each step, so
		// if it already holds, the looper does not run.
		for (int i = 0; i < 1000; i++) {
			if (condition.getAsBoolean())
				return;
			step();
		}
		throw new AssertionError("timed out");
	}

	private void step() {
		// The looper's clock moves on 20 ms, then the test thread sleeps 20 ms of real time so
		// that the app's background threads can finish and post their results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected String toast() {
		// The text of the latest toast, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}

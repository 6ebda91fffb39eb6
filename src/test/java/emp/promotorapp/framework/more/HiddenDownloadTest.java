/*
 * Checks the hidden download on the start screen. tapThrice opens InitActivity and clicks ll_down
 * three times, and the tests then wait for an install intent or for the retry dialog. retryDialogs
 * counts every retry dialog ever shown, so a repeat would be seen even after one is closed.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.google.gson.JsonElement;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.InitActivity;

/** The start screen's hidden download: a third quick tap on ll_down fetches the APK and asks to install it. */
public class HiddenDownloadTest extends AppTest {
	private InitActivity init;

	private void tapThrice() {
		init = start(InitActivity.class, new Intent(app, InitActivity.class));
		View down = init.findViewById(R.id.ll_down);
		for (int i = 0; i < 3; i++)
			down.performClick();
	}

	private long retryDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "下载中断".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	private Intent waitForInstall() {
		Intent[] install = new Intent[1];
		waitFor(() -> {
			// Every activity InitActivity started is drained and the last ACTION_VIEW intent is
			// kept, so other started screens do not hide the install.
			for (Intent i; (i = shadowOf(init).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					install[0] = i;
			return install[0] != null;
		});
		return install[0];
	}

	@Test
	public void aThirdQuickTapDownloadsTheApkAndAsksToInstall() throws Exception {
		tapThrice();
		Intent install = waitForInstall();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith(".apk") && apk.length() > 0);
	}

	@Test
	public void aFailedDownloadTriesBothAddressesThenOffersOneRetry() throws Exception {
		// With the first package removed, the download has nothing to fetch; the removed entry is
		// kept so it can be put back.
		JsonElement apk = backend.table("AppPackages").remove(0);
		tapThrice();
		waitFor(() -> retryDialogs() > 0);
		// After four more seconds there is still just one retry dialog, so trying both addresses
		// yields one offer, not one per address.
		idle(4000);
		assertEquals(1, retryDialogs());

		// The package is published meanwhile; 确定 tries both addresses again and downloads it.
		backend.table("AppPackages").add(apk);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForInstall();
	}
}

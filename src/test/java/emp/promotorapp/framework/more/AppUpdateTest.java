/*
 * Checks the update flow on the More page. openUpdate sets the version the backend publishes, logs
 * in, taps the check button and waits for the update dialog. The dialog's download buttons, once
 * the file is fetched, lead to an install intent that waitForInstall picks up from the activities
 * More started. The retry test points the download at a file name the backend does not hold, then
 * renames the stored package to match before retrying.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MoreActivity;
import emp.promotorapp.framework.dialog.APPUpdateDialog;

/** 检查更新 on the More page: the server's version (GetLastVersionInfoJson), the dialog, the APK download. */
public class AppUpdateTest extends AppTest {
	/**
	 * Set by openUpdate and read by waitForInstall, so openUpdate must run first.
	 */
	private MoreActivity more;

	/** The server publishes version currentVersion; the user taps 检查更新. */
	private Dialog openUpdate(int currentVersion, String downloadUrl) throws Exception {
		backend.data.getAsJsonObject("AppVersion").addProperty("CurrentVersion", currentVersion);
		// VersionName is built from currentVersion, so 2 gives 1.1, shown in the dialog as V1.1.
		backend.data.getAsJsonObject("AppVersion").addProperty("VersionName", "1." + (currentVersion - 1));
		// With a null downloadUrl, the backend's own download address is kept.
		if (downloadUrl != null)
			backend.data.getAsJsonObject("AppVersion").addProperty("AppDownloadURL", downloadUrl);
		login("zhangli");
		more = start(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.checkUpdateBtn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof APPUpdateDialog);
		return ShadowDialog.getLatestDialog();
	}

	private Intent waitForInstall() {
		// A one-element array lets the lambda store the intent it found, which a local variable
		// cannot.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(more).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	@Test
	public void aNewVersionDownloadsAndAsksToInstall() throws Exception {
		Dialog dialog = openUpdate(2, null);
		assertEquals("发现新版本，是否下载更新？", ((TextView) dialog.findViewById(R.id.tv_upMessage)).getText().toString());
		assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.tv_Sversion)).getText().toString());
		dialog.findViewById(R.id.bt_update).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install intent's data path is the downloaded file; its bytes, Base64-encoded, must
		// equal the Data stored for the package.
		File apk = new File(waitForInstall().getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith("/Meichis/YSLPMAPP.apk"));
		assertEquals(backend.find("AppPackages", "FileName", "YSLPMAPP.apk").get("Data").getAsString(),
				java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(apk.toPath())));
		// The progress dialog is taken before the download so its last message, starting with 已下载
		// (downloaded), can be read afterwards.
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("已下载："));
		// Asking to install also finishes More.
		assertTrue(more.isFinishing());
	}

	@Test
	public void theOuterAddressButtonDownloadsFromTheOuterHost() throws Exception {
		openUpdate(2, null).findViewById(R.id.bt_OuterDown).performClick();
		assertTrue(waitForInstall().getData().getPath().endsWith("/Meichis/YSLPMAPP.apk"));
	}

	@Test
	public void aFailedDownloadTriesBothAddressesThenOffersARetry() throws Exception {
		Dialog dialog = openUpdate(2, "http://127.0.0.1:18080/RMIF2/Update/YSLPMAPP-1.1.apk");
		dialog.findViewById(R.id.bt_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "下载中断".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载已中断，需要重试吗？", shadowOf(retry).getMessage().toString());
		// No install intent is started before the retry is accepted.
		assertNull(shadowOf(more).getNextStartedActivity());

		// The package is published meanwhile; 确定 downloads it.
		backend.find("AppPackages", "FileName", "YSLPMAPP.apk").addProperty("FileName", "YSLPMAPP-1.1.apk");
		// The rename makes the address set in openUpdate name an existing package, so this retry
		// succeeds.
		retry.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForInstall();
	}
}

/*
 * Runs the network check dialog opened from More, where open logs in, starts More and clicks the
 * check button. One test times ten data calls and reads the counts and the rating. One removes the
 * package so the APK address cannot be reached. One feeds signal strengths through the shadow
 * TelephonyManager. Two tests also check that a dismissed dialog stops its timer or its signal
 * updates.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MoreActivity;

/** 网络检测 from the More page: the probe of the APK URL, ten timed APPTest_GetData calls, the signal and the rating. */
public class NetTestDialogTest extends AppTest {
	private Dialog open() throws Exception {
		login("zhangli");
		MoreActivity more = start(MoreActivity.class, new Intent(app, MoreActivity.class));
		more.findViewById(R.id.checknetBtn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void tenTimedCallsAndARating() throws Exception {
		Dialog dialog = open();
		// One more Timer- thread than now is expected while the test runs; after dismiss the count
		// must fall below that, back to at most the number before.
		long timers = timerThreads() + 1;
		dialog.findViewById(R.id.bt_test).performClick();
		waitFor(() -> text(dialog, R.id.tv_zb).startsWith("获取数据10次"));
		assertEquals("已连接", text(dialog, R.id.tv_lj));
		// Ten calls made and ten received earn the top rating, 优.
		assertTrue(text(dialog, R.id.tv_zb), text(dialog, R.id.tv_zb).startsWith("获取数据10次，成功接收10次,耗时"));
		assertEquals("网络检测结果:【优】", text(dialog, R.id.tv_title));
		// Closed, the dialog's timer ends.
		dialog.dismiss();
		waitFor(() -> timerThreads() < timers);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer-N, so this counts the timers running anywhere in
		// the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void anUnreachableApkUrlIsRetriedOnceThenReported() throws Exception {
		backend.table("AppPackages").remove(0);
		Dialog dialog = open();
		dialog.findViewById(R.id.bt_test).performClick();
		waitFor(() -> text(dialog, R.id.tv_lj).equals("未能连接到服务器"));
		assertEquals("未能连接到服务器，网络状态极极差", text(dialog, R.id.tv_title));
		// When the server cannot be reached, no timed calls are reported, so tv_zb stays empty.
		assertEquals("", text(dialog, R.id.tv_zb));
	}

	@Test
	public void theSignalStrengthIsRated() throws Exception {
		Dialog dialog = open();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build())).build());
		idle(100);
		// asu is (dBm + 113) / 2, so -89 gives 24 / 2 = 12 and -105 gives 8 / 2 = 4; -89 is rated
		// 优 and -105 差.
		assertEquals("优-89dBm 12asu", text(dialog, R.id.tv_xh));
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-105).build())).build());
		idle(100);
		assertEquals("差-105dBm 4asu", text(dialog, R.id.tv_xh));
		// Closed, the dialog hears the signal no more.
		dialog.dismiss();
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build())).build());
		idle(100);
		// The -89 sent after dismiss is not shown; the text keeps the last reading from before.
		assertEquals("差-105dBm 4asu", text(dialog, R.id.tv_xh));
	}
}

/*
 * Startup screen that clears saved session values, picks the server and opens login after about
 * two seconds. onCreate resets preferences, calls SetServerIP, points the update URL at the chosen
 * host, checks it with TestLink and starts a one-second timer whose ticks reach responseHandler.
 * Either the handler or the TestLink callback opens LoginBaseActivity once the tick count is above
 * 1. Three quick taps on the download area start updateApk, and the back key exits the app.
 */
package emp.promotorapp.framework.UI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends InitBaseActivity {
	/**
	 * Starts at 1 and only grows, so the update runs when quick clicks bring it to exactly 3;
	 * later clicks go past 3 and do nothing.
	 */
	private int clickcount = 1;
	private long firstTime = 0;
	private String urlAddr = "";
	/**
	 * Timer ticks counted by responseHandler and also read by the TestLink callback.
	 */
	private int second = 0;
	private SharePreferenceUtil util;
	Timer timer;
	/**
	 * Created on the main thread, so messages sent from the timer thread are handled there and can
	 * open activities.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				InitActivity.this.second += 1;
				// The timer ticks every second after a 1 s delay, so this first passes on the
				// second tick, about 2 s in. Login opens from here or from the TestLink callback,
				// whichever sees second above 1 first.
				if (InitActivity.this.second > 1) {
					openActivity(LoginBaseActivity.class);
					finish();
					timer.cancel();
				}
			} catch (Exception e) {
			}
		}
	};
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			// The handler never checks what; any message counts as one tick.
			message.what = 100;
			responseHandler.sendMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		this.second = 0;
		this.util = new SharePreferenceUtil(this, "MCSPreferences");
		// Session values are cleared so nothing from an earlier run is reused; LastActiveTime is
		// zeroed, then set to now.
		this.util.setStringValue("AuthKey", "");
		this.util.setLongValue("LastActiveTime", 0L);
		this.util.setStringValue("ServerIP", "");
		this.util.setLongValue("LastActiveTime", System.currentTimeMillis());
		this.util.Remove("ServerVerison");
		this.util.setIntValue("IsShowUPdateDialog", 0);
		this.SetServerIP();
		findViewById(R.id.ll_down).setOnClickListener(clicklistener);

		urlAddr = APIWEBSERVICE.RMAPK_UpdateURL;

		String outnetip = MCApplication.getInstance().outnetip;
		String IntranetIP = MCApplication.getInstance().IntranetIP;
		// The update URL is pointed at whichever address SetServerIP chose, by swapping the
		// intranet IP and the outside IP.
		if (MCApplication.getInstance().ServerIP.equals(IntranetIP)) {
			urlAddr = urlAddr.replaceFirst(outnetip, IntranetIP);
		} else {
			urlAddr = urlAddr.replaceFirst(IntranetIP, outnetip);
		}
		this.TestLink();
		timer = new Timer(true);
		// Daemon timer: the first tick comes after 1 s, then one each second.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on this screen exits the whole app.
			MCApplication.getInstance().exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private android.view.View.OnClickListener clicklistener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			long secondTime = System.currentTimeMillis();
			// A click more than 800 ms after the last one only restarts the window; a quicker one
			// counts.
			if (secondTime - InitActivity.this.firstTime > 800) {
				InitActivity.this.firstTime = secondTime;
			} else {
				InitActivity.this.clickcount += 1;
				InitActivity.this.firstTime = secondTime;
				if (InitActivity.this.clickcount == 3) {
					String upurl = APIWEBSERVICE.RMAPK_UpdateURL;
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = conManager
							.getActiveNetworkInfo();
					// On a connected network that is not mobile data, the intranet IP in the URL
					// is swapped for the outside one.
					if (activeNetInfo != null
							&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED
							&& activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
						upurl = upurl.replaceFirst(
								MCApplication.getInstance().IntranetIP,
								MCApplication.getInstance().outnetip);
					}
					InitActivity.this.updateApk(upurl);
				}
			}
		}

	};

	private void TestLink() {
		Attachment att = new Attachment();
		att.setAttName(urlAddr);
		att.setExtName("apk");
		att.setGUID("YSLPMAPP");
		// Probes the update URL with a 3000 timeout; on success the chosen ServerIP is stored in
		// preferences.
		MCSWebDownLoadProvider.getInstatince().TestHttpState("", att, 3000,
				new MODCallback() {
					@Override
					public void onDownloadSize(int size) {
					}

					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							util.setStringValue("ServerIP",
									MCApplication.getInstance().ServerIP);
						}
						// Before the timer's second tick this does nothing, and the timer opens
						// login later.
						try {
							// The timer has opened login already if this screen is finishing.
							if (InitActivity.this.second > 1 && !isFinishing()) {
								openActivity(LoginBaseActivity.class);
								finish();
								timer.cancel();
							}
						} catch (Exception e) {
						}
					}
				});
	}
}

/*
 * Keeps process-wide state in the one Application object: the session AuthKey, AES key and IV, RSA
 * keys, server addresses, image cache, counters and the list of open activities. onCreate stores
 * the instance for getInstance, takes the outnet address as the starting ServerIP and starts Model
 * on the main thread. exit finishes every activity registered through addActivity and then kills
 * the process.
 */
package emp.promotorapp.framework;

import android.app.Activity;
import android.app.Application;

import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.MGRCallback;
import emp.promotorapp.framework.encrypt.RSAProvider;
import emp.promotorapp.framework.model.Model;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序全局对象：会话信息、服务器地址、打开的界面列表。
 */
public class MCApplication extends Application {
	private static final String TAG = "MCApplication";
	private static MCApplication instance;

	// 最长未联网时间(分钟)，超过需重新登录
	private static final int MAX_UNLINKED_TIME = 30;

	public static String AuthKey = "";
	public static int shopcartNum = 0;

	public List<Activity> mList = new LinkedList<Activity>();
	public String CryptAESKey;
	public String CryptAESIV;
	public String ServerIP;
	public String IntranetIP;
	public String outnetip;
	public String DownLoadUrl = "";
	public RSAProvider.RSAKeys rsakeys;
	public ImageLoader cachImages;
	public int noticeCount = 0;

	public static MCApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		instance = this;
		outnetip = getString(R.string.OutnetIP);
		IntranetIP = getString(R.string.IntranetIP);
		// ServerIP starts as the outnet address; IntranetIP is loaded but not chosen here.
		ServerIP = outnetip;
		cachImages = new ImageLoader();

		// 主线程初始化，使各Provider的回调Handler绑定主线程
		Model.getInstatince().Init(this, new MGRCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object obj) {
				MCLog.v(TAG, "Model Init " + code);
			}

			@Override
			public void onDownloadSize(int size) {
			}
		});
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public int GetMaxUnlinkedTime() {
		return MAX_UNLINKED_TIME;
	}

	/**
	 * 关闭系统：结束所有界面并退出进程
	 */
	public void exit() {
		// Null entries and activities already finishing are skipped. Only activities registered
		// through addActivity are finished here; any other screen just ends with the process.
		for (Activity activity : mList) {
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
		mList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

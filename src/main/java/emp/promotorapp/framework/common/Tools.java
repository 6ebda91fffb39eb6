/*
 * Static helpers that keep no state of their own and are used from many screens. They cover object
 * serialization to Base64, file-extension checks, dialogs, sampled bitmap decoding, device and
 * network queries, character checks and a file log. SetServerIP, ShowFinishMessage and
 * saveInfo2File all work through the MCApplication singleton. getNetType relies on getNetMode, and
 * getNetTypeName relies on getISP.
 */
package emp.promotorapp.framework.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

import emp.promotorapp.framework.MCApplication;

/**
 * 通用工具
 */
public class Tools {

	/**
	 * 将对象序列化为Base64字符串，失败返回null
	 */
	public static String Base64Object(Object obj) {
		// The stream is closed before the bytes are read so that buffered object data reaches bos.
		// A non-Serializable object throws NotSerializableException, an IOException, and gives
		// null.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将Base64字符串反序列化为对象；为空或不能解析时返回null
	 */
	public static Object DeBase64Object(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			// Bad Base64 throws IllegalArgumentException and an unknown class throws
			// ClassNotFoundException. The broad catch turns all of these into null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	public static DisplayMetrics GetMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 是否可播放的视频文件扩展名
	 */
	public static boolean IsSupportVideos(String ext) {
		// The match ignores case and expects the extension without a dot: "MP4" matches but ".mp4"
		// does not, and null gives false.
		for (String s : new String[] { "mp4", "3gp", "m4v", "mkv", "webm" }) {
			if (s.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	/**
	 * 是否图片扩展名
	 */
	public static boolean isPicture(String ext) {
		// Same rules as IsSupportVideos: the extension has no dot, case is ignored, and null gives
		// false.
		for (String s : new String[] { "jpg", "jpeg", "png", "gif", "bmp" }) {
			if (s.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	/**
	 * 切换服务器地址：非移动网络只能访问外网地址；移动网络下在内网和外网地址之间切换
	 */
	public static void SetServerIP(Context context) {
		// Any active non-mobile network always gets outnetip. On mobile, or with no active
		// network, the address toggles: IntranetIP becomes outnetip, and anything else becomes
		// IntranetIP.
		MCApplication app = MCApplication.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() != ConnectivityManager.TYPE_MOBILE) {
			app.ServerIP = app.outnetip;
		} else if (app.IntranetIP.equals(app.ServerIP)) {
			app.ServerIP = app.outnetip;
		} else {
			app.ServerIP = app.IntranetIP;
		}
	}

	public static void ShowmessageDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void ShowmessageDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 提示后关闭当前界面
	 */
	public static void ShowBackmessageDialog(final Activity activity, String msg) {
		// The dialog cannot be cancelled, so 确定 is the only way out, and it finishes the activity.
		new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * 确认后退出应用
	 */
	public static void ShowFinishMessage(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MCApplication.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 按需要的宽高计算缩放比例（2的幂）
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must already hold outWidth and outHeight from a bounds-only decode. For example,
		// 3000×2000 asked for 800×600: a sample of 2 gives 1500×1000, which fits, and 4 gives
		// 750×500, which is too small, so the result is 2.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap decodeDrawable(Resources res, int resId, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	public static Bitmap decodeFile(File file, int sample) {
		return decodeFile(file.getAbsolutePath(), sample);
	}

	public static Bitmap decodeFile(String path, int sample) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 缩小读入图片，使其适合width×height的区域（缩放比例至少为sample）
	 */
	public static Bitmap decodeFile(File file, int sample, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		// The larger value wins, so sample acts as a floor. Sample 1 with a computed 4 decodes at
		// a quarter of the width and height.
		opts.inSampleSize = Math.max(sample, calculateInSampleSize(opts, width, height));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * 设备号（IMEI）；取不到时用ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw SecurityException without permission. That is caught, and the
			// empty id falls back to ANDROID_ID.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * 运营商代码（MCC+MNC），如46000；无SIM卡时返回0
	 */
	public static int getISP(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getSimOperator();
		// A missing or non-numeric operator string returns 0, so parseInt only ever sees digits.
		if (TextUtils.isEmpty(op) || !TextUtils.isDigitsOnly(op)) {
			return 0;
		}
		return Integer.parseInt(op);
	}

	/**
	 * 本机IPv4地址，没有时返回空字符串
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order and skips IPv6 ones.
			// A SocketException leaves the empty-string result.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}

	/**
	 * 运营商名称
	 */
	public static String getNetTypeName(Context context) {
		// A few listed operator codes map to fixed names. A 0 from getISP (no SIM) or any other
		// code falls back to the operator name reported by the network.
		switch (getISP(context)) {
		case 46000:
		case 46002:
		case 46007:
			return "中国移动";
		case 46001:
		case 46006:
			return "中国联通";
		case 46003:
		case 46005:
		case 46011:
			return "中国电信";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * 移动网络制式，如GPRS、CDMA、LTE
	 */
	public static String getNetMode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type;
		try {
			// getNetworkType can throw SecurityException, and that case is reported as UNKNOWN.
			type = tm.getNetworkType();
		} catch (SecurityException e) {
			return "UNKNOWN";
		}
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: return "CDMA - EvDo rev. 0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A: return "CDMA - EvDo rev. A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "CDMA - EvDo rev. B";
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "CDMA - 1xRTT";
		case TelephonyManager.NETWORK_TYPE_EHRPD: return "CDMA - eHRPD";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_IDEN: return "iDEN";
		case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD-SCDMA";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_NR: return "NR";
		default: return "UNKNOWN";
		}
	}

	/**
	 * 当前网络类型：WIFI，或移动网络制式；无网络时为空字符串
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Non-mobile networks report the platform type name, such as WIFI; mobile networks report
		// the radio name from getNetMode.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? getNetMode(context) : info.getTypeName();
	}

	public static String getTime() {
		// A new formatter is built on every call, in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean isChineseCharacter(String str) {
		// find() succeeds on any single character in the range 4E00 to 9FA5, so mixed text also
		// counts.
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 是否含有特殊字符（标点符号）
	 */
	public static boolean isSpecialCharacter(String str) {
		// The set holds ASCII and full-width punctuation. Letters, digits, spaces, '-', '_', the
		// ASCII double quote and backslash do not match.
		return Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]").matcher(str).find();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isGPSOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 在日志文件末尾追加一行带时间的信息
	 */
	public static synchronized void saveInfo2File(String info) {
		// The method is synchronized on Tools, so appends from several threads run one at a time
		// here.
		MCApplication app = MCApplication.getInstance();
		// Falls back to internal app storage when external storage is unavailable.
		File dir = app.getExternalFilesDir(null);
		if (dir == null) {
			dir = app.getFilesDir();
		}
		try {
			// Append mode adds to MCLog.txt instead of overwriting it. A write failure is only
			// printed.
			FileWriter writer = new FileWriter(new File(dir, "MCLog.txt"), true);
			writer.write(getTime() + " " + info + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

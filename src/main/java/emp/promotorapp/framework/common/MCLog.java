/*
 * Passes verbose and error messages unchanged to Android's Log under the given tag.
 */
package emp.promotorapp.framework.common;

import android.util.Log;

/**
 * 日志输出
 */
public class MCLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

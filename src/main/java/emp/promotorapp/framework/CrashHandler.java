/*
 * Records each uncaught exception as its thread name plus full stack trace through
 * Tools.saveInfo2File, then hands it to the handler that was the default before init. The
 * platform's usual crash handling therefore still runs after the log is written. init must run
 * once before any crash is recorded.
 */
package emp.promotorapp.framework;

import android.content.Context;

import emp.promotorapp.framework.common.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理器：记录未捕获的异常后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a second install keeps mDefaultHandler from pointing at this object, which
		// would make uncaughtException call itself with no end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Tools.saveInfo2File("crash in thread " + thread.getName() + ": " + sw);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}

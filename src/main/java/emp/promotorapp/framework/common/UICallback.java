/*
 * Callback for a finished operation's result code and object, plus download progress.
 */
package emp.promotorapp.framework.common;

/**
 * 界面回调：返回结果代码和结果对象，下载时报告已下载大小。
 */
public interface UICallback extends MGRCallback {

	public void execute(DONERESULT.ERRORCODE code, Object obj);

	public void onDownloadSize(int size);
}

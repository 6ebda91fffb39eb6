/*
 * Single-method callback that is handed a download size as an int.
 */
package emp.promotorapp.framework.common;

public interface MGRDownCallback {
	/**
	 * 
	 * @param downloadsize
	 *            下载大小
	 */
	public void onDownloadSize(int downloadsize);
}

package emp.promotorapp.framework.common;

/**
 * Reports a result code with an accompanying object, plus download progress in bytes.
 */
public interface MGRCallback {
	/**
	 * Returns a status message when the callback occurs
	 * 
	 * @param thisErrorCode
	 * @param data
	 */
	public void execute(DONERESULT.ERRORCODE thisErrorCode, Object data);

	/**
	 * 
	 * @param downloadsize
	 *            下载大小
	 */
	public void onDownloadSize(int downloadsize);
}

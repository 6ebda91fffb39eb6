package emp.promotorapp.framework.common;

/**
 * Same shape as MGRCallback. ImageTool passes it to the download provider.
 */
public interface MODCallback {
	/**
	 * Returns a status message when the callback occurs
	 * 
	 * @param thisErrorCode
	 * @param data
	 */ 
	public void execute(DONERESULT.ERRORCODE thisErrorCode, Object data) ;  
 
	/**
	 * 
	 * @param downloadsize
	 *            下载大小
	 */
	public void onDownloadSize(int downloadsize);
}

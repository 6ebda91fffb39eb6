package emp.promotorapp.framework.common;

/*
 * download the File´Callback,Provide Callback when download
 */
public interface DownProgressCallback {
	/**
	 * get the Size of bytes that down  
	 * @param downloadsize
	 */
	public void onDownloadSize(int downloadsize);
}

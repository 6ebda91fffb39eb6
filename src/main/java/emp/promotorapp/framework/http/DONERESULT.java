/*
 * Status codes an operation can report, as the nested ERRORCODE enum.
 */
package emp.promotorapp.framework.http;

public class DONERESULT {
	 public enum ERRORCODE {
		 SUCCESS,				///请求成功
		 FAILED,				///请求失败
		 
		 FAILED_WEBSERVICE_INITIALIZED, ///初始化失败
		 
		 FAILED_UPDATEAPP, ///请求更新
	 }
}

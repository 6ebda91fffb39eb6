/*
 * Runs one SOAP request per thread. sendHttpRequest records the callback, request type and delay,
 * then starts the thread. Its run method builds the call from the callback's RemoteProcessCall,
 * sends it with ksoap2 and hands the response body back. Every outcome goes to the same IJson
 * object on this worker thread: onParseResponse with the body, or onHttpError with a label chosen
 * by exception type. Thread.start may run only once, so each instance serves a single request, and
 * a second sendHttpRequest throws IllegalThreadStateException.
 */
package emp.promotorapp.framework.http;

import android.os.Looper;

import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.model.provider.MyAndroidHttpTransport;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpThread extends Thread  {
	private static final String TAG = "HttpThread";
	IJson mJson  = null;
	private int mType = 0;
	
	/**
	 * Returns the type last passed to sendHttpRequest, or 0 before any request.
	 */
	public int getType(){
		return mType;
	}
	
	private long sleepTime = 0;

	/**
	 * 发起Json请求
	 * 
	 * @param json  请求回调
	 * @param type  请求标识
	 * @param sleeptime  请求前等待的毫秒数
	 */
	public void sendHttpRequest(IJson json, int type,long sleeptime) {
		sleepTime = sleeptime;
		mJson = json;
		mType = type;
		start();
	}

	@Override
	public void run() {
		// Gives this worker thread a Looper, so callback code that needs one on the current
		// thread, such as creating a Handler, can run here.
		Looper.prepare();
		/** post请求 */
		if (mJson != null) {
			postJson();
		}
	}

	/**
	 * 发送post数据
	 */
	private void postJson()
	 {
		  if(mJson!=null)
		  {
          try {
        	  // The delay happens inside the try, so an interrupt during the sleep is reported as
        	  // an InterruptedException error.
        	  if(sleepTime>0){
        	  Thread.sleep(sleepTime);
        	  sleepTime = 0;
        	  }
        	  // This is a process-wide system property, so it turns off persistent HTTP
        	  // connections for the whole app, not only this call.
        	  System.setProperty("http.keepAlive", "false");
        	  int timeout = 10000 ;
        		   RemoteProcessCall rc = mJson
							.getRequestContent(mType);
					// A null here is caught by the catch below, matches none of the listed types,
					// and reaches the callback as the 未知错误 error.
					if (rc == null) {
						throw new NullPointerException(
								"request remoteProcessCall null");
					}

					SoapObject soapobject = new SoapObject(
							"http://mmp.vendor.example/DataInterface/", rc.Method);
					MCLog.v(HttpThread.TAG, "request addr:" + rc.REMOTE + ":"
							+ rc.Method);

					if (rc.Params != null && !rc.Params.isEmpty()) {
						Iterator<Map.Entry<String, Object>> itr = rc.Params
								.entrySet().iterator();
						Map.Entry<String, Object> entry;
						while (itr.hasNext()) {
							entry = itr.next();
							MCLog.v(HttpThread.TAG,
									"request param:" + entry.getKey()
											+ ":" + entry.getValue());
							// Parameters become SOAP properties in the map's iteration order, so a
							// LinkedHashMap keeps the caller's order.
							soapobject.addProperty(entry.getKey(),
									entry.getValue());
						}
					}

					MyAndroidHttpTransport ht = new MyAndroidHttpTransport(
							rc.REMOTE,timeout);
					ht.debug = true;

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = soapobject;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(soapobject);
					envelope.encodingStyle = "UTF-8";

					ht.call("http://mmp.vendor.example/DataInterface/" + rc.Method,
							envelope);

					// bodyIn may be null, and that null is passed unchanged to onParseResponse.
					SoapObject sobj = (SoapObject) envelope.bodyIn;
					if (null != sobj)
						MCLog.v(HttpThread.TAG, sobj.toString());
					else
						MCLog.v(HttpThread.TAG, "envelope.getResponse() is null ");

					mJson.onParseResponse(mType, sobj);

			} catch (Exception e) {
				e.printStackTrace();
				handleException(e, mType);
			}
		  }
     }

	private void handleException(Exception ex, int type) {
		if (mJson != null) {
			// ksoap2's SoapFault extends IOException, so this check must stay ahead of the
			// IOException branch or faults would be labelled IOException.
			if (ex instanceof SoapFault) {
				mJson.onHttpError("soap fault!", type);
			} else if (ex instanceof InterruptedException) {
				mJson.onHttpError("InterruptedException", type);
			} else if (ex instanceof IOException) {
				mJson.onHttpError("IOException", type);
			} else if (ex instanceof XmlPullParserException) {
				mJson.onHttpError("XmlPullParserException", type);
			} else {
				mJson.onHttpError("未知错误",type);
			}
		}
	}

}

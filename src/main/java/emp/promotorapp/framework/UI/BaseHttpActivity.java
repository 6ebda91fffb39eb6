/*
 * Adds the web-service request and reply cycle to BaseActivity. getRequestContent turns a type
 * code into a RemoteProcessCall (endpoint, method and parameters), and sendRequest passes an
 * IJson, the type and a timeout to a new HttpThread. Replies come back through the overridden
 * onParseResponse and onHttpError, which post Messages carrying the type in arg1 to
 * responseHandler, so parseResponse runs on the thread that created the activity. parseResponse
 * handles the AES key handshake and the version check, and returns false for replies it leaves to
 * subclasses. Each accepted reply refreshes LastActiveTime, which BaseActivity's idle checks read.
 */
package emp.promotorapp.framework.UI;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.dialog.APPUpdateDialog;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.encrypt.RSAProvider;
import emp.promotorapp.framework.entity.AppVersion;
import emp.promotorapp.framework.http.HttpThread;
import emp.promotorapp.framework.http.IJson;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class BaseHttpActivity extends BaseActivity implements IJson{

	
	
        /*===================APIWEBSERVICE=============================*/
		
		public static final int ApplyAESEncryptKey=-4;
		// 服务器同步时间
		public static final int TYPE_GetServerSyncTimeStr = -3;
	    
	    public static final int TYPE_GETLASTVERSIONINFOJSON = -112;

	/**
	 * Each request gets its own HttpThread.
	 */
	public void sendRequest(IJson json, int type,int timeout) {
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type,timeout);
	}

	/**
	 * Returns true when the reply has been fully dealt with here and false when a subclass should
	 * go on to handle it.
	 */
	public boolean parseResponse(int type, Object response) {

		boolean isHandler;
		try {
			if (response == null) 
			{
	            removeDialog(DIALOG_PROGRESS);
	            showShortToast("与服务器通信失败");
	                return true;
            }
			SoapObject soapObject =(SoapObject)response;
			// The AES-decrypted text is used only to detect an empty reply; every branch below
			// reads the raw property.
			String Aesvalue =new AESProvider().decrypt(soapObject.getProperty(0).toString());

			if(Aesvalue!=null&&(Aesvalue.equals("[]")||Aesvalue.equals("null")||Aesvalue.equals("anyType{}")||TextUtils.isEmpty(Aesvalue)))
			{
				removeDialog(DIALOG_PROGRESS);
				showShortToast("未能查询到数据");
				return true;
			}
			else
			{
				int errcode=0;
				try {//判断session过期
				 String resvolue =soapObject.getProperty(0).toString();
				 if(resvolue.equals("[]")||resvolue.equals("null")||resvolue.equals("anyType{}"))
 				{
					 showShortToast("未能查询到数据");
					 return true;
 				}
				 // A raw -1002 or -100 means the session has expired: the AES key is cleared, so
				 // onStart also redirects later screens, and login opens.
				 if(resvolue.equals("-1002")||resvolue.equals("-100"))
				 {
					 MCApplication.getInstance().CryptAESKey=null;
					 showShortToast("与服务器通信失败,请重新登录");
					 openActivity(LoginBaseActivity.class);
					 return true;
				 }
				}
				catch(Exception er){}

				switch (errcode) {
				case 0:
					{
					// Refreshing this time keeps checkAppState's ten-minute test and
					// UnConnectInternet's idle test from firing while replies keep arriving.
					util.setLongValue("LastActiveTime",System.currentTimeMillis());
					switch (type) {
					case ApplyAESEncryptKey:
	                    {
	                       // A non-numeric reply throws here and ends in the outer catch with the
	                       // "no data" toast.
	                       int result= Integer.valueOf(soapObject.getProperty(0).toString());
	                     
	                       switch (result) 
	  		 				{
	                    	case -100:
	                            {
	                    		showShortToast("与服务器通信失败！");
	                            return true;
	                            }
	                    	case -1003:
	                    		// The device ID is shown so the user can give it to an
	                    		// administrator.
	                    		Tools.ShowmessageDialog(this,"请联系管理员将该串码（"+tm.getDeviceId()+"）加入系统","您的手机未被授权使用！");
	                    		return true;
	                    	case -1004:
	                    		Tools.ShowmessageDialog(this,"请联系管理员将该串码（"+tm.getDeviceId()+"）加入系统","当前用户不允许从该设备号登录！");
	                    		return true;
	 		 				case  0:
	 		 				{
	                        try 
	                        {
	                        	
	                        	// On code 0, properties 1 and 2 hold the AES key and IV encrypted
	                        	// with this activity's RSA public key. Decrypting them sets the
	                        	// values that checkAppState and onStart test, and isHandler stays
	                        	// false so the subclass carries on.
	                        	PrivateKey privatekey = RSAProvider.getPrivateKey(rsakeys.RSAPrivateKey);
	                        	MCApplication.getInstance().CryptAESKey = RSAProvider.decryptByPrivateKey(privatekey,soapObject.getProperty(1).toString()); 
	 		                    MCApplication.getInstance().CryptAESIV = RSAProvider.decryptByPrivateKey(privatekey,soapObject.getProperty(2).toString());	                            
	                            isHandler=false;
	                          } 
	                          catch (Exception er) 
	                          {
	                          er.printStackTrace();
	                          showShortToast("与服务器通信失败！");
	                          return true;
	                          }
	                        break;
	 		 				}
	 		 				default:
	 		 					return true;
	                        }
	                              
	                        break;
	 		 			}
					case TYPE_GETLASTVERSIONINFOJSON: {
	                             removeDialog(DIALOG_PROGRESS);
	                           AppVersion appversion;
	                           Gson gson = new Gson();
	                           Type gtype = new TypeToken<AppVersion>() {}.getType();
	                           // The version JSON is read from the raw property, not the
	                           // AES-decrypted one. The version and the current ServerIP are saved
	                           // before the update dialog opens.
	                           appversion = gson.fromJson(soapObject.getProperty(0).toString(),gtype);
	                           
	                           if(appversion!=null)
	                           {
	                     	      util.setObjectValue("ServerVerison", appversion);
	                    	      util.setStringValue("ServerIP", MCApplication.getInstance().ServerIP);
	                    	         //更新弹窗
	                    	         APPUpdateDialog updateDialog = new APPUpdateDialog(this);
	                                 updateDialog.show();
	                           }
	                           isHandler = true;									 					 					
	                           break; 
	                         }
	                    

	                    
	 				default:
	 				{isHandler=false;
	 				break;}

			      }
				}
					break;
				case -100: {
					showError("错误", "信息获取失败");
					isHandler = true;
				}
					break;
				default: {
					showError("错误", "未知错误");
					isHandler = true;
				}
					break;
				}

			}
		} catch (Exception e) {
            // Any exception while parsing ends the progress dialog and counts as handled.
            removeDialog(DIALOG_PROGRESS);
			showShortToast("未能获取到数据");
			isHandler = true;
		}
		return isHandler;
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = null;
		Map<String, Object> params;
		// An unknown type returns null.
		switch (type) {
		case TYPE_GETLASTVERSIONINFOJSON: {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_APPUPDATESERVICE;
			remoteProcessCall.Method = "GetLastVersionInfoJson";
			params = new HashMap<String, Object>();
			params.put("AppCode", "YSLRMAPP");
			remoteProcessCall.Params = params;
			break;
		}
		
		case ApplyAESEncryptKey: {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
			remoteProcessCall.Method = "ApplyAESEncryptKey";
			params = new HashMap<String, Object>();
			// Sends the device ID and the RSA modulus and exponent, so the server can encrypt the
			// key and IV in its reply.
			params.put("DeviceCode", tm.getDeviceId());
			params.put("Modulus", rsakeys.Modulus);							
			params.put("Exponent", rsakeys.Exponent);

			remoteProcessCall.Params = params;
			break;
		} 
		case TYPE_GetServerSyncTimeStr : {

			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
			remoteProcessCall.Method = "GetServerSyncTimeStr";
			params = new HashMap<String, Object>();
			remoteProcessCall.Params = params;
			break;
		}

		}

		return remoteProcessCall;
	}

	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			int what = msg.what;

			// Replies that arrive after the activity has started finishing are dropped.
			if (isFinishing()) {
				return;
			}

			switch (what) {
			case RESPONSE_NEW_INTERFACE: {
				try {
					SoapObject soapObject = (SoapObject) msg.obj;
					if(soapObject.getProperty(0).toString().equals("-101"))
					{
						removeDialog(DIALOG_PROGRESS);
						Tools.ShowmessageDialog(BaseHttpActivity.this, "仓库为盘库状态，不可进行当前操作！");
						return;
					}
				
				} catch (Exception er) {}
				// 解析返回参数
				if (parseResponse(msg.arg1, msg.obj)){}
			}
				break;
			case RESPONSE_Error: {
				// 无数据返回
				{
				// A null response makes parseResponse show the communication-failure toast.
				parseResponse(msg.arg1, null);
				}
			}
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onParseResponse(int type, SoapObject response) {
		android.os.Message msg = Message.obtain(
				responseHandler, RESPONSE_NEW_INTERFACE, type, 0, response);
		responseHandler.sendMessage(msg);
	}

	@Override
	public void onHttpError(String error) {
	    try {
		// removeDialog is called directly, but the toast is posted to the UI thread; any exception
		// is ignored.
		removeDialog(DIALOG_PROGRESS);
				runOnUiThread(new Runnable() {
			         public void run() {
				     showLongToast("通讯失败，请稍后重试！");
			}
		});
		Tools.SetServerIP(this);
	} catch (Exception e) {
	}
	}

	@Override
	public void onHttpError(String error, int type) {
		// With a network, the failure goes through the handler as RESPONSE_Error so parseResponse
		// reports it. Without one, only a toast asks the user to check the network. Both paths
		// call Tools.SetServerIP.
		if(isConnectInternet())
		{Message msg = Message.obtain(responseHandler,
				RESPONSE_Error, type, 0, null);
		responseHandler.sendMessage(msg);
		Tools.SetServerIP(this);
		}
		else
		{
		try {
			removeDialog(DIALOG_PROGRESS);
					runOnUiThread(new Runnable() {
				         public void run() {
					     showLongToast("通讯失败，请检测网络状态！");
				}
			});
			Tools.SetServerIP(this);
		} catch (Exception e) {
		}
		}
	}
	@Override
	protected void onResume() {
    super.onResume();
}
	
}

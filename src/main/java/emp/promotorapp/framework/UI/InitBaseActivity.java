/*
 * Base activity that bundles networking, dialogs, an encryption-key handshake and in-app APK
 * updates. onCreate loads preferences, the stored user and an RSA key pair kept on MCApplication
 * so every activity reuses it. Requests go out through sendRequest, and an integer type code links
 * the call built in getRequestContent to its handling in parseResponse. Replies come in through
 * onParseResponse and responseHandler. The startup chain is a version check, then, from the login
 * screen, an AES key request whose RSA-encrypted key and IV are decrypted into MCApplication.
 * updateApk and DownAPP download a new APK with a notification, a progress dialog and retries that
 * alternate between the intranet and outnet addresses.
 */
package emp.promotorapp.framework.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.dialog.APPUpdateDialog;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.encrypt.RSAProvider;
import emp.promotorapp.framework.entity.AppVersion;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.HttpThread;
import emp.promotorapp.framework.http.IJson;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements IJson so an activity can pass itself to sendRequest both as the builder of the
 * request and as the receiver of the reply; onClick is an empty default.
 */
public class InitBaseActivity extends Activity implements IJson,View.OnClickListener {
	
	private boolean mDialogCancel;
	/**
	 * Read from the UserInfo preference entry in onCreate and available to subclasses.
	 */
	protected UserInfo user;
	private String textButtonPositive;
	public static final int DIALOG_ERROR = 0;
	public static final int DIALOG_PROGRESS = 2;
	public static final int DIALOG_VERIFY = 3;
	public static final int TYPE_GETLASTVERSIONINFOJSON = -1;
	public static final int TYPE_GetServerSyncTimeStr = -3;
	
	public static final int ApplyAESEncryptKey = -4;
	
	public static final int TYPE_GETATTACHMENTDOWNLOADURL = -7;
	/**
	 * Preferences file MCSPreferences, created in onCreate and recreated in onRestart if lost;
	 * holds the auth key, user, version, server IP and download flags.
	 */
	protected SharePreferenceUtil util;
	/**
	 * Last dialog returned by onCreateDialog, dismissed in onDestroy if still showing.
	 */
	private Dialog mDialog;
	
	/**
	 * RSA pair for the AES key handshake; the same pair lives on MCApplication so the private key
	 * that decrypts the reply matches the public key sent in the request.
	 */
	protected RSAProvider.RSAKeys rsakeys;
	
	/**
	 * Download progress dialog, built on the first DownAPP call and reused across retries.
	 */
	private ProgressDialog mydownDialog;

	protected String AuthKey="";

	/**
	 * Formats up to three decimals without trailing zeros, e.g. 2.50 becomes "2.5" and 1.23456
	 * becomes "1.235".
	 */
	protected DecimalFormat formatter = new DecimalFormat("#.###");
	
	/**
	 * Closes the progress dialog and picks the message by whether any network is connected, so the
	 * user sees either a no-network text or an unstable-network text.
	 */
	@Override
	public void onHttpError(String error) {
		removeDialog(DIALOG_PROGRESS);
		String err=null;
		if (!isConnectInternet()) {
			err = "当前无可用网络，请检查网络";
		} else {
			err = "当前网络不稳定,请检查数据开关后再试";
		}
		Tools.SetServerIP(this);
		showError("错误", err);
	}

	/**
	 * Ignores the type and behaves exactly like the one-argument variant.
	 */
	@Override
	public void onHttpError(String error, int type) {
		onHttpError(error);
	}
	
	@Override
	public void onClick(View view) {
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before AuthKey and user are read below.
		util=new SharePreferenceUtil(this, "MCSPreferences");
	
		try
		{
			// Registers this activity with MCApplication once; the contains check avoids
			// duplicates, and any exception is swallowed so creation continues.
			if (!MCApplication.getInstance().mList.contains(this))
			{
				MCApplication.getInstance().addActivity(this);
			}
		}catch (Exception e) {
		}

		
		// Only warns; creation continues without a network, and InitActivity is spared the alert
		// inside UnConnectInternet.
		if (!isConnectInternet()) {
			UnConnectInternet();
		}
		
		AuthKey=util.getStringValue("AuthKey");
		user=(UserInfo)util.GetObjectValue("UserInfo");
		
		// The pair is generated once per process and then shared; if generation throws, rsakeys
		// stays null until getRequestContent tries again for ApplyAESEncryptKey.
		try {
			if(MCApplication.getInstance().rsakeys==null)
			{
				rsakeys = RSAProvider.initKey();// 密钥对
				MCApplication.getInstance().rsakeys = rsakeys;
			}
			else rsakeys=MCApplication.getInstance().rsakeys;
		} catch (Exception e) {
			e.printStackTrace();
		}// 密钥对
		
	}



	/**
	 * Message code that carries a reply from onParseResponse to responseHandler.
	 */
	public static final int RESPONSE_NEW_INTERFACE = 13;

	/**
	 * Request type that reruns the version check; a null reply to it flips ServerIP between the
	 * intranet and outnet address and retries.
	 */
	public final int TYPE_CHECKSERVIERIP=-111;

	// 异常信息
	private String progressMsg = "Unkown progress";

	protected String errorMsg = "Unkown Error";
    
	protected String titleMsg = "";
	
	
	/**
	 * Stores title and text in fields because onCreateDialog builds the dialog, not this method.
	 * From an activity whose class name contains InitActivity, LoginBaseActivity is opened first.
	 * The dialog is posted with runOnUiThread, so this may be called from any thread, and nothing
	 * is shown once the activity is finishing.
	 */
	public void showError(String title, String error) {	
		errorMsg = error;
		titleMsg = title;
		
		if (!isFinishing()) 
		{
			if(getLocalClassName().indexOf("InitActivity")>=0)
			{
				openActivity(LoginBaseActivity.class);
			}
			runOnUiThread(new Runnable() {
				public void run() {	
					showDialog(DIALOG_ERROR);
				}
			});
		}
	}
 

	//加载时的，状态处理
	public void showProgress(String title,String progress, String positiveBtntxt,
			final View.OnClickListener positiveClickListener, boolean canCancel) {
		// Same field-passing pattern as showError: onCreateDialog reads progressMsg for
		// DIALOG_PROGRESS and then clears it.
		progressMsg = progress;
		titleMsg = title;
		mDialogCancel = canCancel;
		textButtonPositive = positiveBtntxt;
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					showDialog(DIALOG_PROGRESS);
				}
			});
		}

	}

	/**
	 * showDialog caches the Dialog per id, so this runs only on first show or after removeDialog.
	 * That is why both cases copy their text fields here and then null them, and why callers
	 * remove a dialog before showing it with new text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		switch (id) {
		//获取错误信息,提示弹出框
		case DIALOG_ERROR:
			 	
			
				AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
				mBuilder.setMessage(errorMsg);
				mBuilder.setTitle(titleMsg);
				mBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ERROR);
					}});
				// Back removes it too, so the next error is not shown with this one's text.
				mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ERROR);
					}});
				// Cleared after use; a later showError sets them again before the dialog is
				// recreated.
				errorMsg=null;
				titleMsg=null;
				dialog=mBuilder.create();
			break;

		
		//弹出的，加载进度提示框
		case DIALOG_PROGRESS:
			
			// No title, a transparent window background and the dialog_progress layout, whose
			// txtTips shows progressMsg; Back can cancel it.
			final Dialog ad=new Dialog(this);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			ad.setCancelable(true);
			 
			View sv=LayoutInflater.from(this).inflate(R.layout.dialog_progress, null, false);
			final TextView txtTips=(TextView)sv.findViewById(R.id.txtTips);
			txtTips.setText(progressMsg);

			titleMsg = null;
			progressMsg = null;
			textButtonPositive = " ";
			if(ad!=null)
			{
				if(!ad.isShowing())
				{
					ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					ad.getWindow().setContentView(sv);
					ad.show();
				}
			}
			dialog=ad;
			break;
		}
		// Remembered so onDestroy can dismiss whichever dialog was created last.
		mDialog = dialog;
		return dialog;
	}




	/**
	 * Shows a one-button alert about the missing network, except on activities whose class name
	 * contains InitActivity.
	 */
	protected void UnConnectInternet() {
		if(this.getLocalClassName().indexOf("InitActivity")<0)
		{
		new AlertDialog.Builder(this).setMessage("对不起，您未连接到稳定的网络，请稍后再试！").setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		}
	}

	

	
	//检查客户端是否处于联网状态
	public boolean isConnectInternet() {
		// Returns true as soon as any network from getAllNetworkInfo is CONNECTED, not just the
		// active one; a null array counts as offline.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	@Override
	protected void onRestart () {
		super.onRestart();
		if(util==null)
		{
			util=new SharePreferenceUtil(this, "MCSPreferences");
			
		}
		// An empty AES IV means the key handshake has not run in this process, so the app restarts
		// at InitActivity with CLEAR_TOP and this activity finishes.
		if(MCApplication.getInstance().CryptAESIV==null||TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV))
		{
			Intent intent = new Intent();
			intent.setClass(this, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//该标志（默认）的行为：如果activity的实例已存在于当前任务的历史栈中，将此实例上面的其他activity统统出栈，使此activity成为栈顶活动显示在用户面前。
			startActivity(intent);
			finish();
		}
		else
		{
			// A stored time of 0 or less skips the idle check.
			long lastactivetime=util.getLongValue("LastActiveTime");
			//单位为分钟
		
			if(lastactivetime>0)
			{
				// Whole minutes by integer division: 15 minutes away gives 900000/1000/60 = 15,
				// which exceeds 10 and reopens InitActivity after storing the new time; 10 minutes
				// 59 seconds gives 10 and does not.
				long between =( System.currentTimeMillis()-lastactivetime)/1000/60;
				if(between>10)
				{
					util.setLongValue("LastActiveTime", System.currentTimeMillis());
					openActivity(InitActivity.class);
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back finishes the activity and consumes the event; every other key returns false without the
	 * superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// notificationManager and contentView exist only after updateApk has run, so the reset is
		// wrapped to ignore the NullPointerException when no download was started.
		try
		{
			notificationManager.cancel(R.id.notificationProgress);
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			contentView.setProgressBar(R.id.notificationProgress, 100,0, false);
		}
		catch(Exception e)
		{
			
		}
		
		
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 关闭程序
	 */
	public void exitFinish() {
		MCApplication.getInstance().exit();
		finish();
	}

	/**
	 * 打开指定类的activity
	 * 
	 * @param pClass
	 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * 打开指定类的activity
	 * 
	 * @param pClass
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle starts the activity without extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	
	/**
	 * 打开指定类的activity
	 * 
	 * @param pClass
	 */
	protected void openintentActivity(Class<?> pClass, Intent intent) {
		
		// Reuses the caller's intent and only replaces its target class, keeping its extras and
		// flags.
		intent.setClass(this, pClass);
		startActivity(intent);
	}

	/**
	 * 显示短一点的toast
	 * 
	 * @param pResId
	 */
	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	/**
	 * 显示短一点的toast
	 * 
	 * @param pMsg
	 */
	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长一点的toast
	 * 
	 * @param pMsg
	 */
	protected void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}


	/**
	 * .发送请求
	 * 
	 * @param json
	 *            发送数据接口
	 * @param type
	 *            发送标识
	 * @param time
	 *            发送等待时间
	 */
	public void sendRequest(IJson json, int type, int time) {
		// A new HttpThread is made for each call; json, type and time are passed on unchanged.
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type, time);
	}

	
	
	//接收到服务器返回的数据，进行处理
	//type 发送表识
	//response 服务器响应参数
	public boolean parseResponse(int type, Object response) {
		// A null reply means the call failed. For TYPE_CHECKSERVIERIP the address is toggled: if
		// ServerIP equals IntranetIP it becomes outnetip, otherwise IntranetIP, and the version
		// check is sent again. Every other type only shows a toast; both return true.
		if(response==null)
		{
			if(type==TYPE_CHECKSERVIERIP)
			{
				if(MCApplication.getInstance().ServerIP.equals(MCApplication.getInstance().IntranetIP))
				{
					MCApplication.getInstance().ServerIP=MCApplication.getInstance().outnetip;
				}
				else 
				{
					MCApplication.getInstance().ServerIP=MCApplication.getInstance().IntranetIP;
				}
				sendRequest(this, TYPE_GETLASTVERSIONINFOJSON, 0);
			}
			else
			{
				
				showShortToast("与服务器通信失败");	
			
			}
			return true;
		}
		else
		{
		// Non-null replies are SoapObjects whose first property is AES-decrypted only to test for
		// an empty payload; the branches below read the raw property, not the decrypted text.
		SoapObject soapObject=(SoapObject)response;
		AESProvider aes = new AESProvider();
		String Aesvalue = aes.decrypt(soapObject.getProperty(0)
				.toString());
		
		// A decrypted "[]", "null", "anyType{}" or empty value closes the progress dialog and ends
		// with a no-data toast; a null decrypt result skips this test.
		if (Aesvalue != null) {
			if (Aesvalue.equals("[]") ||Aesvalue.equals("null")|| Aesvalue.equals("anyType{}")
					|| TextUtils.isEmpty(Aesvalue)) {

				removeDialog(DIALOG_PROGRESS);
				showShortToast("未能获取到数据");
				
				return true;
			}
		}
		
		//错误代码
		int errcode;	
		
		try {
			// Codes -1002 and -100 in the first property drop the AES key and IV, which sends the
			// next onRestart back to InitActivity. They also open LoginBaseActivity and finish
			// this one, unless it is already the login screen.
			if(soapObject.getProperty(0).toString().equals("-1002")||soapObject.getProperty(0).toString().equals("-100"))
			{
				MCApplication.getInstance().CryptAESKey=null;
				MCApplication.getInstance().CryptAESIV=null;
				removeDialog(DIALOG_PROGRESS);
				showShortToast("与服务器通信失败,请重新登录");
				
				if(this.getLocalClassName().indexOf("LoginBaseActivity")<0)
				{
					openActivity(LoginBaseActivity.class);
					finish();
				}
				
				return true;
			}
			} catch (Exception e) {
		}
		
		errcode=0;
		
		
		//判断
		switch (errcode) {
		case 0:
			switch (type) {
			//获取最新的APP版本信息
			case TYPE_CHECKSERVIERIP:
			case TYPE_GETLASTVERSIONINFOJSON:	
				// The first property is JSON parsed by Gson into AppVersion; a null result skips
				// the rest but still returns true.
				removeDialog(DIALOG_PROGRESS);
				AppVersion appversion;
				Gson gson = new Gson();
				
				Type gtype = new TypeToken<AppVersion>() {}.getType();
				appversion = gson.fromJson(soapObject.getProperty(0)
						.toString(), gtype);
		
				if(appversion!=null)
				{
					util.setObjectValue("ServerVerison", appversion);
					util.setStringValue("ServerIP", MCApplication.getInstance().ServerIP);
					// Outside the login screen the chain continues with the attachment download
					// URL; on the login screen the update dialog and AES key request follow.
					if(this.getLocalClassName().indexOf("LoginBaseActivity")<0)
					{
						this.sendRequest(this, TYPE_GETATTACHMENTDOWNLOADURL,0);
					}
					else 
					{
						// The paths below that show an update dialog, and updateApk, set this flag
						// to 1.
						int upcount=util.getIntValue("IsShowUPdateDialog");
						
						try {
							PackageInfo packageInfo = this
									.getApplicationContext()
									.getPackageManager()
									.getPackageInfo(this.getPackageName(), 0);
							int localVersion = packageInfo.versionCode;
							// With the flag at 0 and a local versionCode below getCurrentVersion,
							// e.g. 5 against 6, APPUpdateDialog gets a listener that starts the
							// AES key request. With the flag at 0 and the local version current,
							// the key request is sent at once.
							if(upcount==0&&localVersion<appversion.getCurrentVersion())
							{
								APPUpdateDialog downdialog=new APPUpdateDialog(this, new APPUpdateDialog.SelectedListener() {
									
									@Override
									public void SetIsUpdate(Boolean IsUpdate) {
										showProgress(null, getString(R.string.loading_data), null, null, true);
										sendRequest(InitBaseActivity.this, ApplyAESEncryptKey, 0);
									}
								});
								downdialog.show();
								util.setIntValue("IsShowUPdateDialog", 1);
								return true;
							}
							else if(upcount==0&&localVersion>=appversion.getCurrentVersion())
							{
								showProgress(null, getString(R.string.loading_data), null, null, true);
								sendRequest(InitBaseActivity.this, ApplyAESEncryptKey, 0);
								
								return true;
							}
						} catch (Exception e) {
						}
						// Reached when the flag is already set or the package lookup threw; this
						// dialog is built without the listener, so no key request follows from it.
						APPUpdateDialog downdialog=new APPUpdateDialog(this);
						downdialog.show();
						util.setIntValue("IsShowUPdateDialog", 1);
					}
					
				}
				return true;
			//获取附件下载地址
			case TYPE_GETATTACHMENTDOWNLOADURL:
				
				// An empty reply keeps the previous DownLoadUrl.
				if(!TextUtils.isEmpty(soapObject.getProperty(0)
						.toString()))
				{
					MCApplication.getInstance().DownLoadUrl=soapObject.getProperty(0)
					.toString();
				}
				return true;
			
			case ApplyAESEncryptKey:
				// The first property is a status code; Integer.valueOf throws
				// NumberFormatException on non-numeric text.
				int result=Integer.valueOf(soapObject.getProperty(0)
						.toString());
				switch (result) {
				
				// Codes -1003 and -1004 both close the progress dialog and show the device id for
				// registration; they differ only in the title.
				case -1003:
					removeDialog(DIALOG_PROGRESS);
					String deviceid = Tools
							.getDeviceId(InitBaseActivity.this);
					Tools.ShowmessageDialog(this, "请联系管理员将该串码（" + deviceid
							+ "）加入系统", "您的手机未被授权使用！");		
					return true;
				case -1004:
					removeDialog(DIALOG_PROGRESS);
					String deviceid1 = Tools
							.getDeviceId(InitBaseActivity.this);
					Tools.ShowmessageDialog(this, "请联系管理员将该串码（" + deviceid1
							+ "）加入系统", "当前用户不允许从该设备号登录！");	
					return true;
				case -100:
					removeDialog(DIALOG_PROGRESS);
					showShortToast("与服务器通信失败！");	
					return true;
				case 0:
					try {
						// Status 0 carries the AES key and IV in properties 1 and 2, each
						// encrypted with the public key sent in the request and decrypted here
						// with the matching private key.
						PrivateKey privatekey=RSAProvider.getPrivateKey(rsakeys.RSAPrivateKey);
						MCApplication.getInstance().CryptAESKey=RSAProvider.decryptByPrivateKey(privatekey	, soapObject.getProperty(1).toString());
						MCApplication.getInstance().CryptAESIV=RSAProvider.decryptByPrivateKey(privatekey	, soapObject.getProperty(2).toString());
						// Returns false on success, while the error branches return true; a
						// decryption failure shows a toast instead.
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						showShortToast("与服务器通信失败！");	
						return true;
					}
				default:
					break;
				}
				// Any other status returns true with no message.
				return true;
			}
			// Types not handled here return false.
			return false;
		case -100:
			showError("错误", "信息获取失败");
			return true;
		default:
			showError("错误", "未知错误");
			return true;
		}
		}
	}

	
	
	/**
	 * Builds the remote call for each type code; unknown types return null. TYPE_CHECKSERVIERIP
	 * and TYPE_GETLASTVERSIONINFOJSON build the same request.
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		Map<String, Object> params;
		RemoteProcessCall remoteProcessCall=null;
		switch (type) {
		case TYPE_CHECKSERVIERIP:
		case TYPE_GETLASTVERSIONINFOJSON:
			remoteProcessCall=new RemoteProcessCall();
			remoteProcessCall.REMOTE =new APIWEBSERVICE().REMOTE_APPUPDATESERVICE;
			remoteProcessCall.Method = "GetLastVersionInfoJson";
			params = new HashMap<String, Object>();
			params.put("AppCode", "APP_CODE_PLACEHOLDER");
			remoteProcessCall.Params = params;
			break;
		case TYPE_GetServerSyncTimeStr:
			remoteProcessCall=new RemoteProcessCall();
			remoteProcessCall.REMOTE =new APIWEBSERVICE().REMOTE_LOGINURL;
			remoteProcessCall.Method = "GetServerSyncTimeStr";
			params = new HashMap<String, Object>();
			remoteProcessCall.Params = params;
			break;
		case TYPE_GETATTACHMENTDOWNLOADURL:
			
			remoteProcessCall=new RemoteProcessCall();
			remoteProcessCall.REMOTE =new APIWEBSERVICE().REMOTE_LOGINURL;
			remoteProcessCall.Method = "GetAttachmentDownloadURL";
			params = new HashMap<String, Object>();
			params.put("Guid", "");
			remoteProcessCall.Params = params;
			
			break;
			case ApplyAESEncryptKey:
			// Regenerates the pair only when onCreate could not create one, and stores it on
			// MCApplication so the reply is decrypted with the same pair.
			try {
				if(rsakeys==null)
				{
					rsakeys = RSAProvider.initKey();// 密钥对
					MCApplication.getInstance().rsakeys = rsakeys;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}// 密钥对
			remoteProcessCall=new RemoteProcessCall();
			remoteProcessCall.REMOTE =new APIWEBSERVICE().REMOTE_LOGINURL;
			remoteProcessCall.Method = "ApplyAESEncryptKey";
			params = new HashMap<String, Object>();
			// Sends the device id with the public key as modulus and exponent; parseResponse case
			// 0 handles the reply.
			params.put("DeviceCode", Tools.getDeviceId(this));
			params.put("Modulus", rsakeys.Modulus);
			params.put("Exponent", rsakeys.Exponent);
			remoteProcessCall.Params = params;
			break;	
		}
		
		return remoteProcessCall;
	}
	
	
	
	/**
	 * Wraps the reply in a RESPONSE_NEW_INTERFACE message with the type in arg1, so parseResponse
	 * runs on the handler's thread instead of the caller's.
	 */
	@Override
	public void onParseResponse(int type, SoapObject response) {
		Message msg = Message.obtain(responseHandler, RESPONSE_NEW_INTERFACE,
				type, 0, response);
		responseHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is where parseResponse and its UI work run.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESPONSE_NEW_INTERFACE: {
				parseResponse(msg.arg1, msg.obj);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	

	protected String getNetMode() {
		String localIP=Tools.getLocalIpAddress();
		String netMode;
		if(!TextUtils.isEmpty(localIP)&&isConnectInternet())
		{
		
		String CMCCIP="172.16";		
		String UnicomIP="10.248";
		String TelecomIP="10.128";
		Boolean ISIntranetFlag = false;
		int ISPID=Tools.getISP(this);
		//判断移动内外网
		switch (ISPID) {
		  case 46000:
			  ISIntranetFlag=localIP.indexOf(CMCCIP)==0?true:false;
				break;
		  case 46001:
			  ISIntranetFlag=localIP.indexOf(UnicomIP)==0?true:false;
			break;
		  case 46002:
			  ISIntranetFlag=localIP.indexOf(CMCCIP)==0?true:false;
				break;
		  case 46003:
			  ISIntranetFlag=localIP.indexOf(TelecomIP)==0?true:false;
			break;
		}
		netMode=ISIntranetFlag==true?"(专网)":"(公网)";
		}
		else netMode="网络未知";
		return netMode;
	}
	
	
	/**
	 * 获取网络环境
	 */
	protected void SetServerIP() {
		// Only a connected mobile active network can select the IntranetIP resource; Wi-Fi, no
		// connection or an unmatched prefix set ServerIP to OutnetIP. The prefix test works as in
		// getNetMode.
		boolean isconnecten=false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			isconnecten = true;
		}
		if (isconnecten && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			//CMCC 电信 移动 网络
			String localIP=Tools.getLocalIpAddress();
			String CMCCIP="172.16";		
			String UnicomIP="10.248";
			String TelecomIP="10.128";
			Boolean ISIntranetFlag = false;
			int ISPID=Tools.getISP(this);
			//判断移动内外网
			switch (ISPID) {
			  case 46000:
				  ISIntranetFlag=localIP.indexOf(CMCCIP)==0?true:false;
				  break;
			  case 46001:
				  ISIntranetFlag=localIP.indexOf(UnicomIP)==0?true:false;
				  break;
			  case 46002:
				  ISIntranetFlag=localIP.indexOf(CMCCIP)==0?true:false;
				  break;
			  case 46003:
				  ISIntranetFlag=localIP.indexOf(TelecomIP)==0?true:false;
				  break;
			}
			
			if(ISIntranetFlag)
			{
				MCApplication.getInstance().ServerIP = getResources().getString(R.string.IntranetIP);
			}
			else
			{
				MCApplication.getInstance().ServerIP = getResources().getString(R.string.OutnetIP);
			}
			
		}
		else
		{
			MCApplication.getInstance().ServerIP = getResources().getString(R.string.OutnetIP);
		}		
	}


	
	/**
	 * Failed tries against the intranet (PVDown) and outnet (PBDown) addresses; DownAPP gives up
	 * once both reach 3.
	 */
	private int PVDown=0;
	private int PBDown=0;
	
/**
 * Resets both retry counters, then compares getMiniVersion with the installed versionCode, which
 * stays 0 if the lookup fails. Above it, the dialog offers only the update; otherwise the user may
 * defer, and deferring continues startup with the AES key request.
 */
public void getUpdateLink(final AppVersion appversion){
		
		
		PVDown=0;
		PBDown=0;
		int localVersion=0;
		try
		{
		PackageInfo packageInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
		 localVersion = packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		
		if(appversion.getMiniVersion()>localVersion)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setTitle("软件升级")
			.setMessage("发现新版本,本版本为必须更新版本.")
			.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					updateApk(appversion.getAppDownloadURL());
					dialog.dismiss();
				}
			}).create().show();
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setTitle("软件升级")
			.setMessage("发现新版本,是否要更新")
			.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					updateApk(appversion.getAppDownloadURL());
					dialog.dismiss();
				}
			})
			.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(InitBaseActivity.this, ApplyAESEncryptKey, 0);
				}
			}).create().show();
		}
	}
	
	
	/**
	 * 移动端APP更新
	 */
	protected void updateApk(String urlAddr) {
		// If the URL lacks the current ServerIP and that server is the intranet one, the first
		// outnet address in the URL is rewritten to the intranet address, so the download starts
		// on the address in use.
		if (urlAddr.indexOf(MCApplication.getInstance().ServerIP) < 0) {
			String outnetip = MCApplication.getInstance().outnetip;
			String IntranetIP = MCApplication.getInstance().IntranetIP;
			if (MCApplication.getInstance().ServerIP.equals(IntranetIP)) {
				urlAddr = urlAddr.replaceFirst(outnetip, IntranetIP);
			}
		}
				
		// Sets the flag that parseResponse checks before offering the update and key request.
		util.setIntValue("IsShowUPdateDialog",1);
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.company_logo;
		notification.tickerText = "APK下载中";
		// The layout is built once and reused; DownAPP and its callbacks update this same
		// contentView, so it must exist before DownAPP runs.
		if (contentView == null) {
			contentView = new RemoteViews(this.getPackageName(), R.layout.downnotification);
			contentView.setTextViewText(R.id.notificationTitle, "正在下载");
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			contentView.setProgressBar(R.id.notificationProgress, 100,0, false);
		}
			
		
		if(contentView!=null)
        {
            if(mydownDialog!=null&&!mydownDialog.isShowing())
            {
            	mydownDialog.show();
            }
        }
		
		notification.contentView = contentView;
		// Tapping the notification returns to this class with SINGLE_TOP, which reuses an instance
		// already on top of the stack.
		Intent updateIntent = new Intent(this, InitBaseActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(R.id.notificationProgress, notification);
		
		// The first attempt passes 10000 as the delay; retries on the same address pass 2000.
		DownAPP(urlAddr, 10000);
		

	}

	
	
	
	/**
	 * Runs one download attempt and, on failure, starts the next by calling itself from the
	 * callback. Example with an intranet URL: three failures raise PVDown to 3 with 2000 delays.
	 * The fourth switches to outnet with PBDown 1, and two more raise PBDown to 3. The next
	 * switches back with PVDown 4, and that call finds both at 3 or more and shows the failure
	 * dialog.
	 */
	private void DownAPP(final String urlAddr, final int delayTime) {
        
        if(PVDown>=3&&PBDown>=3)
        {
        	showDownFaild(urlAddr);
        }
        else
        {
        	
		final String outnetip = MCApplication.getInstance().outnetip;
		final String IntranetIP = MCApplication.getInstance().IntranetIP;
		
		if(mydownDialog==null)
		{
			mydownDialog = new ProgressDialog(this);
			mydownDialog.setTitle("软件升级中");
			mydownDialog.setMessage("下载准备中...");
			mydownDialog.setCancelable(false);
		}
		if(!mydownDialog.isShowing())
		{
			mydownDialog.show();
		}
		// The connecting message is only set on the first try per address; retries get their
		// message from the callback.
		if(urlAddr.indexOf(IntranetIP)>=0&&PVDown==0)
		{
			mydownDialog.setMessage("专网连接中...");
		}
		else if(urlAddr.indexOf(outnetip)>=0&&PBDown==0)
		{
			mydownDialog.setMessage("公网连接中...");
		}
		
		
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100,0, false);
		Attachment att = new Attachment();
		att.setAttName(urlAddr);
		att.setExtName("apk");
		att.setGUID("APP_GUID_PLACEHOLDER");
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Acmeapp";
		
		// ISDownAPPIng is 1 while a download runs and is reset to 0 on success or final failure.
		util.setIntValue("ISDownAPPIng",1);
		MCSWebDownLoadProvider.getInstatince().DownLoadAPP(dir, att, delayTime,
				new MODCallback() {
					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// 在此接收回调的参数errcode，判断是否下载成功
						
						String downpath=urlAddr;
						// On success obj holds the saved file path; the package installer is
						// opened for it and the application exits.
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							util.setIntValue("ISDownAPPIng",0);
							try
							{
								notificationManager.cancel(R.id.notificationProgress);
							}
							catch(Exception e)
							{
								
							}
							
							mydownDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							File f = new File(obj.toString());// file对象
							intent.setDataAndType(
									Uri.fromFile(f),
									"application/vnd.android.package-archive");// MIME类型
							startActivity(intent);
							// 关闭系统
							MCApplication.getInstance().exit();
						} else {
						
							// Without any connection, retries stop at once and the failure dialog
							// is shown.
							if(!isConnectInternet())
							{
								showDownFaild(urlAddr);
							}
							else
							{
							  
								if(downpath.indexOf(IntranetIP)>=0)
						        {
									if(PVDown<3)
							        {
							        	PVDown++;
							        	DownAPP(downpath,2000);
							        }
							        else
							        {
							        	downpath=downpath.replaceFirst(IntranetIP, outnetip);
							            PBDown++;
							            DownAPP(downpath,10000);
							        }
						        }
							
							
						        else if(downpath.indexOf(IntranetIP)<0)
						        {
						        	if(PBDown<3)
							        {
							        	PBDown++;
							        	DownAPP(downpath,2000);
							        }
							        else
							        {
							        	downpath=downpath.replaceFirst(outnetip, IntranetIP);
							            PVDown++;
							            DownAPP(downpath,10000);
							        } 
						        }
						      
							}
							
							
							// The retry message follows the address this call started with, not
							// the switched one.
							if(urlAddr.indexOf(IntranetIP)>=0)
							{
								mydownDialog.setMessage("专网连接第"+PVDown+"次重试");
							}
							else if(urlAddr.indexOf(outnetip)>=0)
							{
								mydownDialog.setMessage("公网连接第"+PBDown+"次重试");
							}
							
						}
					}

					

					@Override
					public void onDownloadSize(int size) {
						// size is a percentage, matching the maximum of 100 on the progress bar.
						util.setIntValue("ISDownAPPIng",1);
						contentView.setTextViewText(R.id.notificationPercent,
								size + "%");
						contentView.setProgressBar(R.id.notificationProgress,
								100, size, false);
						notificationManager.notify(R.id.notificationProgress,
								notification);
						mydownDialog.setMessage("已下载："+size+"%");
					}
				});
		
        }
	}

	
	/**
	 * Resets the notification and the download flag, then asks whether to retry; each block is
	 * wrapped so a missing notification or dialog does not stop the prompt.
	 */
	private void showDownFaild(final String urlAddr) {
		try
        {
        	util.setIntValue("ISDownAPPIng",0);
        	notificationManager.cancel(R.id.notificationProgress);
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			contentView.setProgressBar(R.id.notificationProgress, 100,0, false);
			mydownDialog.setMessage("下载中断");
        }
        catch(Exception e)
        {
        	
        }
		try
		{
        mydownDialog.dismiss();
		new AlertDialog.Builder(this).setTitle("下载中断").setMessage("下载已中断，需要重试吗？").setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry gets a fresh round of tries on both addresses.
				PVDown=0;
				PBDown=0;
				DownAPP(urlAddr,10000);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
		}catch(Exception e)
		{
			
		}
	}
	
	
	//===============================================以下是UPDATE=APP下载功能=============================================
	private NotificationManager notificationManager;
	/**
	 * Built in updateApk and posted again by onDownloadSize with each progress update.
	 */
	private Notification notification;
	/**
	 * Created once in updateApk; DownAPP, showDownFaild and onDestroy reset its percent text and
	 * bar to 0.
	 */
	private RemoteViews contentView;
	
}

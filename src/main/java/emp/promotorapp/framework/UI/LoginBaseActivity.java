/*
 * Runs the login screen: it restores saved credentials, then drives a chain of SOAP requests
 * through sendRequest, where getRequestContent builds each call by type and parseResponse reads
 * the reply and usually sends the next type. The main chain is ApplyAESEncryptKey, LoginEx,
 * TYPE_GetCurrentUser, then TYPE_IMEI_CHECKLOGINAUTH; a device that needs a phone check adds
 * TYPE_IMEI_GETSENDVERIFYCODEMOBILE, TYPE_SENDVERIFYCODE, TYPE_VERIFYCODE and
 * TYPE_IMEI_BINDDEVICECODE before MainTabActivity opens. Fields such as AuthKey, Mobile, RealName,
 * VerifyID and checkCode carry values from one reply into later requests, so the steps must run in
 * this order. Quick repeated taps and a menu popup open the app update and network test dialogs.
 */
package emp.promotorapp.framework.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.dialog.APPUpdateDialog;
import emp.promotorapp.framework.dialog.NetTestDialog;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.AppVersion;
import emp.promotorapp.framework.entity.ExtParams;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class LoginBaseActivity extends InitBaseActivity {

	private String TAG = "UI.LoginBaseActivity";
	/**
	 * Request type ids that this class handles; sendRequest passes them to getRequestContent and
	 * parseResponse, and base class types are tried first in both.
	 */
	private static final int LoginEx = 1;
	private static final int TYPE_GetCurrentUser = 2;
	private static final int TYPE_IMEI_CHECKLOGINAUTH = 3;
	private static final int TYPE_IMEI_GETSENDVERIFYCODEMOBILE = 4;
	private static final int TYPE_IMEI_BINDDEVICECODE = 5;
	private static final int TYPE_SENDVERIFYCODE = 6;
	private static final int TYPE_VERIFYCODE = 7;
	private EditText etUsername;
	private EditText etPassword;
	private CheckBox cbKeepPWD;
	private CheckBox cbshowpwd;
	private Button btnLogin;

	/**
	 * Holds the credentials built for the latest LoginEx request; parseResponse reads username
	 * from it after a successful login.
	 */
	private DATASTRUCTURES.LOGININF logininf;
	private AppVersion appversion;
	private LinearLayout ll_login;
	/**
	 * Starts at 1, so two quick repeat taps on iv_down after a first tap bring it to 3 and trigger
	 * the APK update.
	 */
	private int clickcount = 1;
	/**
	 * Tap counters and the time of the last tap for the version and network-test gestures; a tap
	 * within 800 ms of the previous one counts as a repeat.
	 */
	private int VerSionClickCount = 0;
	private int NetTestClickCount = 0;
	private long firstTime = 0;
	private long VfirstTime = 0;
	private long NTestFirstTime = 0;

	/**
	 * Filled from the dialog and from replies, then read by getRequestContent for the later
	 * verification and binding requests.
	 */
	private String checkCode;
	private String RealName;
	private String Mobile;
	private int VerifyID;
	private int getusercount = 0;
	private String localVersionName = "";
	String lupurl = APIWEBSERVICE.RMAPK_UpdateURL;
	/**
	 * Device and app details serialized to JSON in the LoginEx request; initView fills version and
	 * model, and each login adds the network type.
	 */
	private ExtParams extparm = new ExtParams();
	/**
	 * False for 60 seconds after a verify code is sent, which blocks another send request from the
	 * dialog.
	 */
	private boolean canGetCheckCode=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AuthKey and the AES IV are cleared on every launch, so each login must get a new key
		// through ApplyAESEncryptKey before LoginEx.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);

		util.setStringValue("AuthKey", "");
		MCApplication.getInstance().CryptAESIV = null;
		initView();
		// Cleared here and filled again below only when both a user name and a password were
		// saved.
		etPassword.setText("");
		String ServerIP = util.getStringValue("ServerIP");
		// With no stored server address, SetServerIP runs before any request is sent.
		if (TextUtils.isEmpty(ServerIP)) {
			SetServerIP();
		}

		// Saved credentials exist only if an earlier login succeeded with the keep-password box
		// checked; they pre-fill the fields and check that box again.
		if (!util.getStringValue("UserName").equals("")
				&& !util.getStringValue("Password").equals("")) {
			DATASTRUCTURES.LOGININF logininf = new DATASTRUCTURES.LOGININF();
			logininf.username = util.getStringValue("UserName");
			logininf.password = util.getStringValue("Password");
			logininf.keeppwd = true;
			logininf.DeviceCode = Tools.getDeviceId(this);
			etUsername.setText(logininf.username);
			etPassword.setText(logininf.password);
			cbKeepPWD.setChecked(true);
		}

		btnLogin.setOnClickListener(this);
		// 密码显示监听
		cbshowpwd.setOnCheckedChangeListener(changlistener);

		// The popup is built now and shown later from onMenuOpened.
		initPopuWindows();
		
	}

	private void initPopuWindows() {
		View view = this.getLayoutInflater().inflate(R.layout.setmenuinlogin, null);
		popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.menushow);
		popup.update();
		// The content view must be focusable in touch mode to get key events, so the menu key
		// below can close the open popup.
		view.setFocusableInTouchMode(true);
		// On older platform versions a PopupWindow without a background does not close on an
		// outside touch or the back key, so an empty drawable is set.
		popup.setBackgroundDrawable(new BitmapDrawable());
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && popup.isShowing()) {
					popup.dismiss();
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.ll_verSion).setOnClickListener(this);
		view.findViewById(R.id.ll_Net).setOnClickListener(this);
		view.findViewById(R.id.ll_Exit).setOnClickListener(this);
	}

	private void initView() {
		etUsername = (EditText) findViewById(R.id.user_name);
		etPassword = (EditText) findViewById(R.id.user_pwd);
		cbKeepPWD = (CheckBox) findViewById(R.id.cb_keepPwd);
		cbshowpwd = (CheckBox) findViewById(R.id.cb_showPwd);
		btnLogin = (Button) findViewById(R.id.login);
		findViewById(R.id.iv_down).setOnClickListener(this);
		etUsername.setText(util.getStringValue("UserName"));
		TextView view = (TextView) findViewById(R.id.tv_logtitle);
		TextView tv_version = (TextView) findViewById(R.id.tv_Version);
		TextView tv_netinfo = (TextView) findViewById(R.id.tv_netinfo);
		util.getStringValue("ServerIP");
		findViewById(R.id.ll_Version2).setOnClickListener(this);
		findViewById(R.id.ll_netinfo2).setOnClickListener(this);
         
		// The version code goes into ExtParams as a string, and the version name is shown with a
		// "V" prefix only when it is not empty.
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersionName = packageInfo.versionName;
			extparm.setAppVersion(packageInfo.versionCode+"");
			extparm.setDeviceMOdel(android.os.Build.MODEL);
			extparm.setOSVersion(android.os.Build.VERSION.RELEASE);
			if (!TextUtils.isEmpty(localVersionName)) {
				tv_version.setText("V"+localVersionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
	  // the network label is always built from the current connection
	  String ServerIP = "";
	  if(TextUtils.isEmpty(ServerIP)){
		  // When getNetMode reports an unknown network, only that text is shown; otherwise the
		  // connection type name is joined with the mode.
		  tv_netinfo.setText(getNetMode().equals("网络未知")?"网络未知":Tools. getNetTypeName(this)+getNetMode());
	  }else{
		  if(ServerIP.indexOf(MCApplication.getInstance().outnetip) < 0)
		  {
			  tv_netinfo.setText(Tools.getNetTypeName(this)+("(专网)"));
			  lupurl=lupurl.replaceFirst( MCApplication.getInstance().outnetip,MCApplication.getInstance().IntranetIP);
		  }else
		  {
			  tv_netinfo.setText(Tools.getNetTypeName(this)+("(公网)"));
			  lupurl=lupurl.replaceFirst(MCApplication.getInstance().IntranetIP,MCApplication.getInstance().outnetip );
		  }
	  }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the screen; it asks for exit confirmation and consumes the event by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Tools.ShowFinishMessage(this, "请确认是否退出应用？");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 监听---设置状态
	public CompoundButton.OnCheckedChangeListener changlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox chk = (CheckBox) buttonView;
			switch (chk.getId()) {
			// 显示密码
			case R.id.cb_showPwd:

				// Checked shows the password as plain text; unchecked sets a text input with
				// password masking again.
				if (isChecked) {
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				} else {

					etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				}

				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read on every click but used only by the login branch, to call SetServerIP when no
		// address is stored.
		String ServerIP = util.getStringValue("ServerIP");
		switch (v.getId()) {
		case R.id.iv_down:
			long secondTime = System.currentTimeMillis();
			// A tap more than 800 ms after the previous one only records its time. For example,
			// taps at 0, 500 and 900 ms raise clickcount from 1 to 2 to 3 and start the update.
			if (secondTime - firstTime > 800) {
				firstTime = secondTime;
				break;
			} else {
				clickcount += 1;
				firstTime = secondTime;
			}
			if (clickcount == 3) {
				String upurl=APIWEBSERVICE.RMAPK_UpdateURL;
				ConnectivityManager conManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo=conManager.getActiveNetworkInfo();
				// On a connected non-mobile network the intranet IP in the update URL is replaced
				// with the public one; on mobile or with no connection the URL stays as
				// APIWEBSERVICE gives it.
				if(activeNetInfo!=null&&activeNetInfo.getState()==NetworkInfo.State.CONNECTED){
					if(activeNetInfo.getType()!=ConnectivityManager.TYPE_MOBILE)
					{
						upurl = upurl.replaceFirst(MCApplication.getInstance().IntranetIP, MCApplication.getInstance().outnetip);	
					}	
					}
				updateApk(upurl);
			}
			break;
		case R.id.ll_netinfo2:
			long testscondtime = System.currentTimeMillis();
			if (testscondtime - NTestFirstTime > 800) {
				NTestFirstTime = testscondtime;
				break;
			} else {
				NetTestClickCount += 1;
				MCLog.v("NTestFirstTime", NetTestClickCount+"");
				NTestFirstTime = testscondtime;
			}
			// The counter is reset to 1 after the dialog opens, so after that one quick repeat tap
			// is enough to open it again.
			if (NetTestClickCount>=2) {
	
				if(!isConnectInternet()){
					Tools.ShowmessageDialog(this, "当前无网络");
				}else{
				NetTestDialog dialog=new NetTestDialog(this);
					dialog.show();
				}
                 NTestFirstTime=0;
                 NetTestClickCount=1;
			}
			break;

		case R.id.login:
			// A download URL request is sent on every login tap, before the version check and
			// whether or not the login goes ahead.
			sendRequest(this, TYPE_GETATTACHMENTDOWNLOADURL, 0);
			appversion = (AppVersion) util
					.GetObjectValue("ServerVerison");
			// With no cached server version, the version info is fetched first and this tap sends
			// no login request.
			if (appversion == null) {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_GETLASTVERSIONINFOJSON, 0);
			} else {
				int upcount = util.getIntValue("IsShowUPdateDialog");
				PackageInfo packageInfo;
				// 获取本地软件版本号
				try {
					packageInfo = getApplicationContext().getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					int localVersion = packageInfo.versionCode;
                    appversion = (AppVersion)util.GetObjectValue("ServerVerison");
					// The update prompt appears at most once: IsShowUPdateDialog is set to 1 when
					// it is shown, and the break skips the login below, so login goes on only from
					// the dialog's SetIsUpdate callback.
					if (upcount == 0) {
						if (appversion != null) {
							// The server's version number is compared with the local versionCode,
							// not with the version name.
							if (appversion.getCurrentVersion() > localVersion) {
								APPUpdateDialog ldowndialog=new APPUpdateDialog(
										LoginBaseActivity.this,new APPUpdateDialog.SelectedListener() {
											@Override
											public void SetIsUpdate(Boolean value) {												
												showProgress(null, getString(R.string.loading_data), null,
														null, true);
												sendRequest(LoginBaseActivity.this, ApplyAESEncryptKey, 0);
												return ;
											}							
										});
										ldowndialog.show();
								util.setIntValue("IsShowUPdateDialog", 1);
								break;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// An empty user name or password only closes any progress dialog, and no request
				// is sent.
				if (TextUtils.isEmpty(etUsername.getText().toString())
						|| TextUtils.isEmpty(etPassword.getText().toString())) {
					this.removeDialog(DIALOG_PROGRESS);

				} else {
					MCLog.v(TAG, "onClick  Login begin...");
					v.setFocusable(true);
					if (TextUtils.isEmpty(ServerIP)) {
						SetServerIP();
					}
					showProgress(null, getString(R.string.loading_data), null,
							null, true);
					sendRequest(this, ApplyAESEncryptKey, 0);
				}
			}
			break;
			
		case R.id.ll_Version2:
			long vsecondtime = System.currentTimeMillis();
			if (vsecondtime - VfirstTime > 800) {
				VfirstTime = vsecondtime;
				break;
			} else {
				VerSionClickCount += 1;
				VfirstTime = vsecondtime;
			}
			// Needs two quick repeat taps after a first tap; it shows the update dialog from the
			// cached version or fetches version info first.
			if (VerSionClickCount>=2) {
				appversion = (AppVersion)util.GetObjectValue("ServerVerison");
				if (appversion != null) {	
					APPUpdateDialog ldowndialog = new APPUpdateDialog(this);
					ldowndialog.show();
				} else {
					showProgress(null, this
							.getString(R.string.loading_data), null, null, true);
					this.sendRequest(this, TYPE_GETLASTVERSIONINFOJSON, 0);
				}
				VfirstTime=0;
				VerSionClickCount=1;
				util.setIntValue("IsShowUPdateDialog", 1);
			}
			break;
			
		case R.id.ll_Net:
				if (!isConnectInternet()) {
				Tools.ShowmessageDialog(this, "当前无网络");
			} else {			
				NetTestDialog dialog=new NetTestDialog(this);
				dialog.show();
			}
			// The popup is closed after either outcome of the connectivity check.
			popup.dismiss();
			break;
		case R.id.ll_verSion:
			popup.dismiss();
			appversion = (AppVersion)util.GetObjectValue("ServerVerison");
			if (appversion != null) {	
				APPUpdateDialog ldowndialog = new APPUpdateDialog(this);
				ldowndialog.show();
			} else {
				showProgress(null, this
						.getString(R.string.loading_data), null, null, true);
				this.sendRequest(this, TYPE_GETLASTVERSIONINFOJSON, 0);
				util.setIntValue("IsShowUPdateDialog", 1);
			}

			break;
		case R.id.ll_Exit:
			Tools.ShowFinishMessage(this, "请确认是否退出应用？");
			break;
		// A click on any view whose id is not matched above ends the application through
		// MCApplication.exit.
		default:
			MCApplication.getInstance().exit();
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Request types known to the base class are built there; only when it returns null does
		// this method build one for the login service.
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		APIWEBSERVICE webService = new APIWEBSERVICE();
		remoteProcessCall = new RemoteProcessCall();
		// Every request goes to the login service unless its case below switches REMOTE to the
		// verify-code service.
		remoteProcessCall.REMOTE = webService.REMOTE_LOGINURL;
		Map<String, Object> Params = new HashMap<String, Object>();
		switch (type) {
		// 登陆预处理
		case ApplyAESEncryptKey:
			break;
		case LoginEx:
			logininf = new DATASTRUCTURES.LOGININF();
			logininf.username = etUsername.getText().toString()
					.trim();
			// The password is encrypted with AESProvider before it is sent; the text field itself
			// keeps the plain value.
			logininf.password = new AESProvider()
					.encrypt(etPassword.getText().toString());
			logininf.keeppwd = cbKeepPWD.isChecked();
			logininf.DeviceCode = Tools.getDeviceId(this);
			// The network type is read at request time, so ExtParams shows the connection in use
			// when the login is sent.
			extparm.setNetworkType(Tools.getNetType(this));
			remoteProcessCall.Method = "LoginEx2";
			Params.put("DeviceCode", Tools.getDeviceId(this));
			Params.put("UserName", logininf.username);
			Params.put("EncryptPassword", new AESProvider()
					.encrypt(etPassword.getText().toString()));
			Params.put("ExtParams", new Gson().toJson(extparm));
			break;
		case TYPE_GetCurrentUser:
			remoteProcessCall.Method = "Login_GetCurrentUserJson";
			Params.put("AuthKey", AuthKey);
			break;
		case TYPE_IMEI_CHECKLOGINAUTH:
			remoteProcessCall.Method = "IMEI_CheckLoginAuth";
			Params.put("AuthKey", AuthKey);
			Params.put("DeviceCode", Tools.getDeviceId(this));
			break;
		case TYPE_IMEI_GETSENDVERIFYCODEMOBILE:
			remoteProcessCall.Method = "IMEI_GetSendVerifyCodeMobile";
			Params.put("AuthKey", AuthKey);
			break;
		case TYPE_IMEI_BINDDEVICECODE:
			remoteProcessCall.Method = "IMEI_BindDeviceCode";
			Params.put("AuthKey", AuthKey);
			Params.put("DeviceCode", Tools.getDeviceId(this));
			Params.put("Mobile", Mobile);
			Params.put("RealName", RealName);
			break;
		case TYPE_SENDVERIFYCODE:
			webService = new APIWEBSERVICE();
			// The two verify-code requests go to REMOTE_VCIFSERVICE, still authorised by the
			// AuthKey from LoginEx.
			remoteProcessCall.REMOTE = webService.REMOTE_VCIFSERVICE;
			remoteProcessCall.Method = "SendVerifyCode";
			Params.put("AuthKey", AuthKey);
			Params.put("Classify", 101);
			Params.put("Mobile", Mobile);// 手机号
			break;
		case TYPE_VERIFYCODE:
			webService = new APIWEBSERVICE();
			remoteProcessCall.REMOTE = webService.REMOTE_VCIFSERVICE;
			remoteProcessCall.Method = "VerifyCode";
			Params.put("AuthKey", AuthKey);
			// VerifyID comes from the SendVerifyCode reply and checkCode from the dialog's input,
			// so the code must be sent before it can be checked.
			Params.put("VerifyID", VerifyID);// 验证ID
			Params.put("Mobile", Mobile);
			Params.put("Code", checkCode);
			break;
		default:
			break;
		}
		// Types not listed above still get a call to the login URL with an empty parameter map and
		// no method set.
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Replies to base class request types are handled there first; this method then always
		// returns true.
		if (super.parseResponse(type, response))
			return true;
		SoapObject soapObject = (SoapObject) response;

		switch (type) {
		// 登陆预处理
		case ApplyAESEncryptKey:
			// Once the key is ready, login goes on only if both fields still have text; otherwise
			// the progress dialog is closed.
			if (TextUtils.isEmpty(etUsername.getText().toString())
					|| TextUtils.isEmpty(etPassword.getText().toString())) {
				this.removeDialog(DIALOG_PROGRESS);
			} else {
				sendRequest(this, LoginEx, 0);
			}
			break;
		case LoginEx:
			// Property 0 is the result code, with "0" for success; property 1 then holds the
			// AuthKey that every later request sends.
			if (soapObject.getProperty(0).toString().equals("0")) {
				util.setStringValue("UserName",
						String.valueOf(logininf.username));
				AuthKey = soapObject.getProperty(1).toString();
				util.setStringValue("AuthKey", AuthKey);
	    		MCApplication.AuthKey=AuthKey;
				// The plain password is saved only when keep-password is checked, which lets
				// onCreate fill it on the next launch.
				if (cbKeepPWD.isChecked()) {
					util.setStringValue("Password",
							String.valueOf(etPassword.getText()));
				}
				getusercount = 1;
				showProgress(null, this
						.getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_GetCurrentUser, 0);
				break;
			} else if (soapObject.getProperty(0).toString().equals("-1002")) {
				// 密钥丢失情况，重新获取密钥
				this.removeDialog(DIALOG_PROGRESS);
				showProgress(null, "重试中...", null, null, true);
				sendRequest(this, ApplyAESEncryptKey, 0);
				break;
			} else {
				this.removeDialog(DIALOG_PROGRESS);
				// On any other code the login form is shown again and the code chooses the
				// message.
				ll_login.setVisibility(View.VISIBLE);
				switch (Integer.parseInt(soapObject.getProperty(0).toString())) {

				// 当前设备不可用
				case -1003:
					Tools.ShowmessageDialog(this, "请联系管理员将该串码（"
							+ Tools.getDeviceId(this) + "）加入系统", "当前用户不允许从该设备号登录！");
					break;
				case -1004:
					Tools.ShowmessageDialog(this, "请联系管理员将该串码（"
							+ Tools.getDeviceId(this) + "）加入系统", "当前用户不允许从该设备号登录！");
					break;
				// -1009 opens the update dialog from the cached version, or fetches version info
				// when none is cached.
				case -1009:
					appversion =(AppVersion)util
							.GetObjectValue("ServerVerison");
					if (appversion != null) {
						APPUpdateDialog ldowndialog = new APPUpdateDialog(
								LoginBaseActivity.this);
						ldowndialog.show();
					} else {
						showProgress(null, LoginBaseActivity.this
								.getString(R.string.loading_data), null, null,
								true);
						LoginBaseActivity.this.sendRequest(
								LoginBaseActivity.this, TYPE_GETLASTVERSIONINFOJSON, 0);
					}
					break;
				case -1002:
					showShortToast("未能获取到对称加密密钥");
					break;
				case -1001:
					showShortToast("用户名或密码错误，登录失败 ");
					break;
				default:
					showShortToast("登录失败");
					break;
				}
			}
			break;
		// 获取登陆用户信息
		case TYPE_GetCurrentUser:
			UserInfo user;
			Gson gson = new Gson();
			Type gtype = new TypeToken<UserInfo>() {
			}.getType();
			// The user record comes back as AES-encrypted JSON; it is decrypted, read into
			// UserInfo and stored under "UserInfo" before the device check.
			user = gson.fromJson(
					new AESProvider().decrypt(soapObject.getProperty(0)
							.toString()), gtype);
			util.setObjectValue("UserInfo", user);
			// 设备登陆验证
			sendRequest(this, TYPE_IMEI_CHECKLOGINAUTH, 0);
			break;
		case TYPE_IMEI_CHECKLOGINAUTH:
			// 是否要短信验证
			int resultcheck = Integer.parseInt(soapObject.getPropertyAsString(0));
			if (resultcheck == 0) {
				removeDialog(DIALOG_PROGRESS);
				Intent i = new Intent(this, MainTabActivity.class);
				i.putExtra("Mcode", 0);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				sendRequest(this, TYPE_IMEI_GETSENDVERIFYCODEMOBILE, 0);
			}
			break;
		case TYPE_IMEI_GETSENDVERIFYCODEMOBILE:
			removeDialog(DIALOG_PROGRESS);
			int resultget = Integer.parseInt(soapObject.getPropertyAsString(0));

			// On 0, property 1 holds the mobile number and property 2 the real name, both shown in
			// the dialog and sent in later requests; codes not listed here show nothing.
			switch (resultget) {
			case -1: // 门店信息无效
				Tools.ShowmessageDialog(this, "门店信息无效");
				break;
			case -2:// 门店未指定首要联系人
				Tools.ShowmessageDialog(this, "门店未指定首要联系人");
				break;
			case -3:// 导购信息无效
				Tools.ShowmessageDialog(this, "导购信息无效");
				break;
			case -10:
				Tools.ShowmessageDialog(this, "绑定的手机号码格式无效");
				break;

			case 0:
				Mobile = soapObject.getPropertyAsString(1);
				RealName = soapObject.getPropertyAsString(2);
				showAuthCheckDialog();
				break;

			}

			break;

		case TYPE_IMEI_BINDDEVICECODE:
			this.removeDialog(DIALOG_PROGRESS);
			int bindresult = Integer.parseInt(soapObject.getPropertyAsString(0));

			switch (bindresult) {
			case -1: // 登录账户无效
				Tools.ShowmessageDialog(this, "登录账户无效");
				break;
			case -2:// 增加手机设备失败
				Tools.ShowmessageDialog(this, "增加手机设备失败");
				break;
			case -3:// 增加授权信息失败
				Tools.ShowmessageDialog(this, "增加授权信息失败");
				break;

			// Only a successful bind closes this activity with finish after MainTabActivity
			// starts.
			case 0:
				Intent i = new Intent(this, MainTabActivity.class);
				i.putExtra("Mcode", 0);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.finish();
				break;

			}
			break;

		case TYPE_SENDVERIFYCODE:
			
			int result = Integer.parseInt(soapObject.getProperty(0).toString());
			// A positive result is the verification id; for example 57 becomes VerifyID and is
			// sent back with the typed code.
			if (result > 0) {
				this.removeDialog(DIALOG_PROGRESS);
				VerifyID = result;
				showShortToast("短信已发送，请查收!");
				canGetCheckCode=false;
			    Timer timer=new Timer();
			    // The timer runs after 60 * 1000 = 60000 ms, which allows another verify code
			    // request.
			    timer.schedule(new TimerTask() {
					@Override
					public void run() {
						canGetCheckCode=true;
					}
				}, 60*1000);
			} else {
				this.removeDialog(DIALOG_PROGRESS);
				switch (result) {
				// 没有模板
				case -1101:
					showError("错误", "无验证码模板");
					break;
				// 发送异常
				case -1100:
					showError("错误", "验证码短信发送失败");
					break;
				// 模板为空
				case -1102:
					showError("错误", "短信模板内容为空 ");
					break;
				default:
					showError("错误", "验证码短信发送失败");
					break;
				}
			}
			break;
		case TYPE_VERIFYCODE:

			int verifyResult = Integer
					.parseInt(soapObject.getProperty(0).toString());
			// Only 0 goes on to bind the device; -1115 and any other code show the same error.
			switch (verifyResult) {
			case 0:
				showProgress(null, this
						.getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_IMEI_BINDDEVICECODE, 0);

				break;
			case -1115:
				this.removeDialog(DIALOG_PROGRESS);
				showError("错误", "验证码校验失败");
				break;
			default:
				this.removeDialog(DIALOG_PROGRESS);
				showError("错误", "验证码校验失败");
				break;

			}

			break;

		}
		return true;
	}

	// 设备登陆短信息验证
	private void showAuthCheckDialog() {
		final Dialog ad = new Dialog(this);
		// A window feature has to be requested before content is set, which is why the view is set
		// on the window only at the end.
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setCancelable(true);
		View sv = LayoutInflater.from(this).inflate(
				R.layout.authcheckcode, null, false);
	
		TextView phoneNumET = (TextView) sv.findViewById(R.id.phoneNumET);
		TextView RealNameET = (TextView) sv.findViewById(R.id.RealNameET);
		RealNameET.setText(RealName);
		
		phoneNumET.setText(Mobile);
		final EditText checksumET = (EditText) sv.findViewById(R.id.checksumET);
		Button getChecksumBtn = (Button) sv.findViewById(R.id.getChecksumBtn);
		sv.findViewById(R.id.funBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
		getChecksumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the 60-second wait runs, a toast is shown and no request is sent.
				if(canGetCheckCode){
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(LoginBaseActivity.this, TYPE_SENDVERIFYCODE, 0);
				}else{
					Toast.makeText(LoginBaseActivity.this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button nextBtn = (Button) sv.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed input is kept in checkCode for getRequestContent; an empty code
				// shows a field error and sends nothing.
				checkCode = checksumET.getText().toString().trim();
				if (TextUtils.isEmpty(checkCode)) {
					checksumET.setError("请先输入验证码!");
				} else {
					showProgress(null, getString(R.string.loading_data), null,
							null, true);
					sendRequest(LoginBaseActivity.this, TYPE_VERIFYCODE, 0);
				}
			}
		});

		if (ad != null) {
			if (!ad.isShowing()) {
				ad.getWindow().setContentView(sv);
				ad.show();
			}
		}

	}
 /**
  * Created in initPopuWindows and shown from onMenuOpened; its menu items send their clicks to
  * onClick.
  */
 PopupWindow popup;
@Override
public boolean onMenuOpened(int featureId, Menu menu) {
	if(popup!=null){
		// The popup is shown near the bottom left, and returning false keeps the normal options
		// menu from opening.
		popup.showAtLocation((View)findViewById(R.id.linearlayout), Gravity.BOTTOM|Gravity.LEFT, 20, 20);
	}
	return false;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// The dummy item keeps the options menu from being empty, so it can open and reach
	// onMenuOpened.
	menu.add("menu");
	return super.onPrepareOptionsMenu(menu);
}

/**
 * Closes the popup only if it exists and is showing.
 */
private void dimissPop() {
	if (popup != null) {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
}

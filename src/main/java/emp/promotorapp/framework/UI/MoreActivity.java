/*
 * Shows the "More" screen: account actions such as logout and password change, links to message,
 * notice and other screens, update and network checks, and unread-count badges. Each time the
 * activity resumes it sends three count requests in a chain, and each parsed response both updates
 * one badge and sends the next request. Requests are built in getRequestContent and answers
 * handled in parseResponse, and the base class gets the first chance at both.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.dialog.APPUpdateDialog;
import emp.promotorapp.framework.dialog.NetTestDialog;
import emp.promotorapp.framework.entity.AppVersion;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 更多-公共
 * 
 */
public class MoreActivity extends  BaseHttpActivity {
	private static final String TAG = "MoreActivity";

	/**
	 * Request types given to sendRequest and handed back to getRequestContent and parseResponse;
	 * they run in the order 1, 2, 3, and each one starts the next.
	 */
	private final int TYPE_GETMYNEWNOTICECOUNT=1;
	private final int TYPE_GETNEWMESSAGECOUNT=2;
	private final int TYPE_GETNEWNOTICELISTBYCATALOG=3;

	private TextView tv_deviceID;


	private AppVersion appversion;

	private TextView iv_lovebabycount;//爱宝的  资讯数量
	private TextView iv_messagecount;//消息数量
	private TextView iv_noticecount;//通知数量

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		iniView();
	}

	protected void onStart() {
		super.onStart();
		// With no AuthKey the screen still opens, but a toast asks the user to log in.
		if(TextUtils.isEmpty(AuthKey)){
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting the chain on every resume refreshes the badges after the user comes back from
		// the message or notice lists.
		sendRequest(this,TYPE_GETMYNEWNOTICECOUNT, 0);
	}

	private Button funBtn;
	private LinearLayout rightFunLL;
	private void iniView(){
		rightFunLL=(LinearLayout) this.findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtTitle)).setText("更多");
		funBtn=(Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setText("注销");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.contactBtn).setOnClickListener(this);
		findViewById(R.id.modifypwBtn).setOnClickListener(this);
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		findViewById(R.id.checkUpdateBtn).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
		findViewById(R.id.getnoticeBtn).setOnClickListener(this);
		findViewById(R.id.getmessageBtn).setOnClickListener(this);
		findViewById(R.id.checknetBtn).setOnClickListener(this);

		tv_deviceID=(TextView) findViewById(R.id.tv_deviceID);
		tv_deviceID.setText("设备识别号:"+tm.getDeviceId());

		findViewById(R.id.ll_loginInfo).setOnClickListener(this);
		findViewById(R.id.ll_lovebaby).setOnClickListener(this);

		iv_lovebabycount = (TextView) findViewById(R.id.iv_lovebabycount);
		iv_noticecount = (TextView) findViewById(R.id.iv_noticecount);
		iv_messagecount = (TextView) findViewById(R.id.iv_messagecount);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both buttons show the same confirmation; confirming logs out only when an AuthKey is
			// present, and cancelling does nothing.
			case R.id.funBtn:
			case R.id.btnExit://退出登录
				new AlertDialog.Builder(MoreActivity.this)
						.setMessage("是否确认注销？")
						.setTitle("注销")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										if(!TextUtils.isEmpty(AuthKey)){
											logout();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
				break;
			case R.id.navBack://返回
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, MainTabActivity.class);
				intent.putExtra("Mcode", 0);
				// CLEAR_TOP returns to an existing MainTabActivity in the task instead of stacking
				// another one; Mcode 0 keeps MainInfoActivity as its first page.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
				break;
			case R.id.getmessageBtn:
				this.openActivity(NT_MessageListActivity.class);
				break;
			case R.id.getnoticeBtn:
				this.openActivity(NT_NoticeListBaseHttpActivity.class);
				break;
			case R.id.ll_lovebaby:
				this.openActivity(LoveBabyHomeActivity.class);
				break;
			case R.id.modifypwBtn://修改密码
				if(!TextUtils.isEmpty(AuthKey)){
					Intent passwordIntent = new Intent();
					passwordIntent.setClass(MoreActivity.this, PassWordModifyActivity.class);
					startActivity(passwordIntent);
				}
				break;
				case R.id.aboutBtn://关于
				Intent aboutIntent = new Intent(this, aboutactivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.checkUpdateBtn:
				// A cached server version opens the update dialog at once. Otherwise a request of
				// type TYPE_GETLASTVERSIONINFOJSON is sent with a progress dialog.
				appversion = (AppVersion) util.GetObjectValue("ServerVerison");
				if (appversion != null) {
					APPUpdateDialog ldowndialog = new APPUpdateDialog(this);
					ldowndialog.show();
				} else {
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_GETLASTVERSIONINFOJSON, 0);
				}
				break;

			case R.id.checknetBtn://网络检测
				// With no connection only a message dialog is shown and the test dialog is
				// skipped.
				if (!isConnectInternet()) {
					Tools.ShowmessageDialog(MoreActivity.this, "当前无网络");
					return;
				}
				NetTestDialog dialog = new NetTestDialog(this);
				dialog.show();
				break;
			case R.id.ll_loginInfo:
				this.openActivity(LoginInfoActivity.class);
				break;
		}
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type){
		// A non-null call from the base class is used as it is; for the types here a
		// notice-service call is built that carries AuthKey. A type not matched below leaves
		// Method unset.
		RemoteProcessCall remoteProcessCall=super.getRequestContent(type);
		if(remoteProcessCall!=null)
		{
			return remoteProcessCall;
		}
		remoteProcessCall=new RemoteProcessCall();
		remoteProcessCall.REMOTE=new APIWEBSERVICE().REMOTE_NOTICESERVICE;
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch(type){
			case TYPE_GETMYNEWNOTICECOUNT:
				remoteProcessCall.Method="GetMyNewNoticeCount";
				break;
			case TYPE_GETNEWMESSAGECOUNT:
				remoteProcessCall.Method="GetNewMessageCount";
				break;
			case TYPE_GETNEWNOTICELISTBYCATALOG://资讯数量
				remoteProcessCall.Method="GetNewNoticeListByCatalog";
				// Only this request adds a Catalog parameter.
				Params.put("Catalog", 201);
				break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type,Object response) {
		// Removed before delegating, so the progress dialog closes for every response, including those the
		// base class consumes.
		removeDialog(DIALOG_PROGRESS);
		if(super.parseResponse(type, response)){
			return true;
		}
		// Responses not consumed by the base class must be a SoapObject whose first property is a
		// numeric string; parseInt throws otherwise.
		SoapObject soapObject=(SoapObject)response;
		int count=Integer.parseInt(soapObject.getPropertyAsString(0));
		switch(type){
			case TYPE_GETMYNEWNOTICECOUNT:
				// The next request in the chain is sent before this badge is updated. A count
				// above 0 shows it as text, and 0 or less hides the badge.
				sendRequest(this,TYPE_GETNEWMESSAGECOUNT, 0);
				if(count>0){
					iv_noticecount.setText(count+"");
					iv_noticecount.setVisibility(View.VISIBLE);
				}else{
					iv_noticecount.setVisibility(View.GONE);
				}
				break;
			case TYPE_GETNEWMESSAGECOUNT:
				sendRequest(this,TYPE_GETNEWNOTICELISTBYCATALOG, 0);
				if(count>0){
					iv_messagecount.setText(count+"");
					iv_messagecount.setVisibility(View.VISIBLE);
				}else{
					iv_messagecount.setVisibility(View.GONE);
				}
				break;

			case  TYPE_GETNEWNOTICELISTBYCATALOG:
				if(count>0){
					iv_lovebabycount.setText(count+"");
					iv_lovebabycount.setVisibility(View.VISIBLE);
				}else{
					iv_lovebabycount.setVisibility(View.GONE);
				}
				break;
		}
	
		// Every response that reaches this point counts as handled, whatever its type.
		return true;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back to the main tab the same way navBack does, but without CLEAR_TOP.
		boolean res=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);
			startActivity(intent);
			this.finish();
			res=true;
			break;
		}
		return res;
	}

	/**
	 * @Description: 注销逻辑
	 *
	 */
	private void logout() {
		// The progress dialog is closed at the start of the callback, whatever the result.
		showProgress(null, "正在注销中...", null, null, true);
		Manager.getInstatince().Logout(AuthKey, new UICallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				removeDialog(DIALOG_PROGRESS);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					// The result is read as an integer; only 1 clears the stored password and
					// AuthKey, opens login and closes this screen, and any other code only shows a
					// toast.
					int rerultCode = Integer.parseInt(obj.toString());
					switch (rerultCode) {
						case 1:
							util.setStringValue("Password", "");
							util.setStringValue("AuthKey", "");
							Intent loginintent = new Intent(MoreActivity.this,
									LoginBaseActivity.class);
							startActivity(loginintent);
							MoreActivity.this.finish();
							break;
						default:
							Toast.makeText(MoreActivity.this, "!",
									Toast.LENGTH_SHORT).show();
							break;
					}
				} else {
					// On a failed call the credentials are still cleared and login is opened, but
					// this activity is not finished.
					Intent loginintent = new Intent(MoreActivity.this,
							LoginBaseActivity.class);
					util.setStringValue("Password", "");
					util.setStringValue("AuthKey", "");
					startActivity(loginintent);
				}
			}

			public void onDownloadSize(int size) {
			}
		});
	}
}

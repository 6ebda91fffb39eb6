/*
 * Lets a promoter give a product to the member already stored under "Member" in the shared util
 * store. The product code is typed in or filled from a CaptureActivity scan, and the submit button
 * sends a RetailerGivenOut call. A positive result chains a GetMemberPointsBalance call that
 * refreshes the points label. Each call goes sendRequest(type), then getRequestContent(type)
 * builds the call, then parseResponse(type, response) handles the reply. Every sendRequest here is
 * preceded by showProgress, and parseResponse removes that dialog first.
 */
package emp.promotorapp.framework.UI;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MB_MemberGiftActivity extends BaseHttpActivity {
	private TextView tv_membername,tv_memberphone,tv_memberpoints;
	private Member member;
	
	private Dialog ad;
	private static final int TYPE_RETAILERGIVENOUT = 3;
	private static final int TYPE_GETMEMBERPOINTSBALANCE = 4;
	
	private EditText ev_productcode,ev_remark;
	private String checkCode; 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membersalesreturn);
		
		// "Member" must be set before this screen opens, because initview reads from it with no
		// null check.
		member=(Member)util.GetObjectValue("Member");
	
		//UI初始化
		initview();
	}

	//UI初始化
	private void initview() {
		tv_membername=(TextView)findViewById(R.id.tv_membername);
		tv_memberphone=(TextView)findViewById(R.id.tv_memberphone);
		tv_memberpoints=(TextView)findViewById(R.id.tv_memberpoints);
		tv_membername.setText(member.getName());
		tv_memberphone.setText(member.getMobile());		
		tv_memberpoints.setText(String.valueOf(member.getMemberPoints())+"分");
		
		
		((TextView)findViewById(R.id.tv_marktitle)).setText("赠送备注");
		((TextView)findViewById(R.id.txtTitle)).setText("赠送扫码");
		Button funBtn = (Button)findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		ev_productcode=(EditText)findViewById(R.id.ev_productcode);
		ev_remark=(EditText)findViewById(R.id.ev_remark);
		ev_remark.setHint("赠送原因");
		
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		Button bt_sumibt = (Button)findViewById(R.id.bt_sumibt);
		bt_sumibt.setOnClickListener(this);
		bt_sumibt.setText("确认赠送");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_scancode:
			Intent i = new Intent();
			i.setClass(this, CaptureActivity.class);
			// The scan is started with RESULT_SCAN as the request code, but onActivityResult
			// compares the result code against that same constant.
			startActivityForResult(i, CaptureActivity.RESULT_SCAN);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_sumibt:
			showProgress(null, getString(R.string.loading_data), null,null, true);
			sendRequest(this, TYPE_RETAILERGIVENOUT, 0);
			break;

		default:
			break;
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_SCAN result fills the product field, from the "ponitcode" extra; any other
		// result leaves the field as it was.
		if (resultCode ==CaptureActivity.RESULT_SCAN) { // 扫一扫回调
			Bundle bundle = data.getExtras();
			String ponitcode=bundle.getString("ponitcode");
			ev_productcode.setText(ponitcode);				
		}		
	}
 
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the call; only when it returns null are
		// the two types here built, and an unknown type stays null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null){
			switch(type){
			case TYPE_RETAILERGIVENOUT://赠送
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "RetailerGivenOut";
				Map<String, Object> params = new HashMap<String, Object>(); 
				params.put("AuthKey", this.AuthKey);
				params.put("MemberID",member.getID()); 
				params.put("ClientID",user.getClientID());
				// Both text fields are read when the call is built, so an empty field is sent as
				// an empty string.
				params.put("ProductCode",String.valueOf(ev_productcode.getText()));
				params.put("GivenRemark",String.valueOf(ev_remark.getText())); 
				remoteProcessCall.Params = params;
				break;
			case TYPE_GETMEMBERPOINTSBALANCE://积分余额
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetMemberPointsBalance";
				Map<String, Object> params2 = new HashMap<String, Object>(); 
				params2.put("AuthKey", this.AuthKey);
				params2.put("MemberID",member.getID()); 			
				remoteProcessCall.Params = params2;
				break;			

			default:
				break;
		}	
	}		
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// When the base class does not handle the reply, it is a SoapObject whose first property
		// carries the result.
		if (!super.parseResponse(type, response)){
			SoapObject soapObject = (SoapObject)response;
			switch(type){			
			case TYPE_RETAILERGIVENOUT://赠送
				// Codes -1, -2, -3, -11 and -12 each open their own error dialog; any other value
				// of zero or below, such as -5, shows a toast with the number appended.
				int result=Integer.parseInt(soapObject.getProperty(0).toString());
				if(result>0)
				{
					showProgress(null, getString(R.string.loading_data), null,null, true);
					// This second request gets its own progress dialog, which the balance reply
					// removes when parseResponse runs again.
					sendRequest(this, TYPE_GETMEMBERPOINTSBALANCE, 0);// 刷新积分余额
					
					showShortToast("操作成功！");
					
				}else
				{//请求失败	
					switch(result){
					
					case -11:showError("错误", "无合适的买赠活动");break;
					case -12:showError("错误", "购买数量不够买赠要求");break;
					case -3:showError("错误","产品码不为当前门店的存货");break;
					case -2:showError("错误","产品码不为可销售状态");break;
					case -1:showError("错误","产品码无效 ");break;
					default: showShortToast("操作未成功"+result);break;
					}
				}				
				break;
			case TYPE_GETMEMBERPOINTSBALANCE://积分余额
				Float balance = Float.parseFloat(soapObject.getProperty(0)
						.toString());
				// The balance comes back as a decimal string and is truncated, so "125.8" shows as
				// 125分. A negative balance leaves the old label in place.
				int points = (int) balance.floatValue();
				if (points >= 0) {
					tv_memberpoints.setText(String.valueOf(points) + "分");
				}
				break;
			default:
				break;
			}
		}
		// The method returns true whether the reply was handled here or by the base class.
		return true;
	}	
}

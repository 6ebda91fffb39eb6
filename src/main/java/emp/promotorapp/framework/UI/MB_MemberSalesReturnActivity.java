/*
 * Member return screen: it shows the member held in util under "Member", takes a product code that
 * is typed or scanned, and on submit opens an SMS verification dialog. Four web calls are chained
 * through getRequestContent and parseResponse. SendVerifyCode returns a VerifyID, and VerifyCode
 * checks the entered code against it. On a reply of 0, RetailerSellOutReturn submits the return,
 * and on a positive reply GetMemberPointsBalance refreshes the points shown. The fields member,
 * checkCode, VerifyID and ad are shared across these steps, so VerifyCode depends on a prior
 * SendVerifyCode having stored VerifyID.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * 会员退货页面
 */
public class MB_MemberSalesReturnActivity extends BaseHttpActivity {
	private TextView tv_membername;// 会员名
	private TextView tv_memberphone;// 会员电话
	private TextView tv_memberpoints;// 会员积分
	private EditText ev_productcode;// 产品码
	private EditText ev_remark;// 备注
	/**
	 * Loaded in onCreate before any view setup; the header and all four requests read its ID or
	 * mobile, so it must be present in util.
	 */
	private Member member;
	/**
	 * The request ids follow the order of the flow: send the code, verify it, submit the return,
	 * then refresh the balance.
	 */
	private static final int TYPE_SENDVERIFYCODE = 1;
	private static final int TYPE_VERIFYCODE = 2;
	private static final int TYPE_RETAILERSELLOUTRETURN = 3;
	private static final int TYPE_GETMEMBERPOINTSBALANCE = 4;
	/**
	 * Holds the current SMS dialog so parseResponse can dismiss it once VerifyCode answers; it is
	 * replaced on each submit.
	 */
	private Dialog ad;
	/** 验证码 */
	private String checkCode;
	/** VerifyID */
	private int VerifyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membersalesreturn);
		// Must run before initview, which reads the member's name, mobile and points straight into
		// the header.
		member = (Member) util.GetObjectValue("Member");
		initview();
		// Gives the product code field input focus on entry, so a typed code or keyboard-style
		// scanner input lands there.
		ev_productcode.setFocusable(true);
		ev_productcode.setFocusableInTouchMode(true);
	    ev_productcode.requestFocus();
		ev_productcode.requestFocusFromTouch();
	}

	private void initview() {
		tv_membername = (TextView) findViewById(R.id.tv_membername);
		tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		tv_membername.setText(member.getName());
		tv_memberphone.setText(member.getMobile());
		// Points are shown with a "分" suffix, e.g. 120 becomes "120分"; the balance refresh later
		// uses the same format.
		tv_memberpoints.setText(String.valueOf(member.getMemberPoints()) + "分");

		((TextView) findViewById(R.id.txtTitle)).setText("会员退货");
		Button funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
		ev_remark = (EditText) findViewById(R.id.ev_remark);
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		findViewById(R.id.bt_sumibt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.bt_scancode:// 扫描二维码
			i = new Intent(MB_MemberSalesReturnActivity.this,
					CaptureActivity.class);
			startActivityForResult(i, CaptureActivity.RESULT_SCAN);
			break;
		// 返回按钮
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_sumibt:// 提交
			// checkCode briefly holds the product code only for the empty check; nextBtn
			// overwrites it with the SMS code before VerifyCode, and the return request reads the
			// product code from the field directly.
			checkCode = ev_productcode.getText().toString().trim();
			if (TextUtils.isEmpty(checkCode)) {
				showShortToast("请先输入产品码!");
			} else {
				showexchangedialog();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is compared with the same constant that was passed as the request code; the
		// scanned "ponitcode" extra replaces any typed text.
		if (resultCode == CaptureActivity.RESULT_SCAN) {
			String ponitcode = data.getExtras().getString("ponitcode");
			ev_productcode.setText(ponitcode);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Base-class request types take precedence; only when it returns null are the local types
		// built.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null) {
			return rpc;
		} else {
			switch (type) {
			case TYPE_SENDVERIFYCODE:// 获取验证码
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_VCIFSERVICE;
				rpc.Method = "SendVerifyCode";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("Classify", 6);
				params.put("Mobile", member.getMobile());
				rpc.Params = params;
				break;
			case TYPE_VERIFYCODE:// 验证码校验
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_VCIFSERVICE;
				rpc.Method = "VerifyCode";
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("AuthKey", AuthKey);
				// VerifyID comes from the latest positive SendVerifyCode reply; if no code was
				// requested, it still holds its default 0.
				param.put("VerifyID", VerifyID);
				param.put("Mobile", member.getMobile());
				param.put("Code", checkCode);
				rpc.Params = param;
				break;
			case TYPE_RETAILERSELLOUTRETURN:// 会员退货提交
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				rpc.Method = "RetailerSellOutReturn";
				Map<String, Object> param1 = new HashMap<String, Object>();
				param1.put("AuthKey", AuthKey);
				param1.put("MemberID", member.getID());
				param1.put("ClientID", user.getClientID());
				// The product code and remark are read untrimmed at request time, unlike the
				// trimmed empty check in onClick.
				param1.put("ProductCode",
						String.valueOf(ev_productcode.getText()));
				param1.put("ReturnRemark", String.valueOf(ev_remark.getText()));
				rpc.Params = param1;
				break;
			case TYPE_GETMEMBERPOINTSBALANCE:// 获取用户可用积分
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				rpc.Method = "GetMemberPointsBalance";
				Map<String, Object> param2 = new HashMap<String, Object>();
				param2.put("AuthKey", AuthKey);
				param2.put("MemberID", member.getID());
				rpc.Params = param2;
				break;
			default:
				break;
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(final int type, Object response) {
		this.removeDialog(DIALOG_PROGRESS);
		// 退货提交的响应即使已被基类处理也继续处理
		if (super.parseResponse(type, response) && type != TYPE_RETAILERSELLOUTRETURN) {
			return true;
		}
		// A null response is treated as a network failure; Retry resends the same type, rebuilding
		// its parameters from the current fields.
		if (response == null) {
			new AlertDialog.Builder(this).setIcon(R.drawable.question)
					.setTitle("因网络原因，操作失败。是否重试？")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MB_MemberSalesReturnActivity.this.showProgress(null,
											MB_MemberSalesReturnActivity.this.getString(R.string.loading_data), 
											null, null, true);
									MB_MemberSalesReturnActivity.this.sendRequest(
											MB_MemberSalesReturnActivity.this, type, 0);
								}
							}).setNegativeButton("取消", null).show();
		} else {
			SoapObject sb = (SoapObject) response;
			int result;
			switch (type) {
			case TYPE_SENDVERIFYCODE:// 获取验证码
				result = Integer.parseInt(sb.getProperty(0).toString());
				if (result <= 0) {
					switch (result) {
					case -1100:
						showError("错误", "验证码短信发送失败");
						break;
					case -1101:
						showError("错误", "无验证码模板");
						break;
					case -1102:
						showError("错误", "短信模板内容为空 ");
						break;
					default:
						break;
					}
				} else {
					// A positive result becomes the VerifyID for the next VerifyCode; 0 and
					// unlisted negative values show no message.
					VerifyID = result;
					// The scheduled task runs once after 60 * 1000 = 60 000 ms and cancels the
					// timer, which ends its background thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
						}
					}, 60 * 1000);
					showShortToast("短信已发送，请查收!");
				}
				break;
			case TYPE_VERIFYCODE:
				// The dialog is dismissed before the result is read, so after a failure the user
				// must submit again to reopen it; VerifyID is kept.
				if(ad!=null){
					if(ad.isShowing()){
						ad.dismiss();
					}
				}
				result = Integer.parseInt(sb.getProperty(0).toString());
				switch (result) {
				// 0 is the only accepted result, and it immediately chains the return submission
				// under a new progress dialog.
				case 0:
					showProgress(null,
							MB_MemberSalesReturnActivity.this.getString(R.string.loading_data), 
							null, null, true);
					this.sendRequest(MB_MemberSalesReturnActivity.this,
							TYPE_RETAILERSELLOUTRETURN ,0);
					break;
				case -1040:
					showError("错误", "验证码校验失败");
					break;
				default:
					showError("错误", "验证码校验失败");
					break;
				}
				break;
			case TYPE_RETAILERSELLOUTRETURN:// 会员退货
				int txtresult = Integer.parseInt(sb.getProperty(0).toString());
				// A positive result means the return succeeded; the balance request follows so the
				// points shown reflect the deduction.
				if (txtresult > 0) {
					this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
					this.sendRequest(MB_MemberSalesReturnActivity.this,
							TYPE_GETMEMBERPOINTSBALANCE, 0);
					this.showShortToast("退货成功！");
				} else {
					// Only the listed codes produce a message; 0 or any other negative value shows
					// nothing.
					switch (txtresult) {
					case -1: // 该积分码不是该客户所购买
						this.showError("错误", "该积分码不是该客户所购买");
						break;
					case -2:// 积分余额不够
						this.showError("错误", "积分余额不够");
						break;
					case -3:// 购买超期不可退货
						this.showError("错误", "购买超期不可退货");
						break;
					case -4:// 退货门店不是购买的门店
						this.showError("错误", "退货门店不是购买的门店");
						break;
					case -5:// 该产品码已退货
						this.showError("错误", "该产品码已退货");
						break;
					case -6:// 其他错误
						this.showError("错误", "其他错误");
						break;
					case -11:// 无该产品的销售记录
						this.showError("错误", "无该产品的销售记录");
						break;
					case -12:// 产品码无效
						this.showError("错误", "产品码无效");
						break;
					case -13:// 产品码不为已零售销售状态
						this.showError("错误", "产品码不为已零售销售状态");
						break;
					case -14:// 产品码不为当前门店的产品
						this.showError("错误", "产品码不为当前门店的产品");
						break;
					case -15:// 买赠礼品已赠送
						this.showError("错误", "买赠礼品已赠送");
						break;
					}
				}
				break;
			case TYPE_GETMEMBERPOINTSBALANCE:// 获取用户可用积分
				// The balance is parsed as a float and truncated, e.g. "125.8" becomes 125; only
				// values above 0 update the label, so a zero balance leaves the old text.
				int commresult = (int) Float.parseFloat(sb.getProperty(0)
						.toString());
				if (commresult > 0) {
					tv_memberpoints.setText(String.valueOf(commresult) + "分");
				}
				break;
			}
		}
		// Returns true for every path, including the retry dialog.
		return true;

	}

	/**
	 * 弹出短信验证窗口
	 */
	private void showexchangedialog() {
		// A fresh Dialog is built on each submit and replaces the ad reference; its views exist
		// only inside this dialog.
		ad = new Dialog(this);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setCancelable(true);
		View sv = LayoutInflater.from(this).inflate(
				R.layout.exchangecheckcode, null, false);
		((TextView) sv.findViewById(R.id.txtTitle)).setText("短信验证");
		final TextView phoneNumET = (TextView) sv.findViewById(R.id.phoneNumET);
		phoneNumET.setText(member.getMobile());
		final EditText checksumET = (EditText) sv.findViewById(R.id.checksumET);
		Button getChecksumBtn = (Button) sv.findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress(null,
						MB_MemberSalesReturnActivity.this.getString(R.string.loading_data), 
						null, null, true);
				// Requesting a code can be repeated, and each positive reply overwrites VerifyID.
				sendRequest(MB_MemberSalesReturnActivity.this, TYPE_SENDVERIFYCODE, 0);// 获取验证码
			}
		});

		Button nextBtn = (Button) sv.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code blocks the request; otherwise the trimmed text becomes the Code
				// parameter of VerifyCode.
				checkCode = checksumET.getText().toString().trim();
				if (TextUtils.isEmpty(checkCode)) {
					Toast.makeText(MB_MemberSalesReturnActivity.this, "请先输入验证码!",
							Toast.LENGTH_SHORT).show();
				} else {
					showProgress(null,
							MB_MemberSalesReturnActivity.this.getString(R.string.loading_data), 
							null, null, true);
					sendRequest(MB_MemberSalesReturnActivity.this, TYPE_VERIFYCODE, 0);// 验证码校验
				}
			}
		});
		if (ad != null && !ad.isShowing()) {
			ad.getWindow().setContentView(sv);
			ad.show();
		}
	}
}

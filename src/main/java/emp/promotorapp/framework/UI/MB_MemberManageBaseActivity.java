/*
 * Member-management home screen: it lays out a set of tiles, reports the retailer's member counts,
 * and routes each tile to its screen. initView wires every tile to onClick and gives it a touch
 * listener that swaps its inner button's pressed and normal drawables. It also asks Manager for
 * member statistics for the logged-in user's client and fills three counters when the callback
 * reports success. The on-screen back button and the hardware back key both return to
 * MainTabActivity in the same way. An IsAccountOpen web call is also defined through the
 * BaseHttpActivity hooks getRequestContent and parseResponse, and its reply sets isaccountopen.
 */
package emp.promotorapp.framework.UI;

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
import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 会员管理首页
 */
public class MB_MemberManageBaseActivity extends BaseHttpActivity{
	private TextView tv_mbCount;
	private TextView tv_AddCount;
	private TextView tv_ActiveCount;
	/**
	 * Starts false and is set to true only in parseResponse, when IsAccountOpen returns a value
	 * greater than zero.
	 */
	private boolean isaccountopen=false;
	private Button funBtn;
	/**右上角功能按钮所在的LinearLayout*/
	private LinearLayout rightFunLL;
	
	/**
	 * Request type that getRequestContent and parseResponse both switch on to build and read the
	 * IsAccountOpen call.
	 */
	private static final int TYPE_ISACCOUNTOPEN = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById lookup there resolves
		// against it.
		setContentView(R.layout.mb_membermanage);
		initView();
	}
	@Override
	protected  void onStart() {
		super.onStart();
		// AuthKey is inherited; when it is empty the user is told to log in, but the screen stays
		// open and its tiles stay active.
		if(TextUtils.isEmpty(AuthKey)){
			rightFunLL.setVisibility(android.view.View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView(){
		rightFunLL= (LinearLayout)findViewById(R.id.rightFunLL);
		((TextView)findViewById(R.id.txtTitle)).setText("会员管理");
		funBtn=(Button)findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setText("更多");
		rightFunLL.setVisibility(android.view.View.VISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
		
		//我的会员
		Button bt_mymb=(Button) findViewById(R.id.bt_mymb);
		findViewById(R.id.ll_mymb).setOnClickListener(this);
		// Each tile pairs a click handler, which is dispatched by view id in onClick, with a touch
		// listener given the tile's button plus its pressed and normal drawables.
		findViewById(R.id.ll_mymb).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_mymb,R.drawable.mymb_press,R.drawable.mymb));
		//查询会员
		Button bt_search=(Button) findViewById(R.id.bt_search);
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_search,R.drawable.searchmb_press,R.drawable.searchmb));
		//添加会员
		Button bt_add=(Button) findViewById(R.id.bt_add);
		findViewById(R.id.ll_add).setOnClickListener(this);
		findViewById(R.id.ll_add).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_add,R.drawable.addmember_press,R.drawable.addmember));
		//会员加分
		Button bt_addpoint=(Button) findViewById(R.id.bt_addpoint);
		findViewById(R.id.ll_addpoint).setOnClickListener(this);
		findViewById(R.id.ll_addpoint).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_addpoint,R.drawable.icon_1_n_press,R.drawable.icon_1_n));
		//积分兑换
		Button bt_Exchangedetail=(Button) findViewById(R.id.bt_Exchangedetail);
		findViewById(R.id.ll_Exchangedetail).setOnClickListener(this);
		findViewById(R.id.ll_Exchangedetail).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_Exchangedetail,R.drawable.tab_product_press,R.drawable.tab_product));
		//会员退货
		Button bt_sellout=(Button) findViewById(R.id.bt_sellout);
		findViewById(R.id.ll_salesreturn).setOnClickListener(this);
		findViewById(R.id.ll_salesreturn).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_sellout,R.drawable.searchsellout_press,R.drawable.searchsellout));
		//赠品库存
		Button btn_giftscan=(Button) findViewById(R.id.btn_giftscan);
		findViewById(R.id.ll_giftscan).setOnClickListener(this);
		findViewById(R.id.ll_giftscan).setOnTouchListener(new MCS_LLStyleOnTouchListener(btn_giftscan,R.drawable.inventsearch_press,R.drawable.inventsearch));
		//获取赠品
		Button bt_getgift=(Button) findViewById(R.id.bt_getgift);
		findViewById(R.id.ll_getgift).setOnClickListener(this);
		findViewById(R.id.ll_getgift).setOnTouchListener(new MCS_LLStyleOnTouchListener(bt_getgift,R.drawable.searchsellout_press,R.drawable.searchsellout));
		//获取会员总数，本月新增，本月活跃数
		tv_mbCount=(TextView) findViewById(R.id.tv_mbCount);
		tv_AddCount=(TextView) findViewById(R.id.tv_AddCount);
		tv_ActiveCount=(TextView) findViewById(R.id.tv_ActiveCount);
		// The cast assumes util holds a UserInfo under "UserInfo"; its ClientID limits the count
		// query to this retailer's client.
		UserInfo user = (UserInfo)util.GetObjectValue("UserInfo");
		Manager.getInstatince().GetMemberCountsByRetailer(MB_MemberManageBaseActivity.this.AuthKey,
				user.getClientID(), 
				new UICallback() {
					@Override
					public void onDownloadSize(int size) {}
					@Override
					public void execute(DONERESULT.ERRORCODE errcode,Object obj) {
						// The progress dialog is removed on every outcome, but the counters are
						// overwritten only on SUCCESS; any other code leaves the layout's text.
						removeDialog(DIALOG_PROGRESS);
						if (errcode==DONERESULT.ERRORCODE.SUCCESS) {
							// On success obj is expected to be an RTMemberInfo; each count is
							// shown as a decimal string, e.g. 42 becomes "42".
							final DATASTRUCTURES.RTMemberInfo rtmbinfo=(DATASTRUCTURES.RTMemberInfo) obj;
							tv_mbCount.setText(String.valueOf(rtmbinfo.RegistMemberCounts));
							tv_AddCount.setText(String.valueOf(rtmbinfo.NewMemberCountsThisMonth));
							tv_ActiveCount.setText(String.valueOf(rtmbinfo.ActiveMemberThisMonth));
						}
					}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//更多
		case R.id.funBtn:
			Intent thisIntent=new Intent(this,MoreActivity.class);
			startActivity(thisIntent);
			break;
			//查询会员，会员加分，积分兑换，会员退货，赠品库存跳转到同一界面
		case R.id.ll_search:
		case R.id.ll_addpoint:
		case R.id.ll_Exchangedetail:
		case R.id.ll_salesreturn:
		case R.id.ll_giftscan:
			Intent findIntent=new Intent(this,MB_FindBaseActivity.class);
			startActivity(findIntent);
			break;
		//返回首页
		case R.id.navBack:
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainTabActivity in
			// the task, and finish() then removes this screen; onKeyDown repeats these steps for
			// the hardware back key.
			Intent intent = new Intent();
	    intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			//会员列表
		case R.id.ll_mymb:
			Intent mblistIntent=new Intent(this,MB_MemberListBaseActivity.class);
			startActivity(mblistIntent);
			break;
			//添加会员
		case R.id.ll_add:
			Intent iaddmember=new Intent(this,MB_MemberDetailActivity.class);
			iaddmember.putExtra("MMcode", 2001);
			startActivity(iaddmember);
			break;
			//获赠品
		case R.id.ll_getgift:
			openActivity(PDT_FeebieRuleActivity.class);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key returns false without calling
		// super.onKeyDown.
		boolean handled = false;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
	    intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance, so its request types take precedence over the
		// local ones.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null) {
			return rpc;
		}else{
			// For a type not listed below, a blank RemoteProcessCall with no REMOTE, Method or
			// Params is returned rather than null.
			rpc = new RemoteProcessCall();
			Map<String, Object> Params = new HashMap<String, Object>();
			switch(type){
			case TYPE_ISACCOUNTOPEN:
				APIWEBSERVICE wsdl = new APIWEBSERVICE();
				rpc.REMOTE=wsdl.REMOTE_URL;
				rpc.Method="IsAccountOpen";
				//处理参数
				Params.put("AuthKey", AuthKey);
				// This user is the inherited field, not the local variable of the same name in
				// initView.
				Params.put("ClientID", user.getClientID());
				rpc.Params=Params;
				break;	
			default:
				break;
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The progress dialog is dismissed before any parsing, so it closes even when the base
		// class handles the response.
		this.removeDialog(DIALOG_PROGRESS);
		if(!super.parseResponse(type, response)){
			SoapObject sb = (SoapObject) response;
			switch(type){
			case TYPE_ISACCOUNTOPEN:
				// The first SOAP property is parsed as an int: "1" sets the flag, while "0" or
				// "-3" shows the toast and leaves it false; non-numeric text throws
				// NumberFormatException.
				int result=Integer.parseInt(sb.getProperty(0).toString());
				if(result>0){
					isaccountopen=true;
				}else{
					showShortToast("门店未开通此项业务功能");
				}
				break;
			default:
				break;
			}
		}
		// Returns true for every type and result.
		return true;

	}
}

/*
 * Order management hub. Five buttons each open OrderListActivity with a server method name and a
 * title for one order status, while small count buttons show how many orders wait in each status.
 * The counts come from GetOrderTaskCountJson, requested in onCreate and again in onRestart so they
 * refresh after returning from a list. The reply is AES-decrypted JSON, parsed into DicDataItem
 * entries and applied by setCount. Both the back key and the nav back button go to MainTabActivity
 * with Mcode 0 instead of simply closing.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.DicDataItem;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderManageActivity extends BaseHttpActivity{

	/**
	 * Request type for the count query, the only request this screen builds.
	 */
	private static final int TYPE_GETORDERTASKCOUNTJSON= 1;
	private Button funBtn,bt_confirmcount,bt_needcount,bt_pickingcount,bt_takeselfcount,bt_deliverycount;
	private LinearLayout rightFunLL;//右上角的功能列表
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordermanage);
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETORDERTASKCOUNTJSON, 0);
	}
	@Override
	protected void onStart()  
	{  
		 super.onStart();
		 // The login panel shows whenever no AuthKey is held; it is checked in onStart so it is
		 // re-evaluated each time the screen becomes visible.
		 if(TextUtils.isEmpty(AuthKey)){
			 rightFunLL.setVisibility(View.VISIBLE);
			 Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		 }else{
			 rightFunLL.setVisibility(View.GONE);
		 }
	}
	@Override
	protected void onRestart(){
		// Runs when coming back from another activity, so counts changed there are fetched again.
		super.onRestart();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETORDERTASKCOUNTJSON, 0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bl=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here and replaced by an explicit jump to the main tab screen; other
			// keys return false.
			Intent intent	=	new Intent();
			intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);
			startActivity(intent);
			finish();
			bl=true;
			break;
		}
		return bl ;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		rightFunLL	=	(LinearLayout) findViewById(R.id.rightFunLL);
		
		TextView	view			=	(TextView) findViewById(R.id.txtTitle);
		view.setText("订单管理");
		funBtn		 				= 	(Button) findViewById(R.id.funBtn);
		
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_NeedConfirm).setOnClickListener(this);
		findViewById(R.id.bt_NeedPicking).setOnClickListener(this);
		findViewById(R.id.bt_NeedDelivery).setOnClickListener(this);
		findViewById(R.id.bt_NeedSignIn).setOnClickListener(this);
		findViewById(R.id.bt_NeedTakeSelf).setOnClickListener(this);
		
		bt_needcount			=	(Button) findViewById(R.id.bt_needcount);
		bt_deliverycount	=	(Button) findViewById(R.id.bt_deliverycount);
		bt_takeselfcount	=	(Button) findViewById(R.id.bt_takeselfcount);
		bt_pickingcount	=	(Button) findViewById(R.id.bt_pickingcount);
		bt_confirmcount		=	(Button) findViewById(R.id.bt_confirmcount);
		
	}
	
	/**
	 * 处理一般的点击事件
	 */
	public void onClick(View v){
		Intent intent	=	new Intent() ;
		switch(v.getId()){
		case R.id.navBack:
			intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);
			startActivity(intent);
			finish();
			break;
		// Each status button differs only in the method name and title; OrderListActivity calls
		// that method by name, so the string must match a server method.
		case R.id.bt_NeedConfirm:
			intent.setClass(this, OrderListActivity.class);
			intent.putExtra("CallAPI", "GetNeedConfirmOrderJson");
			intent.putExtra("Title","待确认订单");
			startActivity(intent);
			break;
		case R.id.bt_NeedPicking:
			intent.setClass(this, OrderListActivity.class);
			intent.putExtra("CallAPI", "GetNeedPickingOrderJson");
			intent.putExtra("Title","待配货订单");
			startActivity(intent);
			break;
		case R.id.bt_NeedTakeSelf:
			intent.setClass(this, OrderListActivity.class);
			intent.putExtra("CallAPI", "GetNeedTakeSelfOrderJson");
			intent.putExtra("Title","待自提订单");
			startActivity(intent);
			break;
		case R.id.bt_NeedDelivery:
			intent.setClass(this, OrderListActivity.class);
			intent.putExtra("CallAPI", "GetNeedDeliveryOrderJson");
			intent.putExtra("Title","待发货订单");
			startActivity(intent);
			break;
		case R.id.bt_NeedSignIn:
			intent.setClass(this, OrderListActivity.class);
			intent.putExtra("CallAPI", "GetNeedSignInOrderJson");
			intent.putExtra("Title","待签收订单");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取请求数据
	 */
	public RemoteProcessCall getRequestContent(int requestTpye) {
		RemoteProcessCall r = super.getRequestContent(requestTpye);
		if (r != null) {
			return r;
		}
		r = new RemoteProcessCall();
		Map<String, Object> params = new HashMap<String, Object>();
		switch (requestTpye) {
		case TYPE_GETORDERTASKCOUNTJSON:
			r.REMOTE=(new APIWEBSERVICE().REMOTE_URL);
			r.Method = ("GetOrderTaskCountJson");
			params.put("AuthKey", AuthKey);
			break;
		}
		r.Params = params;
		return r;
	}

	/**
	 * 解析返回值
	 */
	public boolean parseResponse(final int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject so = (SoapObject) response;
			switch (type) {
			case TYPE_GETORDERTASKCOUNTJSON:
				// The first property is an encrypted string; decrypting it yields a JSON array of
				// items, each with an ID and a value.
				String Aesvalue = new AESProvider().decrypt((so.getProperty(0)).toString());
				Gson gson = new Gson();
				Type typeToken	= new TypeToken<ArrayList<DicDataItem>>(){}.getType();
				ArrayList<DicDataItem> taskcountlist	=	gson.fromJson(Aesvalue, typeToken);
				// A null parse result leaves the count buttons as they were after the previous
				// reply.
				if(taskcountlist!=null){
					setCount(taskcountlist);
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * Hides all five count buttons first so stale counts vanish, then shows one for each item
	 * whose ID is 1, 2, 8, 9 or 10 and whose value is not "0". For example, [{ID 8, value "3"},
	 * {ID 1, value "0"}] shows only the picking count, with "3". Other IDs are ignored.
	 */
	private void setCount(ArrayList<DicDataItem> taskcountlist){
		bt_confirmcount.setVisibility(View.GONE);
		bt_needcount.setVisibility(View.GONE);
		bt_pickingcount.setVisibility(View.GONE);
		bt_takeselfcount.setVisibility(View.GONE);
		bt_deliverycount.setVisibility(View.GONE);
		
		for(DicDataItem dicDataItem : taskcountlist){
			switch (dicDataItem.getID()) {
			case 1:
				if(!dicDataItem.getValue().equals("0")){
					// The value string is shown as the button text unchanged.
					bt_confirmcount.setText(dicDataItem.getValue());
					bt_confirmcount.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(!dicDataItem.getValue().equals("0")){
					bt_needcount.setText(dicDataItem.getValue());
					bt_needcount.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				if(!dicDataItem.getValue().equals("0")){
					bt_pickingcount.setText(dicDataItem.getValue());
					bt_pickingcount.setVisibility(View.VISIBLE);
				}
				break;
			case 9:
				if(!dicDataItem.getValue().equals("0")){
					bt_takeselfcount.setText(dicDataItem.getValue());
					bt_takeselfcount.setVisibility(View.VISIBLE);
				}
				break;
			case 10:
				if(!dicDataItem.getValue().equals("0")){
					bt_deliverycount.setText(dicDataItem.getValue());
					bt_deliverycount.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}

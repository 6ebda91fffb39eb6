/*
 * Shows the logged-in member's points-exchange orders as a list, and each row nests a list of that
 * order's gift items. On creation it first requests an attachment download URL and turns it into
 * an image preview prefix. Only when that reply is parsed does it request the order list, so the
 * prefix is set before any row is built. The order reply is AES-encrypted JSON that Gson turns
 * into ExchangeOrder objects, kept in a field that the inner adapter reads. Tapping a row opens
 * the detail screen, and a positive State returned from it reloads the list.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.adapter.ExchangeOrderGiftAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.ExchangeOrder;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyExchangeOrderActivity extends BaseHttpActivity {

	/**
	 * Request codes passed to sendRequest and switched on in both getRequestContent and
	 * parseResponse.
	 */
	private static final int TYPE_GETMYEXCHANGEORDERLIST = 1;
	private static final int TYPE_GETAttachmentDownloadURL = 2;
	private List<ExchangeOrder> exchangeOrders;
	private OrderAdapter mOrderAdapter;
	private ListView order_list;
	private Button bt_couponcount;
	private TextView intefralExchangeCount;
	/**
	 * Stays empty if the URL reply is empty, and is handed to every row's gift adapter either way.
	 */
	private String PreImageDownPath="";
	private String imageDir;
	Member member;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangeorder);
		// The order request sends this member's ID, so it must be loaded before that request is
		// built.
		member = (Member) util.GetObjectValue("Member");
		((TextView)findViewById(R.id.txtTitle)).setText("我的订单");//标题
		findViewById(R.id.navBack).setOnClickListener(this);//返回
		findViewById(R.id.iv_logo2).setVisibility(View.GONE);
		bt_couponcount = (Button)findViewById(R.id.bt_couponcount);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);//添加按钮监听事件
		
		// The cart badge is shown only for a positive count and otherwise keeps its layout
		// visibility.
		if(MCApplication.shopcartNum>0){//如果有商品则显示
			bt_couponcount.setText(String.valueOf(MCApplication.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
		
		intefralExchangeCount =(TextView)findViewById(R.id.intefralExchangeCount);
		order_list=(ListView)findViewById(R.id.order_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ExchangeOrder exchangeOrder = exchangeOrders.get(position);
				Intent thisIntent = new Intent(MyExchangeOrderActivity.this,
						ExchangeOrderDetailActivity.class);
				thisIntent.putExtra("order", exchangeOrder);
				// onActivityResult ignores this request code 4 and acts only on the returned
				// extras.
				startActivityForResult(thisIntent, 4);
			}
		});
		
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// Only the URL is requested here; parseResponse requests the orders next, and the progress
		// dialog stays up until the order list is parsed.
		sendRequest(this, TYPE_GETAttachmentDownloadURL, 0);
		
		
		// Set after the request is sent, but it is read only in getView, which runs after the
		// orders arrive.
		imageDir =Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator + getResources().getString(R.string.ImagePath);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.shopCardBtn:
			openActivity(MyShopCartActivity.class);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			ret = true;
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		// Goes to the member tab screen with CLEAR_TOP instead of popping back to the previous
		// screen.
		Intent is = new Intent(this, MB_MemberTabActivity.class);
		is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(is);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// State defaults to 0, so the list reloads only when the detail screen reports a
			// positive value.
			int State = data.getExtras().getInt("State", 0);
			if (State > 0) { // 有变化
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_GETMYEXCHANGEORDERLIST, 0);
			}
		}
	}

	private void getExchangeOrders() {
		sendRequest(this, TYPE_GETMYEXCHANGEORDERLIST, 0);
	}

	/**
	 * 封装Webservice事务请求参数
	 */
	@Override
	public RemoteProcessCall getRequestContent(int reqCode) {
		// 1.调用父类方法获取公共部分
		RemoteProcessCall rpcs = super.getRequestContent(reqCode);
		// A non-null result means the base class built the call for this code, so it is returned
		// as is.
		if (rpcs != null)
			return rpcs;

		// 2.实例化一个事务调用
		rpcs = new RemoteProcessCall();
		// 3.封装请求参数: 方法名,Action,参数
		Map<String, Object> Params = new HashMap<String, Object>();
		switch (reqCode) {
		case TYPE_GETMYEXCHANGEORDERLIST: {
			// The two requests go to different endpoints: orders to REMOTE_URL, the attachment URL
			// to REMOTE_LOGINURL.
			rpcs.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			rpcs.Method = "GetExchangeOrderListByMemberIDJson";
			Params.put("AuthKey", AuthKey);
			Params.put("MemberID", member.getID());

		}
			break;
		case TYPE_GETAttachmentDownloadURL: {
			rpcs.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
			rpcs.Method = "GetAttachmentDownloadURL";
			Params.put("Guid", "");
		}
			break;
		default:
			break;
		}
		// An unknown code still returns a call, with no endpoint, no method and empty parameters.
		rpcs.Params = Params;
		return rpcs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int reqCode, Object response) {
		// A true result means the base class handled the reply.
		if (super.parseResponse(reqCode, response))
			return true;
		SoapObject rpc = (SoapObject) response;
		// 解析接口一
		switch (reqCode) {
		case TYPE_GETMYEXCHANGEORDERLIST: {
			// Closes the dialog opened in onCreate or onActivityResult.
			removeDialog(DIALOG_PROGRESS);
			util.Remove("OrderChangeAddress");
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<ExchangeOrder>>() {
			}.getType();
			AESProvider aesProvider = new AESProvider();
			// The first property holds the encrypted JSON text, which is decrypted before Gson
			// parses it into the typed list.
			String aesJSON = aesProvider.decrypt(rpc.getPropertyAsString(0));
			List<ExchangeOrder> orders = gson.fromJson(aesJSON, listType);
			fillData(orders);
		}

			break;
		case TYPE_GETAttachmentDownloadURL: {
			if(!TextUtils.isEmpty(rpc.getProperty(0).toString())) {
			     String path=rpc.getProperty(0).toString();
			     // Keeps everything before the first "?" and adds a fixed query, so "a/b.aspx?x=1"
			     // becomes "a/b.aspx?PreViewImage=Y&GUID=", ready for a GUID to be appended.
			     PreImageDownPath=path.substring(0, path.indexOf("?"))+"?PreViewImage=Y&GUID=";
		    }
			// Chains the order request so it starts only after the prefix is settled.
			getExchangeOrders();
		}
			break;

		default:
			break;
		}
		// Every code is reported as handled, including unknown ones.
		return true;
	}
	

	/**
	 * Replaces the field that the adapter reads, so the notify call redraws from the new list.
	 */
	private void fillData(List<ExchangeOrder> exchangeOrders) {
		this.exchangeOrders = exchangeOrders;
		intefralExchangeCount.setText("我的积分兑换记录（" + exchangeOrders.size() + "）");
		mOrderAdapter.notifyDataSetChanged();
	}

	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Before the first load the field is null, so the list shows no rows.
			return exchangeOrders == null ? 0 : exchangeOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return exchangeOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder holder;
			// New views are inflated once and their children cached in a holder; recycled views
			// reuse the holder from their tag.
			if (convertView == null) {
				holder = new OrderViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.exchangeorder_item, null);
				holder.AcceptDateTV = (TextView) convertView
						.findViewById(R.id.AcceptDateTV);
				holder.tv_giftcount = (TextView) convertView
						.findViewById(R.id.tv_giftcount);
				holder.orderStateTV = (TextView) convertView
						.findViewById(R.id.orderStateTV);
				holder.totalPointsTV = (TextView) convertView
						.findViewById(R.id.totalPointsTV);
				holder.productList = (ListView) convertView
						.findViewById(R.id.order_giftlist);
				
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}
			ExchangeOrder exchangeOrder = exchangeOrders.get(position);
			
			// A new gift adapter is built for each bound row, because a recycled view may have
			// shown another order.
			ExchangeOrderGiftAdapter exchangeOrderGiftAdapter = new ExchangeOrderGiftAdapter(
					MyExchangeOrderActivity.this,PreImageDownPath,imageDir,
					exchangeOrders.get(position).getItems());
			holder.productList.setAdapter(exchangeOrderGiftAdapter);
			// Runs after the adapter is set, so it works on this order's items and not the
			// previous ones.
			new ListViewUtility().setListViewHeightBasedOnChildren(holder.productList);
			holder.AcceptDateTV.setText(exchangeOrder.getAcceptDate());
			// Concatenating with "" turns the value into text; a null name would show as "null".
			holder.orderStateTV.setText(exchangeOrder.getStateName() + "");
			holder.totalPointsTV.setText(exchangeOrder.getTotalPoints() + "分");
			holder.tv_giftcount.setText("共"
					+ exchangeOrders.get(position).getItems().size() + "种商品");
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView need not look them up again.
	 */
	static class OrderViewHolder {
		TextView AcceptDateTV;
		TextView orderStateTV;
		TextView totalPointsTV;
		TextView tv_giftcount;
		ListView productList;
	}
}

/*
 * Shows one exchange order handed over in the launching intent and lets the user change its
 * delivery address or cancel it. onCreate reads the order, lays any saved address change with the
 * same OrderID over it, binds the views, fills the contact fields and shows buttons by order
 * state. The address button opens OrderModifyAddressActivity for a result, and onActivityResult
 * then re-reads the stored address. Cancelling confirms in a dialog and calls sendRequest with
 * TYPE_CANCELEXCHANGEORDER, the code that getRequestContent and parseResponse switch on. Both
 * inner adapters read rows straight from the shared mExchangeOrder.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.entity.ExchangeOrder;
import emp.promotorapp.framework.entity.ExchangeOrderDetail;
import emp.promotorapp.framework.entity.ExchangeProcessHistory;
import emp.promotorapp.framework.entity.OrderChangeAddress;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ExchangeOrderDetailActivity extends BaseHttpActivity {

	/**
	 * Request type code for cancelling. It is only used when the base class's getRequestContent
	 * returns null for it, so it must not collide with a type the base class builds itself.
	 */
	private static final int TYPE_CANCELEXCHANGEORDER = 0;
	private ExchangeOrder mExchangeOrder;
	private TextView consigneeTV;
	private TextView mobileTV;
	private TextView teleNumberTV;
	private TextView addressTV;
	private ListView productList;
	private ProductAdapter mProductAdapter;
	private ListView historyList;
	private HistoryAdapter mHistoryAdapter;
	/**
	 * Set to 1 when the address screen is opened. onActivityResult declares a local of the same
	 * name from the result extras and does not read this field.
	 */
	private int State = 0;
	private Button cancleOrderBtn;
	private Button modifyAddrBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exchangeorderdetail);
		// The launching intent must carry the order under "order", because every later step
		// dereferences mExchangeOrder.
		mExchangeOrder = (ExchangeOrder) this.getIntent().getSerializableExtra(
				"order");
		OrderChangeAddress changeAddress = (OrderChangeAddress) util
				.GetObjectValue("OrderChangeAddress");
		// A saved address change applies only to its own order. For example, a stored OrderID of
		// 42 with this order's ID 42 shows the saved consignee, mobile and address. With any other
		// ID the order's own values stay.
		if (changeAddress != null
				&& changeAddress.OrderID == mExchangeOrder.getOrderID()) {
			mExchangeOrder.setConsignee(changeAddress.Consignee);
			mExchangeOrder.setMobile(changeAddress.Mobile);
			mExchangeOrder.setAddress(changeAddress.Address);
			mExchangeOrder.setOfficialCity(changeAddress.OfficialCity);
		}
		// initView assigns the views that fillData and the state switch below use, so it must run
		// first.
		this.initView();
		this.fillData();

		// State 1 shows both buttons and state 12 shows only cancel. Any other state leaves their
		// visibility as the layout sets it.
		int orderState = mExchangeOrder.getState();
		switch (orderState) {
		case 1:
			modifyAddrBtn.setVisibility(View.VISIBLE);
			cancleOrderBtn.setVisibility(View.VISIBLE);
			break;
		case 12:
			cancleOrderBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent thisIntent;
		switch (v.getId()) {
		case R.id.cancleOrderBtn:
			cancelOrder();
			break;
		case R.id.modifyAddrBtn:
			State = 1;
			thisIntent = new Intent();
			thisIntent.setClass(this, OrderModifyAddressActivity.class);
			thisIntent.putExtra("order", mExchangeOrder);
			thisIntent.putExtra("customerPhone", mExchangeOrder.getMobile());
			// Request code 4 is not checked in onActivityResult; any result that carries data is
			// handled the same way.
			startActivityForResult(thisIntent, 4);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle xbundle;
		if (data != null) {
			xbundle = data.getExtras();
			// The result intent only signals through "State", defaulting to 0 when absent. The new
			// address itself is read back from util storage.
			int State = xbundle.getInt("State", 0);
			OrderChangeAddress changeAddress = (OrderChangeAddress) util
					.GetObjectValue("OrderChangeAddress");

			// The order object is updated too, so a second trip to the address screen passes the
			// new values. The telephone number is left as it was.
			if (State > 0 && changeAddress != null) {
				consigneeTV.setText(changeAddress.Consignee);
				mobileTV.setText(changeAddress.Mobile);
				addressTV.setText(changeAddress.Address);
				mExchangeOrder.setConsignee(changeAddress.Consignee);
				mExchangeOrder.setMobile(changeAddress.Mobile);
				mExchangeOrder.setAddress(changeAddress.Address);
				mExchangeOrder.setOfficialCity(changeAddress.OfficialCity);
				mExchangeOrder.setRemark(changeAddress.AcceptRemark);

			}
		}
	}

	private void cancelOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认取消吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This progress dialog is closed by removeDialog at the start of
						// parseResponse.
						showProgress("", "加载中,请稍后...", null, null, true);

						sendRequest(ExchangeOrderDetailActivity.this,
								TYPE_CANCELEXCHANGEORDER, 0);

					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public RemoteProcessCall getRequestContent(int iType) {
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(iType);
		// The base class gets the first chance to build the call. An unknown iType that it does
		// not handle returns null.
		if (remoteProcessCall == null)
			switch (iType) {
			case TYPE_CANCELEXCHANGEORDER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "CancelExchangeOrder";
				Map<String, Object> Params = new HashMap<String, Object>();
				// AuthKey is the inherited session key, and the server answers -100 when it is
				// rejected.
				Params.put("AuthKey", AuthKey);
				Params.put("OrderID", mExchangeOrder.getOrderID());

				remoteProcessCall.Params = Params;
				break;
			}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int iType, Object response) {
		// The progress dialog is removed before the base class may consume the response, so it
		// closes either way.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(iType, response))
			return true;
		SoapObject soapObject = (SoapObject) response;
		switch (iType) {
		case TYPE_CANCELEXCHANGEORDER:
			// The result property is parsed as an int, so a non-numeric value throws
			// NumberFormatException.
			int result = Integer.parseInt(soapObject.getProperty(
					"CancelExchangeOrderResult").toString());
			// A code not listed here shows no message, and the method still returns true.
			switch (result) {
			case 0:
				Toast.makeText(this, "取消订单成功!", Toast.LENGTH_SHORT).show();
				// The activity's own launch intent is reused as the result, with State set to 1 so
				// that the caller can tell the order was cancelled.
				Intent intent = getIntent();
				intent.putExtra("State", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_OK, intent);
				this.finish();
				break;
			case -1271:
				showError("错误", "订单ID号无效");
				break;
			case -1272:
				showError("错误", "订单不是已受理状态，不可以取消");
				break;

			case -1270:
				showError("错误", "取消订单出错 ");
				break;
			case -100:
				showError("错误", "用户SESSION非法");
				break;
			}
			break;
		}

		return true;
	}

	/** 初始化页面 */
	private void initView() {
		((TextView) this.findViewById(R.id.txtTitle)).setText("订单详情");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		consigneeTV = (TextView) this.findViewById(R.id.consigneeTV);
		mobileTV = (TextView) this.findViewById(R.id.mobileTV);
		teleNumberTV = (TextView) this.findViewById(R.id.teleNumberTV);
		addressTV = (TextView) this.findViewById(R.id.addressTV);
		productList = (ListView) this.findViewById(R.id.productList);
		mProductAdapter = new ProductAdapter(this);
		productList.setAdapter(mProductAdapter);
		historyList = (ListView) this.findViewById(R.id.historyList);
		mHistoryAdapter = new HistoryAdapter(this);
		historyList.setAdapter(mHistoryAdapter);
		modifyAddrBtn = (Button) this.findViewById(R.id.modifyAddrBtn);
		modifyAddrBtn.setOnClickListener(this);
		cancleOrderBtn = (Button) this.findViewById(R.id.cancleOrderBtn);
		cancleOrderBtn.setOnClickListener(this);
	}

	/** 填充数据 */
	private void fillData() {
		consigneeTV.setText(mExchangeOrder.getConsignee());
		mobileTV.setText(mExchangeOrder.getMobile());
		teleNumberTV.setText(mExchangeOrder.getTeleNumber());
		addressTV.setText(mExchangeOrder.getAddress());
	}

	/**
	 * Lists the order's processing history from the array returned by getProcessHistory, read
	 * fresh on every call. Each row shows the process time and description.
	 */
	private class HistoryAdapter extends BaseAdapter {
		Context context;

		public HistoryAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return mExchangeOrder.getProcessHistory().length;
		}

		@Override
		public Object getItem(int position) {
			return mExchangeOrder.getProcessHistory()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered. The child views are
			// looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.orderhistorylistitem, null);
			}
			ExchangeProcessHistory exchangeProcessHistory = mExchangeOrder
					.getProcessHistory()[position];
			TextView processTimeTV = (TextView) convertView
					.findViewById(R.id.processTimeTV);
			TextView descriptionTV = (TextView) convertView
					.findViewById(R.id.descriptionTV);
			processTimeTV.setText(exchangeProcessHistory.getProcessTime());
			descriptionTV.setText(exchangeProcessHistory.getDescription());
			return convertView;
		}

	}

	/**
	 * Lists the ordered products from the getItems list of the shared order, with position used as
	 * the row id.
	 */
	private class ProductAdapter extends BaseAdapter {
		Context context;

		public ProductAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return mExchangeOrder.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return mExchangeOrder.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.orderproductlistitem, null);
			}
			ExchangeOrderDetail exchangeOrderDetail = mExchangeOrder.getItems()
					.get(position);
			TextView productNameTV = (TextView) convertView
					.findViewById(R.id.productNameTV);
			TextView pointsTV = (TextView) convertView
					.findViewById(R.id.pointsTV);
			TextView quantityTV = (TextView) convertView
					.findViewById(R.id.quantityTV);
			productNameTV.setText(exchangeOrderDetail.getProductName());
			// Concatenating with an empty string passes a String, because TextView.setText(int)
			// would treat the number as a resource id.
			pointsTV.setText(exchangeOrderDetail.getPoints() + "");
			quantityTV.setText(exchangeOrderDetail.getQuantity() + "");
			return convertView;
		}

	}
}

/*
 * Every server call goes through sendRequest with one of the TYPE_ codes. getRequestContent turns
 * the code into a web service method and parameters, and parseResponse decodes the reply and
 * either redraws the order, fills a reason spinner or reports the action. order, OrderID and the
 * two reason lists are shared by these steps. setOrder must run whenever order is set, since it
 * decides which controls show and starts the reason requests. After a successful action,
 * afterAction either leaves for the list or reloads the order.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.EShopOrderProductAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.DicDataItem;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 电商订单详情：由订单列表(extra "order"，并带着列表的 CallAPI 和 Title)或消息(extra "OrderID")打开。
 * 显示订单头、收货人和商品，并给出订单所处阶段(与 OrderManageActivity 的待办编号相同)的操作：
 * 1 待确认：确认/拒绝(拒绝原因)；8 待配货：配货(OrderDetailPickingActivity)/取消订单(取消原因)；
 * 9 待自提：签收/撤销配货/取消订单；10 待发货：发货(送货人及电话)/撤销配货/取消订单；2 待签收：签收。
 * 操作成功后，从列表打开的回到重新加载的列表，从消息打开的重新读取订单。
 */
public class OrderDetailActivity extends BaseHttpActivity {

	/**
	 * These are the request codes that pass through sendRequest into getRequestContent and
	 * parseResponse. The action codes 4 to 9 also index the actions name array in parseResponse,
	 * so renumbering them means changing that array too.
	 */
	private static final int TYPE_GETRMSELLOUTBYORDERIDJSON = 1;
	private static final int TYPE_GETORDERREFUSEREASONDICTJSON = 2;
	private static final int TYPE_GETORDERCANCELREASONDICTJSON = 3;
	private static final int TYPE_CONFIRMORDER = 4;
	private static final int TYPE_REFUSEORDER = 5;
	private static final int TYPE_UNPICKINGORDER = 6;
	private static final int TYPE_CANCELORDER = 7;
	private static final int TYPE_BEGINDELIVERY = 8;
	private static final int TYPE_SIGNINORDER = 9;
	/**
	 * This is the request code for the picking screen's result. It equals
	 * TYPE_GETRMSELLOUTBYORDERIDJSON but is used only with startActivityForResult and
	 * onActivityResult, so the two never meet.
	 */
	private static final int TYPE_REQUEST_PICKING = 1;

	private RMSellOut order;
	private int OrderID;
	private String imageDir;
	private ArrayList<DicDataItem> refuseReasons, cancelReasons;
	private ListView productList;
	private Spinner RefuseReasonSpiner, CancelReasonSpiner;
	private EditText Refuseremark, Refuseman, cancelremark, et_DeliveryPerson, et_DeliveryPersonTel, et_SignInCode, et_SignInMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshoporderdetail);
		initView();
		// Product images are looked up under external storage plus the ImagePath string. It is set
		// before setOrder, which hands it to the product adapter.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.ImagePath);
		order = (RMSellOut) getIntent().getSerializableExtra("order");
		// An order passed from the list is shown at once. With only an OrderID, the order is
		// fetched first and setOrder runs when the reply arrives.
		if (order != null) {
			OrderID = order.getID();
			setOrder();
		} else {
			OrderID = getIntent().getIntExtra("OrderID", 0);
			// 0 is the getIntExtra default, so a missing ID closes the screen before any request
			// is sent.
			if (OrderID == 0) {
				finish();
				return;
			}
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETRMSELLOUTBYORDERIDJSON, 0);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("订单详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		productList = (ListView) findViewById(R.id.productList);
		RefuseReasonSpiner = (Spinner) findViewById(R.id.RefuseReasonSpiner);
		CancelReasonSpiner = (Spinner) findViewById(R.id.CancelReasonSpiner);
		Refuseremark = (EditText) findViewById(R.id.Refuseremark);
		Refuseman = (EditText) findViewById(R.id.Refuseman);
		cancelremark = (EditText) findViewById(R.id.cancelremark);
		et_DeliveryPerson = (EditText) findViewById(R.id.et_DeliveryPerson);
		et_DeliveryPersonTel = (EditText) findViewById(R.id.et_DeliveryPersonTel);
		et_SignInCode = (EditText) findViewById(R.id.et_SignInCode);
		et_SignInMan = (EditText) findViewById(R.id.et_SignInMan);
		findViewById(R.id.ConfirmBtn).setOnClickListener(this);
		findViewById(R.id.RefuseBtn).setOnClickListener(this);
		findViewById(R.id.PickingBtn).setOnClickListener(this);
		findViewById(R.id.UnPickingBtn).setOnClickListener(this);
		findViewById(R.id.DeliveryBtn).setOnClickListener(this);
		findViewById(R.id.signinBtn).setOnClickListener(this);
		findViewById(R.id.cancleOrderBtn).setOnClickListener(this);
	}

	/**
	 * 显示订单，并按订单状态显示该阶段的操作；需要原因的操作先取原因字典。
	 */
	private void setOrder() {
		((TextView) findViewById(R.id.txtTitle)).setText("订单详情(" + order.getStateName() + ")");
		((TextView) findViewById(R.id.sheetcodeTV)).setText(order.getSheetCode());
		((TextView) findViewById(R.id.selldateTV)).setText(order.getSellDate());
		((TextView) findViewById(R.id.membernameTV)).setText(order.getMemberName());
		((TextView) findViewById(R.id.membermobileTV)).setText(order.getMemberMobile());
		((TextView) findViewById(R.id.DeliveryModeTV)).setText(order.getDeliveryModeName());
		((TextView) findViewById(R.id.BalanceModeTV)).setText(order.getBalanceModeName());
		((TextView) findViewById(R.id.fullnameTV)).setText(order.getConsigneeOfficialCityName());
		((TextView) findViewById(R.id.ConsigneeNameTV)).setText(order.getConsigneeName());
		((TextView) findViewById(R.id.ConsigneeMobileTV)).setText(order.getConsigneeMobile());
		((TextView) findViewById(R.id.ConsigneeTeleNumTV)).setText(order.getConsigneeTeleNum());
		((TextView) findViewById(R.id.ConsigneeAddressTV)).setText(order.getConsigneeAddress());
		((TextView) findViewById(R.id.PreArrivalDateTV)).setText(order.getPreArrivalDate());
		((TextView) findViewById(R.id.RemarkTV)).setText(order.getRemark());
		// Member details show only for a positive member ID. The mobile and telephone rows hide
		// when their text is null or empty.
		show(R.id.ll_memberdetail, order.getMember() > 0);
		show(R.id.ll_memberphone, !TextUtils.isEmpty(order.getConsigneeMobile()));
		show(R.id.ll_membertel, !TextUtils.isEmpty(order.getConsigneeTeleNum()));

		productList.setAdapter(new EShopOrderProductAdapter(this, MCApplication.getInstance().DownLoadUrl, imageDir, order.getSubTotalItems()));
		new ListViewUtility().setListViewHeightBasedOnChildren(productList);

		// The state alone picks the controls. For example, state 10 shows the delivery fields, the
		// delivery and unpicking buttons and the cancel reason and button, and hides confirm,
		// refuse, picking and sign-in.
		int state = order.getState();
		boolean cancel = state == 8 || state == 9 || state == 10;
		show(R.id.ll_RefuseReason, state == 1);
		show(R.id.ConfirmBtn, state == 1);
		show(R.id.RefuseBtn, state == 1);
		show(R.id.PickingBtn, state == 8);
		show(R.id.UnPickingBtn, state == 9 || state == 10);
		show(R.id.ll_Delivery, state == 10);
		show(R.id.DeliveryBtn, state == 10);
		show(R.id.ll_signin, state == 9 || state == 2);
		show(R.id.signinBtn, state == 9 || state == 2);
		show(R.id.ll_CancelReason, cancel);
		show(R.id.cancleOrderBtn, cancel);
		// Each reason dictionary is requested only while its list is still null, so reloading the
		// order after an action does not fetch it again.
		if (state == 1 && refuseReasons == null)
			sendRequest(this, TYPE_GETORDERREFUSEREASONDICTJSON, 0);
		if (cancel && cancelReasons == null)
			sendRequest(this, TYPE_GETORDERCANCELREASONDICTJSON, 0);
	}

	private void show(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 处理一般的点击事件
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ConfirmBtn:
			send(TYPE_CONFIRMORDER);
			break;
		case R.id.RefuseBtn:
			// A null refuseReasons means the dictionary has not arrived yet, so no spinner item
			// can be chosen.
			if (refuseReasons == null) {
				showShortToast("请选择拒绝原因！");
			} else if (TextUtils.isEmpty(Refuseman.getText().toString().trim())) {
				showShortToast("请输入拒绝人！");
			} else {
				send(TYPE_REFUSEORDER);
			}
			break;
		case R.id.PickingBtn:
			// Picking is done on its own screen; onActivityResult handles what it returns.
			Intent intent = new Intent(this, OrderDetailPickingActivity.class);
			intent.putExtra("OrderID", OrderID);
			startActivityForResult(intent, TYPE_REQUEST_PICKING);
			break;
		case R.id.UnPickingBtn:
			send(TYPE_UNPICKINGORDER);
			break;
		case R.id.cancleOrderBtn:
			if (cancelReasons == null) {
				showShortToast("请选择取消原因！");
			} else {
				send(TYPE_CANCELORDER);
			}
			break;
		case R.id.DeliveryBtn:
			// Both the delivery person and the telephone must be non-blank after trimming; they
			// are the two values sent with TYPE_BEGINDELIVERY.
			if (TextUtils.isEmpty(et_DeliveryPerson.getText().toString().trim())
					|| TextUtils.isEmpty(et_DeliveryPersonTel.getText().toString().trim())) {
				showShortToast("请输入送货人及电话！");
			} else {
				send(TYPE_BEGINDELIVERY);
			}
			break;
		case R.id.signinBtn:
			if (TextUtils.isEmpty(et_SignInCode.getText().toString().trim())
					|| TextUtils.isEmpty(et_SignInMan.getText().toString().trim())) {
				showShortToast("请输入签收码及签收人！");
			} else {
				send(TYPE_SIGNINORDER);
			}
			break;
		}
	}

	private void send(int type) {
		// parseResponse removes the progress dialog when the reply comes back.
		showProgress(null, getString(R.string.commiting_data), null, null, true);
		sendRequest(this, type, 0);
	}

	/**
	 * 配货页返回时带回 orderState(配货成功为9)。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any positive orderState counts as a state change. No data, or orderState 0, leaves this
		// screen as it is.
		if (requestCode == TYPE_REQUEST_PICKING && data != null && data.getIntExtra("orderState", 0) > 0)
			afterAction();
	}

	/**
	 * 订单换了阶段：从列表打开的，带着列表的 CallAPI 和 Title 回到列表(CLEAR_TOP 使列表重新加载)；从消息打开的，重新读取订单。
	 */
	private void afterAction() {
		// CallAPI in the intent marks that the screen was opened from the order list. The same
		// intent, still carrying CallAPI, Title and order, is reused to start OrderListActivity.
		if (getIntent().getStringExtra("CallAPI") != null) {
			Intent intent = getIntent();
			intent.setClass(this, OrderListActivity.class);
			// With CLEAR_TOP alone, the list already in the task and every screen above it are
			// closed and the list is started again, which reloads it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETRMSELLOUTBYORDERIDJSON, 0);
		}
	}

	/**
	 * 获取请求数据
	 */
	public RemoteProcessCall getRequestContent(int requestTpye) {
		// The base class answers the request codes it owns; a non-null result from it is returned
		// unchanged.
		RemoteProcessCall r = super.getRequestContent(requestTpye);
		if (r != null) {
			return r;
		}
		r = new RemoteProcessCall();
		r.REMOTE = (new APIWEBSERVICE().REMOTE_URL);
		Map<String, Object> params = new HashMap<String, Object>();
		// Every request carries AuthKey; the two dictionary requests carry nothing else.
		params.put(APIWEBSERVICE.PARAM_AUTHKEY, AuthKey);
		switch (requestTpye) {
		case TYPE_GETRMSELLOUTBYORDERIDJSON:
			r.Method = APIWEBSERVICE.API_GETRMSELLOUTBYORDERIDJSON;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			break;
		case TYPE_GETORDERREFUSEREASONDICTJSON:
			r.Method = APIWEBSERVICE.API_GETORDERREFUSEREASONDICTJSON;
			break;
		case TYPE_GETORDERCANCELREASONDICTJSON:
			r.Method = APIWEBSERVICE.API_GETORDERCANCELREASONDICTJSON;
			break;
		case TYPE_CONFIRMORDER:
			r.Method = APIWEBSERVICE.API_CONFIRMORDER;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			// Confirm sends the text of the Refuseremark field as its accept remark, the same
			// field the refuse action sends.
			params.put(APIWEBSERVICE.PARAM_ACCEPTREMARK, Refuseremark.getText().toString().trim());
			break;
		case TYPE_REFUSEORDER:
			r.Method = APIWEBSERVICE.API_REFUSEORDER;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			// The spinner position indexes refuseReasons directly, because getReasonAdapter builds
			// the rows in list order.
			params.put(APIWEBSERVICE.PARAM_REFUSEREASON, refuseReasons.get(RefuseReasonSpiner.getSelectedItemPosition()).getID());
			params.put(APIWEBSERVICE.PARAM_REFUSEREMARK, Refuseremark.getText().toString().trim());
			params.put(APIWEBSERVICE.PARAM_REFUSEMAN, Refuseman.getText().toString().trim());
			break;
		case TYPE_UNPICKINGORDER:
			r.Method = APIWEBSERVICE.API_UNPICKINGORDER;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			break;
		case TYPE_CANCELORDER:
			r.Method = APIWEBSERVICE.API_CANCELORDER;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			params.put(APIWEBSERVICE.PARAM_CANCELREASON, cancelReasons.get(CancelReasonSpiner.getSelectedItemPosition()).getID());
			params.put(APIWEBSERVICE.PARAM_CANCELREMARK, cancelremark.getText().toString().trim());
			break;
		case TYPE_BEGINDELIVERY:
			r.Method = APIWEBSERVICE.API_BEGINDELIVERY;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			params.put(APIWEBSERVICE.PARAM_ACTDELIVERYPERSON, et_DeliveryPerson.getText().toString().trim());
			params.put(APIWEBSERVICE.PARAM_ACTDELIVERYPERSONTEL, et_DeliveryPersonTel.getText().toString().trim());
			break;
		case TYPE_SIGNINORDER:
			r.Method = APIWEBSERVICE.API_SIGNINORDER;
			params.put(APIWEBSERVICE.PARAM_ORDERID, OrderID);
			params.put(APIWEBSERVICE.PARAM_SIGNINCODE, et_SignInCode.getText().toString().trim());
			params.put(APIWEBSERVICE.PARAM_SIGNINMAN, et_SignInMan.getText().toString().trim());
			break;
		}
		r.Params = params;
		return r;
	}

	/**
	 * 解析返回值：订单和原因字典为AES加密的JSON；各操作返回数值，1及以上为成功。
	 */
	public boolean parseResponse(final int type, Object response) {
		// The dialog is removed before any parsing, so it closes on every reply.
		removeDialog(DIALOG_PROGRESS);
		// A true result means the base class already handled the reply; this method still returns
		// true.
		if (!super.parseResponse(type, response)) {
			SoapObject so = (SoapObject) response;
			Gson gson = new Gson();
			Type dictType = new TypeToken<ArrayList<DicDataItem>>() {}.getType();
			switch (type) {
			case TYPE_GETRMSELLOUTBYORDERIDJSON:
				// The first SOAP property is AES-encrypted JSON. Mapping it replaces the whole
				// order, and setOrder redraws the screen for the new state.
				order = gson.fromJson(new AESProvider().decrypt(so.getProperty(0).toString()), RMSellOut.class);
				setOrder();
				break;
			case TYPE_GETORDERREFUSEREASONDICTJSON:
				refuseReasons = gson.fromJson(new AESProvider().decrypt(so.getProperty(0).toString()), dictType);
				RefuseReasonSpiner.setAdapter(getReasonAdapter(refuseReasons));
				break;
			case TYPE_GETORDERCANCELREASONDICTJSON:
				cancelReasons = gson.fromJson(new AESProvider().decrypt(so.getProperty(0).toString()), dictType);
				CancelReasonSpiner.setAdapter(getReasonAdapter(cancelReasons));
				break;
			default:
				// The names are indexed by request type, so the first four entries are never used.
				// For example, type 7 gives 取消订单 and the toast reads 取消订单成功!.
				String[] actions = { "", "", "", "", "确认", "拒绝", "撤销配货", "取消订单", "发货", "签收" };
				// parseInt throws on a non-numeric reply. -2 has its own message only for sign-in;
				// every other value below 1 is a plain failure.
				int result = Integer.parseInt(so.getPropertyAsString(0));
				if (result >= 1) {
					showShortToast(actions[type] + "成功!");
					afterAction();
				} else if (type == TYPE_SIGNINORDER && result == -2) {
					showShortToast("签收码错误!");
				} else {
					showShortToast(actions[type] + "失败!");
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Each reason becomes one tvitem row showing its Name, in list order, so spinner positions
	 * match list indexes.
	 */
	private SimpleAdapter getReasonAdapter(List<DicDataItem> reasons) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (DicDataItem m : reasons) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", m.getName());
			list.add(map);
		}
		return new SimpleAdapter(this, list, R.layout.tvitem, new String[] { "Name" }, new int[] { R.id.tv_itemname });
	}
}

/*
 * Shows one stock-count record and drives its server actions: it takes a CheckInventory from the
 * launching intent, or, when none is passed, asks the server to create a check and then loads it.
 * Every server call goes through sendRequest with one of the TYPE_ codes. getRequestContent turns
 * that code into a RemoteProcessCall, and parseResponse reads the SoapObject reply under the same
 * code. The CheckID and ProductID fields are the state shared between building a request and
 * reading its reply. Replies update the header, the product list and the button visibility, and
 * set IsChange, which onBackPressed hands back to the caller.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.CheckInventory;
import emp.promotorapp.framework.entity.CheckInventoryDetail;
import emp.promotorapp.framework.entity.DicDataItem;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("unchecked")
public class Inventory_CheckActivity extends BaseHttpActivity {
	/**
	 * Request type codes; each is both the request id given to sendRequest and the case key in
	 * getRequestContent and parseResponse.
	 */
	public final static int TYPE_CHECKINVENTORY_NEW = 2;
	public final static int TYPE_CHECKINVENTORY_GETCHECKJSON = 3;
	public final static int TYPE_CHECKINVENTORY_CONFIRM = 5;
	public final static int TYPE_CHECKINVENTORY_CANCEL = 6;
	public final static int TYPE_CHECKINVENTORY_CANCHECKTODAY = 7;
	public final static int TYPE_CHECKINVENTORY_UNCONFIRM = 8;
	public final static int TYPE_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON = 9;
	private ListView list_check;
	private SimpleAdapter adapter;
	private Button bt_scancode, bt_AddCode, bt_Cancel, bt_Annul;
	private CheckInventory checkinventory;
	/**
	 * Filled from the passed-in record or from the CheckInventory_New reply; sent with most
	 * requests and handed to the batch scan screen.
	 */
	private int CheckID = 0;
	/**
	 * ProductID and ProductName are set on a row tap just before the code-list request, which
	 * sends ProductID and uses ProductName when showing the result.
	 */
	private int ProductID = 0;
	private String ProductName = "";
	/**
	 * Backing list shared with the adapter; setInventoryAdapter clears and refills this same
	 * instance so the adapter sees the new rows.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Stays 0 until a confirm, cancel or undo reply succeeds, then 1; returned to the caller on
	 * back.
	 */
	private int IsChange = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkinventory);
		// 绑定列表，内容样式
		list_check = (ListView) findViewById(R.id.list_check);
		// Binds the four map keys built in setInventoryAdapter to the four text views of each row.
		adapter = new SimpleAdapter(this, items, R.layout.invevtory_checkitem,
				new String[] { "Product", "BookQuantity", "ActCheckQuantity",
						"Difference" }, new int[] { R.id.tv_pdtname,
						R.id.tv_inventory_old, R.id.tv_inventory,
						R.id.tv_difference }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final int[] colors = new int[] { Color.WHITE,
						Color.rgb(219, 238, 244) };
				// Alternates row colours by position parity: row 0 white, row 1 light blue, row 2
				// white again.
				view.setBackgroundColor(colors[position % 2]);
				return view;
			}
		};
		list_check.setAdapter(adapter);
		list_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows only respond while the state is below 8; position indexes getItems()
				// directly because the rows were built from that list in the same order.
				if (checkinventory.getState() < 8) {
					showProgress(null, getString(R.string.loading_data1), null,
							null, true);
					ProductID = checkinventory.getItems().get(position)
							.getProduct();
					ProductName = checkinventory.getItems().get(position)
							.getProductName();
					sendRequest(Inventory_CheckActivity.this,
							TYPE_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON, 0);
				}
			}
		});
		((TextView) this.findViewById(R.id.txtTitle)).setText("库存盘点");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		bt_scancode = (Button) this.findViewById(R.id.bt_scancode);
		bt_scancode.setOnClickListener(this);
		bt_AddCode = (Button) this.findViewById(R.id.bt_AddCode);
		bt_AddCode.setOnClickListener(this);
		bt_Cancel = (Button) this.findViewById(R.id.bt_Cancel);
		bt_Cancel.setOnClickListener(this);
		bt_Annul = (Button) this.findViewById(R.id.bt_Annul);
		bt_Annul.setOnClickListener(this);
		// Null when the screen is opened without this extra, which makes setInventoryTitle start a
		// new check.
		checkinventory = (CheckInventory) getIntent().getSerializableExtra(
				"CheckInventory");
		setInventoryTitle();
	}

	// 设置头
	private void setInventoryTitle() {
		// With a record, the header and list are filled at once; without one, a CheckInventory_New
		// request is sent and parseResponse continues the setup.
		if (checkinventory != null) {
			CheckID = checkinventory.getID();
			((TextView) findViewById(R.id.tv_code)).setText("盘点单号: "
					+ checkinventory.getID());
			((TextView) findViewById(R.id.tv_ClientName)).setText("客户名称: "
					+ checkinventory.getWareHouseName());
			((TextView) findViewById(R.id.tv_State)).setText("盘点状态: "
					+ checkinventory.getStateName());
			((TextView) findViewById(R.id.tv_time)).setText("盘点日期: "
					+ checkinventory.getInsertTime());
			findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
			setInventoryAdapter(checkinventory);
		} else {
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_CHECKINVENTORY_NEW, 0);
		}
	}

	private void ShowConfrimDialog(final int type, String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Not cancelable, so the user must press one of the two buttons; only the confirm button
		// sends the request of the given type.
		alert.setCancelable(false);
		alert.setTitle(title).setMessage(msg)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress(null, getString(R.string.loading_data),
								null, null, true);
						sendRequest(Inventory_CheckActivity.this, type, 0);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.bt_scancode:
			// Reuses this screen's own intent, so its existing extras go along with CheckID;
			// request code 4 brings the result back to onActivityResult.
			Intent intent = this.getIntent();
			intent.putExtra("CheckID", CheckID);
			intent.setClass(this, Inventory_BatCheckActivity.class);
			this.startActivityForResult(intent, 4);
			break;
		case R.id.bt_AddCode:// 调用盘点接口
			// The message embeds the record's difference count; the confirm request is sent only
			// after the dialog's positive button.
			ShowConfrimDialog(
					TYPE_CHECKINVENTORY_CONFIRM,
					"确认盘点",
					"根据账面数量，您尚还有"
							+ checkinventory.getDifference()
							+ "个商品没有扫码上传，是否确认这些商品均已售出？确认后将不可撤销!");
			break;
		case R.id.bt_Cancel:
			ShowConfrimDialog(TYPE_CHECKINVENTORY_CANCEL, "取消盘点", "是否确认取消此次盘点");
			break;
		// Unlike confirm and cancel, the undo request is sent straight away with no confirmation
		// dialog.
		case R.id.bt_Annul:// 调用盘点接口
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_CHECKINVENTORY_UNCONFIRM, 0);
			break;
		}
	}

	// 请求上传
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets first say; a non-null call from it is used instead of the cases
		// below.
		RemoteProcessCall retobj = super.getRequestContent(type);
		if (retobj != null)
			return retobj;
		RemoteProcessCall rpc = new RemoteProcessCall();
		Map<String, Object> ht = new HashMap<String, Object>();
		switch (type) {
		case TYPE_CHECKINVENTORY_NEW:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_New";
			ht.put("AuthKey", AuthKey);
			// A new check is requested with warehouse 0.
			ht.put("WareHouse", 0);
			break;
		case TYPE_CHECKINVENTORY_GETCHECKJSON:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_GetCheckJson";
			ht.put("AuthKey", AuthKey);
			ht.put("CheckID", CheckID);
			break;
		case TYPE_CHECKINVENTORY_CONFIRM:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_Confirm";
			ht.put("AuthKey", AuthKey);
			ht.put("CheckID", CheckID);
			break;
		case TYPE_CHECKINVENTORY_CANCEL:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_Cancel";
			ht.put("AuthKey", AuthKey);
			ht.put("CheckID", CheckID);
			break;
		case TYPE_CHECKINVENTORY_CANCHECKTODAY:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_CanCheckToday";
			ht.put("AuthKey", AuthKey);
			break;
		case TYPE_CHECKINVENTORY_UNCONFIRM:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_UnConfirm";
			ht.put("AuthKey", AuthKey);
			ht.put("CheckID", CheckID);
			break;
		case TYPE_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			rpc.Method = "CheckInventory_GetCodeLibByProductJson";
			ht.put("AuthKey", AuthKey);
			ht.put("CheckID", CheckID);
			ht.put("ProductID", ProductID);
			break;
		}
		// A type with no case here yields a call with only an empty parameter map.
		rpc.Params = ht;
		return rpc;
	}

	// 请求返回
	@Override
	public boolean parseResponse(int requestType, Object resultObj) {
		// The progress dialog opened before each request is removed for every reply, whatever its
		// type.
		removeDialog(DIALOG_PROGRESS);
		// Confirm replies skip the base class handling and always reach the switch below.
		if (requestType != TYPE_CHECKINVENTORY_CONFIRM) {
			if (super.parseResponse(requestType, resultObj))
				return true;
		}
		// A null reply offers a retry that resends the same request type.
		if (resultObj == null) {
			new AlertDialog.Builder(this).setIcon(R.drawable.question)
					.setTitle("因网络原因，操作失败。是否重试？")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgress(null, getString(R.string.loading_data),
									null, null, true);
							sendRequest(Inventory_CheckActivity.this,
									requestType, 0);
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
		SoapObject detail = (SoapObject) resultObj;

		switch (requestType) {
		case TYPE_CHECKINVENTORY_NEW:// 初始化成功
			// Property 0 must be a numeric string, or parseInt throws; a value of 0 or less is
			// treated as a failed creation.
			CheckID = Integer.parseInt(detail.getPropertyAsString(0));
			if (CheckID > 0) {
				showProgress(null, getString(R.string.loading_data), null, null,
						true);
				sendRequest(this, TYPE_CHECKINVENTORY_GETCHECKJSON, 0);
			} else {
				showShortToast("数据通信失败");
			}
			break;
		case TYPE_CHECKINVENTORY_GETCHECKJSON:// 转json

			String jsonstring = "";
			Gson gson = new Gson();
			Type type = new TypeToken<CheckInventory>() {
			}.getType();
			AESProvider aes = new AESProvider();
			// Property 0 holds AES-encrypted JSON for the whole record.
			jsonstring = aes.decrypt(detail.getProperty(0).toString());
			if (jsonstring == null || jsonstring.equals("null")
					|| TextUtils.isEmpty(jsonstring) || jsonstring.equals("[]")) {
				// 未取到库存
				sendRequest(this, TYPE_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON, 0);
			} else {
				// After parsing, setInventoryTitle refreshes the header and the list and takes
				// CheckID from the new record.
				checkinventory = gson.fromJson(jsonstring, type);
				setInventoryTitle();
			}
			break;
		case TYPE_CHECKINVENTORY_CONFIRM:// 确认盘点成功
			// Zero or more means success; on failure, property 1 carries the message shown to the
			// user.
			int result = Integer.parseInt(detail.getPropertyAsString(0));
			if (result >= 0) {
				showShortToast("盘点成功！");
				bt_scancode.setVisibility(View.GONE);
				bt_AddCode.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
				// Marks the record changed so the caller learns of it through onBackPressed.
				IsChange = 1;
				((TextView) findViewById(R.id.tv_State)).setText("已确认");
			} else {
				showShortToast(detail.getPropertyAsString(1));
			}
			break;
		case TYPE_CHECKINVENTORY_CANCEL:// 取消盘点成功
			int cResult = Integer.parseInt(detail.getPropertyAsString(0));
			if (cResult >= 0) {
				showShortToast("取消成功！");
				IsChange = 1;
				bt_scancode.setVisibility(View.GONE);
				bt_AddCode.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_State)).setText("已取销");
			} else {
				showShortToast(detail.getPropertyAsString(1));
			}
			break;
		case TYPE_CHECKINVENTORY_UNCONFIRM:// 撤销盘点成功
			// Undo failures use a dialog from Tools rather than the short toast used by confirm
			// and cancel.
			int unresult = Integer.parseInt(detail.getPropertyAsString(0));
			if (unresult >= 0) {
				((TextView) findViewById(R.id.tv_State)).setText("已撤销");
				showLongToast("撤销成功");
				IsChange = 1;
				bt_Annul.setVisibility(View.GONE);
			} else {
				Tools.ShowBackmessageDialog(this,
						detail.getPropertyAsString(1));
			}
			break;
		case TYPE_CHECKINVENTORY_GETCODELIBBYPRODUCTJSON:
			String Jsonstring = "";
			Gson cgson = new Gson();
			Type cType = new TypeToken<ArrayList<DicDataItem>>() {
			}.getType();
			AESProvider caes = new AESProvider();
			// Decrypts an AES-encrypted JSON array of DicDataItem entries for the tapped product.
			Jsonstring = caes.decrypt(detail.getProperty(0).toString());
			if (Jsonstring == null || Jsonstring.equals("null")
					|| TextUtils.isEmpty(Jsonstring) || Jsonstring.equals("[]")) {
				showShortToast("未能获取库存信息");
			} else {
				ArrayList<DicDataItem> _datalist = cgson.fromJson(Jsonstring,
						cType);
				// An empty parsed list shows nothing, with no message.
				if (_datalist != null && _datalist.size() > 0) {
					ShowPNTCodeState(_datalist);
				}
			}
			break;
		}
		return true;
	}

	/** 列表详情显示 */
	private void ShowPNTCodeState(ArrayList<DicDataItem> _datalist) {
		// A local list, separate from the field, so the main product list stays unchanged.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (DicDataItem m : _datalist) {
			Map<String, String> item = new HashMap<String, String>();
			// Each entry's value is the code and its name is the state label.
			item.put("Product", m.getValue());
			item.put("ProductStateName", m.getName());
			items.add(item);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.checkin_pntcode_item, new String[] { "Product",
						"ProductStateName" }, new int[] { R.id.tv_pointcode,
						R.id.tv_state });
		// Passes the adapter and ProductName to the inherited ShowDetail.
		this.ShowDetail(adapter, ProductName, R.layout.chckinventory_detail_item);
	}

	// 商品明细录入
	private void setInventoryAdapter(CheckInventory _mcheck) {
		// Buttons are revealed only when the record has items: state 1 shows scan, confirm and
		// cancel; state 2 shows undo; other states leave visibility unchanged.
		if (checkinventory.getItems().size() > 0) {
			switch (checkinventory.getState()) {
			case 1: // 盘点
				bt_scancode.setVisibility(View.VISIBLE);
				bt_AddCode.setVisibility(View.VISIBLE);
				bt_Cancel.setVisibility(View.VISIBLE);
				break;
			case 2: // 撤销
				bt_Annul.setVisibility(View.VISIBLE);
				break;
			}
		}
		items.clear();
		for (CheckInventoryDetail _detail : _mcheck.getItems()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("Product", _detail.getProductName());
			// Book quantity in two units is concatenated with no separator, e.g. 3 with unit "box"
			// and 5 with unit "bottle" gives "3box5bottle".
			item.put("BookQuantity",
					String.valueOf(_detail.getBookQuantity_T()) + _detail.getPackingName_T()
							+ _detail.getBookQuantity_P()
							+ _detail.getPackingName_P());
			item.put("ActCheckQuantity",
					String.valueOf(_detail.getActCheckQuantity_T())
							+ _detail.getPackingName_T()
							+ _detail.getActCheckQuantity_P()
							+ _detail.getPackingName_P());
			// The difference is shown in the second unit only.
			item.put("Difference",
					String.valueOf(_detail.getDifference()) + _detail.getPackingName_P());
			items.add(item);
		}
		// Needed because the list was changed in place rather than replaced.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning without result data skips the refresh; a positive "check" extra reloads the
		// record from the server.
		if (data != null) {
			int check = data.getExtras().getInt("check", 0);
			if (check > 0) {
				showProgress(null, getString(R.string.loading_data), null, null,
						true);
				sendRequest(this, TYPE_CHECKINVENTORY_GETCHECKJSON, 0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through onBackPressed so IsChange is always returned; other keys are
		// not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = this.getIntent();
		intent.putExtra("IsChange", IsChange);
		// Result code 4 with this screen's own intent plus IsChange.
		this.setResult(4, intent);
		this.finish();
	}
}

/*
 * Shows one product-publish record as a list of products the user ticks, then creates, updates or
 * deletes it through a SOAP web service that exchanges AES-encrypted JSON. With no ProductPublish
 * extra, the screen starts a new record with Submit visible and loads the client's sales products;
 * with one, its items appear checked and Delete and the edit button are shown. Each request is
 * sent under one of the type constants, getRequestContent builds the call for that type, and
 * parseResponse handles the reply under the same type. Requests read publish, the adapter list and
 * the code field when they are built, so those must be set before sending.
 */
package emp.promotorapp.framework.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.ProductPublishDetailAdapter;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.entity.ProductPublish;
import emp.promotorapp.framework.entity.ProductPublishDetail;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 辅销产品上架
 *
 */
public class CM_ProductPublishDetailActivity extends BaseHttpActivity {
	// 重传类型
	private final int TYPE_GETPRODUCTINFOBYPRODUCTCODEJSON = 1;
	private final int TYPE_ADDPRODUCTPUBLISH = 2;
	private final int TYPE_UPDATEPRODUCTPUBLISH = 3;
	private final int TYPE_DELPRODUCTPUB = 4;
	private final int TYPE_GETSALESPRODUCTLISTJSON = 5;
	private EditText ev_productcode;
	private ListView lv_publishdetail;
	private ProductPublishDetailAdapter adapter;
	private Button bt_Submit, bt_del, bt_update,funBtn;
	// 从前一界面获取辅销产品上架对象
	private ProductPublish publish;
	/**
	 * Starts empty; it is replaced by the passed record's items, and an empty list later triggers
	 * loading the full sales product list.
	 */
	private ArrayList<ProductPublishDetail> detailist = new ArrayList<ProductPublishDetail>();
	// 可编辑的编辑框与按钮容器
	private LinearLayout ll_edit, rightFunLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_productpublishdetail);
		initView();
		// The list screen puts this extra when a row is tapped; its own add button opens this
		// screen without it.
		publish = (ProductPublish) getIntent().getSerializableExtra(
				"ProductPublish");
		// 没有传辅销产品上架对象过来
		if (publish == null) {
			publish = new ProductPublish();
			bt_Submit.setVisibility(View.VISIBLE);
		} else {
			detailist = publish.getItems();
			bt_del.setVisibility(View.VISIBLE);
			rightFunLL.setVisibility(View.VISIBLE);
			// Items already in the record are marked checked so the adapter shows them as
			// selected.
			for (ProductPublishDetail item : detailist) {
				item.IsCheck = true;
			}
		}
		adapter = new ProductPublishDetailAdapter(this, detailist,
				publish.getState());

		lv_publishdetail.setAdapter(adapter);
		// 提报、初始状态获取产品信息
		if (detailist.size() == 0) {
			// Runs for a new record, or for a passed record whose item list is empty.
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETSALESPRODUCTLISTJSON, 0);
		}

	}

	private void initView() {
		TextView tv_ClientName = (TextView) findViewById(R.id.tv_ClientName);
		tv_ClientName.setText(user.getClientName());
		((TextView) findViewById(R.id.txtTitle)).setText("产品上架");
		lv_publishdetail = (ListView) findViewById(R.id.lv_publishdetail);
		bt_Submit = (Button) findViewById(R.id.bt_Submit);
		bt_del = (Button) findViewById(R.id.bt_del);
		bt_Submit.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		bt_update = (Button) findViewById(R.id.bt_update);
		bt_update.setOnClickListener(this);
		rightFunLL=(LinearLayout) findViewById(R.id.rightFunLL);
		funBtn=(Button) findViewById(R.id.funBtn);
		funBtn.setText("修改");
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		findViewById(R.id.bt_AddCode).setOnClickListener(this);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class may already supply a call for this type; a call is built here only when
		// it returns null. Every case uses the same remote URL and AuthKey, and an unknown type
		// gets an empty parameter map.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		} else {
			remoteProcessCall = new RemoteProcessCall();
			Map<String, Object> params = new HashMap<String, Object>();
			switch (type) {
			// 根据产品编码获取产品信息
			case TYPE_GETPRODUCTINFOBYPRODUCTCODEJSON:
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetProductInfoByProductCodeJson";
				params.put("AuthKey", AuthKey);
				// The code is read when the request is built, so a retry resends whatever the
				// field holds at that moment.
				params.put("ProductCode", ev_productcode.getText().toString()
						.trim());
				break;
			// 添加产品上架的话
			case TYPE_ADDPRODUCTPUBLISH:
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "AddProductPublishJson";
				params.put("AuthKey", AuthKey);
				// The whole publish object is serialized, so onClick must copy the checked items
				// into it before this request is sent.
				params.put("JsonPublish", new AESProvider().encrypt(new Gson()
						.toJson(publish)));
				break;
			case TYPE_UPDATEPRODUCTPUBLISH:
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "UpdateProductPublishJson";
				params.put("AuthKey", AuthKey);
				params.put("JsonPublish", new AESProvider().encrypt(new Gson()
						.toJson(publish)));
				break;
			case TYPE_DELPRODUCTPUB:
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "DeleteProductPublish";
				params.put("AuthKey", AuthKey);
				params.put("PublishID", publish.getPublishID());
				break;
			case TYPE_GETSALESPRODUCTLISTJSON:
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetSalesProductListJson";
				params.put("AuthKey", AuthKey);
				params.put("ClientID", user.getClientID());
				break;
			default:
				break;
			}
			remoteProcessCall.Params = params;
			return remoteProcessCall;
		}
	}

	@Override
	public boolean parseResponse(final int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// Add, update and delete replies are handled here even when the base class reports it
		// handled them; other types only when it did not. The method always returns true.
		if (!super.parseResponse(type,response)||type==TYPE_UPDATEPRODUCTPUBLISH||type==TYPE_ADDPRODUCTPUBLISH||type==TYPE_DELPRODUCTPUB) {
			if (response == null) {
				// A null reply is treated as a network failure, and Retry resends the same type,
				// rebuilding the request from the current state.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.question)
						.setTitle("因网络原因，操作失败。是否重试？")
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgress(null,
												getString(R.string.loading_data),
												null, null, true);
										sendRequest(
												CM_ProductPublishDetailActivity.this,
												type, 0);
									}
								})
						.setNegativeButton("取消",
								null)
						.show();
			} else {
				SoapObject soapObject = (SoapObject) response;
				switch (type) {
				case TYPE_ADDPRODUCTPUBLISH:
					// The first reply property is parsed as an int; add needs a value above 0, so
					// 0 counts as failure here, while update and delete accept 0 as success.
					int addresult = Integer.parseInt(soapObject
							.getPropertyAsString(0));
					if (addresult > 0) {
						// This activity's own intent is reused with CLEAR_TOP to return to the
						// list screen, clearing activities above it in the task.
						Intent intent = getIntent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(this,
								CM_ProductPublishListActivity.class);
						startActivity(intent);
						finish();
						showShortToast("提报成功");
					} else {
						showShortToast("提报失败");
					}
					break;
				case TYPE_UPDATEPRODUCTPUBLISH:
					int updateResult = Integer.parseInt(soapObject
							.getPropertyAsString(0));
					if (updateResult >= 0) {
						// State 1 is sent back so the list screen's onActivityResult, which
						// reloads when State is above 0, refreshes.
						Intent intent = getIntent();
						// 回传成功
						intent.putExtra("State", 1);
						setResult(Activity.RESULT_OK, intent);
						finish();
						showShortToast("更新成功！");
					} else {
						// Only codes -10 to -13 get a message; any other negative result shows
						// nothing.
						switch (updateResult) {
						case -10:
							showShortToast("已确认的发布目录，不可以修改");
							break;
						case -11:
							showShortToast("产品ID无效");
							break;
						case -12:
							showShortToast("发布目录的客户无效");
							break;
						case -13:
							showShortToast("产品上架零售价不能小于建议零售价");
							break;
						default:
							break;
						}
					}
					break;
				case TYPE_GETSALESPRODUCTLISTJSON:
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ArrayList<Product>>() {
					}.getType();
					// The first reply property is decrypted and parsed as a list of Product; each
					// becomes a row with ID, short name and standard price, checked when the
					// record already holds that product, so edits keep earlier choices.
					String Aesvalue = new AESProvider().decrypt(soapObject
							.getProperty(0).toString());
					ArrayList<Product> listproduct = gson.fromJson(Aesvalue,
							typeToken);
					ProductPublishDetail item;
					ArrayList<ProductPublishDetail> items = new ArrayList<ProductPublishDetail>();
					for (Product pdt : listproduct) {
						item = new ProductPublishDetail();
						item.setProduct(pdt.getID());
						item.setProductName(pdt.getShortName());
						item.setPrice(pdt.getStdPrice());
						if (publish.ContainProduct(pdt.getID())) {
							item.IsCheck = true;
						}
						items.add(item);
					}
					adapter.SetState(1);
					adapter.setList(items);
					break;
				case TYPE_GETPRODUCTINFOBYPRODUCTCODEJSON:
					// The product found by its code joins the list checked.
					Product codeproduct = new Gson().fromJson(new AESProvider().decrypt(soapObject.getProperty(0).toString()), Product.class);
					// No second row is added for a product already in the adapter; either way the
					// loop below checks every row with that product ID.
					if (!adapter.IsContain(codeproduct.getID())) {
						ProductPublishDetail codeitem = new ProductPublishDetail();
						codeitem.setProduct(codeproduct.getID());
						codeitem.setProductName(codeproduct.getShortName());
						codeitem.setPrice(codeproduct.getStdPrice());
						adapter.getList().add(codeitem);
					}
					for (ProductPublishDetail m : adapter.getList()) {
						if (m.getProduct() == codeproduct.getID())
							m.IsCheck = true;
					}
					adapter.notifyDataSetChanged();
					break;
				case TYPE_DELPRODUCTPUB:
					int delresult = Integer.parseInt(soapObject
							.getPropertyAsString(0));
					// As with update, 0 counts as success; -10 and -11 get messages and other
					// negatives show nothing.
					if (delresult >= 0) {
						Intent intent = getIntent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(this,
								CM_ProductPublishListActivity.class);
						startActivity(intent);
						finish();
						showShortToast("删除成功");
					} else {
						switch (delresult) {
						case -10:
							showShortToast("已确认的发布目录，不可以修改");
							break;
						case -11:
							showShortToast("不可以删除不是自己的发布目录");
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.funBtn:
			// The edit button swaps for the update button and reloads the full sales list, which
			// keeps the record's products checked through ContainProduct.
			bt_update.setVisibility(View.VISIBLE);
			funBtn.setVisibility(View.GONE);
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETSALESPRODUCTLISTJSON, 0);
			break;
		// 扫码图片
		case R.id.bt_scancode:
			Intent i = new Intent(this, CaptureActivity.class);
			// Request code 4; onActivityResult ignores the code and handles any result that
			// carries data.
			startActivityForResult(i, 4);
			break;
		// 输入产品编码后通过产品编码添加到辅销产品上架明细中
		case R.id.bt_AddCode:
			if (!TextUtils.isEmpty(ev_productcode.getText().toString().trim())) {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_GETPRODUCTINFOBYPRODUCTCODEJSON, 0);
			}
			break;
		case R.id.bt_Submit:
			// Submit needs at least one checked item, whereas update sends the checked list even
			// when it is empty.
			publish.setItems(adapter.getCheckList());
			if (publish.getItems().size() > 0) {
				showProgress(null, getString(R.string.loading_data), null, null,
						true);
				sendRequest(this, TYPE_ADDPRODUCTPUBLISH, 0);
			} else {
				showShortToast("请添加品项");
			}
			break;
		case R.id.bt_update:
			// 获取所有选中的产品
			publish.setItems(adapter.getCheckList());
			showProgress(null, getString(R.string.loading_data), null,
					null, true);
			sendRequest(this, TYPE_UPDATEPRODUCTPUBLISH, 0);
			break;
		case R.id.bt_del:
			showProgress(null, getString(R.string.loading_data), null,
					null, true);
			// The delete request uses the ID of the record passed in; a new record's ID is
			// whatever the ProductPublish default gives.
			sendRequest(this, TYPE_DELPRODUCTPUB, 0);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner result is expected to carry a "ponitcode" extra. The field is set before
		// sending because getRequestContent reads the code from it.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String ponitcode = bundle.getString("ponitcode");
			ev_productcode.setText(ponitcode);
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETPRODUCTINFOBYPRODUCTCODEJSON, 0);
			// 隐藏软键盘
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}

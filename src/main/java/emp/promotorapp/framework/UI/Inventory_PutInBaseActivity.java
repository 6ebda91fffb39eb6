/*
 * Collects product codes that are typed, scanned or restored from local storage into a pending
 * list, then submits them as a put-in to the EBMIF web service and shows a result for each code.
 * Submission is a chain that runs through the base class's sendRequest, getRequestContent and
 * parseResponse cycle. PutIn_NewPutIn opens a put-in when PutInID is 0, PutIn_BatPutInByCodeJson
 * sends the comma-joined codes, and PutIn_ConfirmPutIn closes it. Each step is fired from the
 * previous step's response. PutInID and Codes are the state shared by the click handler, the
 * request builder and the response parser, and a nonzero PutInID lets a later submit or cancel
 * reuse the open put-in.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.PutInCodesViewAdapter;
import emp.promotorapp.framework.adapter.PutInResultViewAdapter;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ScanCallback;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.PutINCode;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Inventory_PutInBaseActivity extends BaseHttpActivity {
	private Button bt_addproduct;
	private Button bt_submitproduct;
	private Button bt_submitinventory;
	private Button bt_canceputin;
	private EditText ev_productcode;// 产品编码
	private ListView listproducts; // 扫描列表
	private ListView listpointresults; // 入库结果列表
	private Button bt_scancode;
	private LinearLayout ll_PointProducts;
	private LinearLayout ll_PointResult;
	private LinearLayout ll_action;

	private PutInCodesViewAdapter codeadapter; // 扫描条码列表
	private PutInResultViewAdapter resultadapter; // 入库结果

	/**
	 * Pending codes: AddCode appends to it, the batch response copies it into the result adapter
	 * and then empties it, and ClearData empties it on cancel.
	 */
	private ArrayList<PutINCode> listproduct = new ArrayList<PutINCode>();

	/**
	 * Request types passed to sendRequest and switched on in getRequestContent and parseResponse;
	 * in the submit chain they run in the order NEWPUTIN, then BatPutInByCode, then ConfirmPutIn.
	 */
	private static final int TYPE_PUTIN_NEWPUTIN = 0;// 开始入库
	private static final int TYPE_PutIn_BatPutInByCode = 1;
	private static final int TYPE_PutIn_ConfirmPutIn = 2;// 确认入库

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_signin);

		bt_addproduct = (Button) findViewById(R.id.bt_AddCode);
		bt_submitproduct = (Button) findViewById(R.id.bt_submitproduct);
		bt_submitinventory = (Button) findViewById(R.id.bt_submitinventory);
		bt_canceputin = (Button) findViewById(R.id.bt_canceputin);
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
		listproducts = (ListView) findViewById(R.id.listproducts);
		listpointresults = (ListView) findViewById(R.id.listpointresults);
		bt_scancode = (Button) findViewById(R.id.bt_scancode);

		ll_PointProducts = (LinearLayout) findViewById(R.id.ll_PointProducts);
		ll_PointResult = (LinearLayout) findViewById(R.id.ll_PointResult);
		ll_action = (LinearLayout) findViewById(R.id.ll_action);

		bt_addproduct.setOnClickListener(clicklistener);
		bt_scancode.setOnClickListener(clicklistener);
		bt_submitproduct.setOnClickListener(clicklistener);
		bt_submitinventory.setOnClickListener(clicklistener);
		bt_canceputin.setOnClickListener(clicklistener);


        TextView txtTitle_tv = (TextView) findViewById(R.id.txtTitle);
        txtTitle_tv.setText("产品入库");

        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(clicklistener);

        View navBack = this.findViewById(R.id.navBack);
        navBack.setOnClickListener(clicklistener);

		// 适配器设置
		codeadapter = new PutInCodesViewAdapter(this, listproduct);
		listproducts.setAdapter(codeadapter);
		// A non-empty stored value is offered back to the user, and accepting runs it through
		// AddCode, so a "|"-separated value restores several codes at once.
		String lastcode = util.getStringValue("PutINCode");
		if (!TextUtils.isEmpty(lastcode)) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.question)
					.setTitle("发现有上次未提交入库编码，是否继续？")
					.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									AddCode(lastcode);

								}
							}).setNegativeButton("取消", null).show();
		}
		ev_productcode.requestFocus();
		// The callback adds whatever the field holds when it fires, so scanner input typed into
		// the field is added without pressing the add button.
		ev_productcode.addTextChangedListener(new myTextWatcher(
				new ScanCallback() {
					@Override
					public void execute(Object object) {
						AddCode(ev_productcode.getText().toString());
					}
				}));
	}

	/**
	 * Built on submit as each code followed by a comma, e.g. "A,B,"; getRequestContent strips the
	 * last comma when it builds the batch request.
	 */
	private String Codes;// 扫描编码

	// 操作按钮
	private Button funBtn;

	/**
	 * Empties the pending list, both adapters and Codes but leaves PutInID alone; the cancel path
	 * resets PutInID itself before calling this.
	 */
	private void ClearData() {
		listproduct.clear();
		codeadapter.clear();
		if (resultadapter != null) {
			resultadapter.clear();
		}
		Codes = "";
	}

	/**
	 * 0 means no put-in is open. It is set from the PutIn_NewPutIn response and reset to 0 after a
	 * successful confirm or cancel, so it decides whether submit opens a new put-in or adds to the
	 * current one.
	 */
	private int PutInID;// 入库ID
	/**
	 * Kept from the batch response as text so the confirm step, which runs later, can report it.
	 */
	private String successcount;// 成功数量

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@SuppressWarnings("unused")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_AddCode:
				if (!ev_productcode.getText().toString().equals("")) {
					AddCode(ev_productcode.getText().toString());
				}
				break;
			case R.id.bt_scancode:
				// 跳至扫码页
				Intent i = new Intent(Inventory_PutInBaseActivity.this,
						CaptureActivity.class);
				// 跳转时传入的值
				i.putExtra("iscontinuous", true);// 是否连续扫码
				i.putExtra("isputin", true);// 是否入库
				// 跳转
				startActivityForResult(i, CaptureActivity.RESULT_SCAN);
				break;
			case R.id.bt_submitproduct:
				// The stored unsubmitted code is dropped as soon as submit is pressed, before the
				// outcome of the request is known.
				util.Remove("PutINCode");
				Codes = "";
				for (int j = 0; j < listproduct.size(); j++) {
					Codes += listproduct.get(j).ProductCode + ",";
				}
				// An empty list leaves Codes empty, so nothing is sent; this also keeps the
				// substring in getRequestContent from running on an empty string.
				if (!Codes.equals("")) {
					showProgress(null,
							getString(R.string.loading_data), null, null, true);
					if (PutInID != 0)
						sendRequest(Inventory_PutInBaseActivity.this, TYPE_PutIn_BatPutInByCode, 0);
					else {
						sendRequest(Inventory_PutInBaseActivity.this, TYPE_PUTIN_NEWPUTIN, 0);
					}
				}
				break;
			case R.id.bt_canceputin:
				// Cancel only acts when a put-in is open; with PutInID 0 the press does nothing.
				if (PutInID != 0) {
					final ProgressDialog dialog = ProgressDialog.show(
							Inventory_PutInBaseActivity.this, "请稍候片刻...", "数据提交中...",
							true);
					dialog.setCancelable(true);
					Manager.getInstatince().PutIn_CancelPutIn(
							AuthKey,PutInID,
							new UICallback() {
								@Override
								public void execute(
										final DONERESULT.ERRORCODE errcode , Object object) {
									if (Inventory_PutInBaseActivity.this != null
											&& !Inventory_PutInBaseActivity.this
													.isFinishing()) {
										dialog.dismiss();
									}
									if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
										PutInID = 0;
										ClearData();
										Toast.makeText(
												Inventory_PutInBaseActivity.this,
												"取消成功", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(
												Inventory_PutInBaseActivity.this,
												"取消失败", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onDownloadSize(int size) {
								}
							});
				}
				break;
			case R.id.navBack:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 添加编码（以“|”分隔），每满12条提示及时上传
	 * 
	 * @return void
	 */
	private void AddCode(String InventoryCode) {
		ll_PointProducts.setVisibility(View.VISIBLE);
		ll_PointResult.setVisibility(View.GONE);
		ll_action.setVisibility(View.VISIBLE);
		// Split on a literal "|", escaped because split takes a regular expression; codes the
		// adapter already holds are skipped.
		String[] codes = InventoryCode.split("\\|");
		for (String Code : codes) {
			PutINCode _m = new PutINCode();
			_m.ProductCode = Code;
			if (!codeadapter.ISContain(Code))
				listproduct.add(_m);
		}
		codeadapter.setList(listproduct);
		new ListViewUtility().setListViewHeightBasedOnChildren(listproducts);
		// The reminder fires whenever the count lands on a nonzero multiple of 12, e.g. at 12 and
		// 24 entries but not at 13.
		if (codeadapter.getCount() != 0 && codeadapter.getCount() % 12 == 0) {
			showLongToast("亲，为避免扫码的数据丢失，请及时上传哦！");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The capture screen is opened with RESULT_SCAN as its request code, but this
		// compares the result code. The capture screen must therefore finish with 5000 as its
		// result code for its codes to be taken.
		if (resultCode == CaptureActivity.RESULT_SCAN) {
			Bundle extras = data.getExtras();
			String ponitcode = extras.getString("ponitcode");
			AddCode(ponitcode);
			ev_productcode.setText(ponitcode);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// Request types handled by the base class take precedence; only when it returns null are
		// this screen's three types built.
		RemoteProcessCall rc = super.getRequestContent(requestType);
		if (rc != null) {
			return rc;
		}

		switch (requestType) {
		case TYPE_PUTIN_NEWPUTIN:
			rc = new RemoteProcessCall();
			rc.REMOTE = (new APIWEBSERVICE()).REMOTE_EBMIFSERVICE;
			rc.Method = "PutIn_NewPutIn";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("WareHouse", 0);
			params.put("WareHouseCell", 0);
			params.put("Source", 1);

			rc.Params = params;
			break;
		case TYPE_PutIn_BatPutInByCode:
			rc = new RemoteProcessCall();
			rc.REMOTE = (new APIWEBSERVICE()).REMOTE_EBMIFSERVICE;
			rc.Method = "PutIn_BatPutInByCodeJson";
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("AuthKey", AuthKey);
			params2.put("PutInID", PutInID);
			// 去掉末尾的逗号
			params2.put("Codes", Codes.substring(0, Codes.length() - 1));
			params2.put("Product", 0);
			params2.put("LotNumber", "");
			rc.Params = params2;
			break;
		case TYPE_PutIn_ConfirmPutIn:
			rc = new RemoteProcessCall();
			rc.REMOTE = (new APIWEBSERVICE()).REMOTE_EBMIFSERVICE;
			rc.Method = "PutIn_ConfirmPutIn";
			Map<String, Object> paramsconfirm = new HashMap<String, Object>();
			paramsconfirm.put("AuthKey", AuthKey);
			paramsconfirm.put("PutInID", PutInID);
			rc.Params = paramsconfirm;
			break;
		default:
			break;
		}

		return rc;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The batch response skips the base class's handling and is always parsed here; the other
		// types return early if the base class consumed them.
		if (requestType != TYPE_PutIn_BatPutInByCode
				&& super.parseResponse(requestType, response))
			return true;
		// A null response offers a retry that resends the same request type, so the chain starts
		// again at the step that failed.
		if (response == null) {
			new AlertDialog.Builder(this).setIcon(R.drawable.question)
					.setTitle("因网络原因，操作失败。是否重试？")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							showProgress(null, getString(R.string.loading_data), null, null, true);
							sendRequest(Inventory_PutInBaseActivity.this, requestType, 0);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			SoapObject result = (SoapObject) response;
			switch (requestType) {
			case TYPE_PUTIN_NEWPUTIN:
				// Property 0 is the new put-in ID; a positive value chains straight into the batch
				// upload and keeps the progress dialog open.
				PutInID = Integer.valueOf(result.getProperty(0).toString());
				if (PutInID > 0) {
					sendRequest(this, TYPE_PutIn_BatPutInByCode, 0);
				} else {
					removeDialog(DIALOG_PROGRESS);
					showShortToast("提交失败");
				}
				break;
			case TYPE_PutIn_BatPutInByCode:
				// A negative first property means the batch failed; the pending list is kept, so
				// the user can submit again to the same PutInID.
				if (Integer.valueOf(result.getProperty(0).toString()) < 0) {
					removeDialog(DIALOG_PROGRESS);
					showShortToast("提交失败");
					return true;
				}

				successcount = result.getProperty(0).toString();
				// 扫描结果显示
				String[] results = result.getProperty(1).toString().split(",");
				for (int i = 0; i < listproduct.size(); i++) {
					listproduct.get(i).Result = "成功入库";
					for (int j = 0; j < results.length; j++) {
						String pdtcode = results[j].split(" ")[0];
						if (listproduct.get(i).ProductCode.equals(pdtcode)) {
							listproduct.get(i).Result = results[j].split(" ")[1];
						}
					}
				}
				// The result adapter gets a copy because listproduct is cleared a few lines later.
				resultadapter = new PutInResultViewAdapter(
						Inventory_PutInBaseActivity.this, new ArrayList<PutINCode>(listproduct));
				listpointresults.setAdapter(resultadapter);
				new ListViewUtility()
						.setListViewHeightBasedOnChildren(listpointresults);
				ll_PointProducts.setVisibility(View.GONE);
				listproduct.clear();
				codeadapter.clear();
				ll_PointResult.setVisibility(View.VISIBLE);
				// Confirmation is sent only after the result list is shown, and the progress
				// dialog stays up until its response arrives.
				sendRequest(this, TYPE_PutIn_ConfirmPutIn, 0);
				break;
			case TYPE_PutIn_ConfirmPutIn:
				removeDialog(DIALOG_PROGRESS);
				// A non-negative result closes the put-in by resetting PutInID, so the next submit
				// opens a new one; otherwise property 1 is shown as the error text and PutInID is
				// kept.
				if (Integer.valueOf(result.getProperty(0).toString()) >= 0) {
					PutInID = 0;
					Tools.ShowmessageDialog(Inventory_PutInBaseActivity.this,
							"成功入库" + successcount + "个产品");
				} else
					showLongToast(result.getProperty(1).toString());
				break;
			default:
				break;
			}
		}

		return true;
	}
}

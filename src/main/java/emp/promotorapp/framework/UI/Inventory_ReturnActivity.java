/*
 * Drives the product return screen: logistics codes are typed, scanned or delivered by a text
 * watcher into AddCode, collected in listproduct and shown in one list, then uploaded through a
 * three-step server chain. On submit, if no return order is open (PutInID is 0), a new order is
 * requested first; its reply stores PutInID and triggers the batch upload of the unsent codes,
 * whose reply marks the codes, shows per-code results and triggers confirmation. getRequestContent
 * builds each SOAP call from the shared fields PutInID and Codes, and parseResponse moves the
 * chain forward, so the progress dialog shown on submit stays up until confirmation or a failure.
 * Cancelling an open order goes through Manager instead and wipes the entered data.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 商户终端 终端操作 产品退库扫码模块
 *
 */

public class Inventory_ReturnActivity extends BaseHttpActivity {

    // 新建退库单
    private static final int TYPE_PUTIN_NEWPUTIN = 0x00;
    /**
     * Request types passed to sendRequest and given back to getRequestContent and parseResponse to
     * pick the call and the reply handling.
     */
    private static final int TYPE_PutIn_BatPutInByCode = 0x01;
    private static final int TYPE_PutIn_ConfirmPutIn = 0x02;
    private EditText ev_productcode;
    private PutInCodesViewAdapter codeadapter;
    private PutInResultViewAdapter resultadapter;
    private ListView listproducts, listpointresults;
    private Button bt_addproduct, bt_submitproduct, bt_submitinventory,bt_canceputin,bt_scancode;
    /**
     * Id of the return order open on the server; 0 means none is open, so the next submit creates
     * one first.
     */
    private int PutInID;
    /**
     * Comma-terminated list of the codes being uploaded, built on submit and read when the batch
     * request is built.
     */
    private String Codes;
    /**
     * Every code entered this session, in entry order, with its submitted flag and server result;
     * AddCode uses it to reject duplicates.
     */
    private ArrayList<PutINCode> listproduct;
    private LinearLayout ll_PointProducts, ll_PointResult, ll_action;
    private Button funBtn;

    /**
     * The list is created here, before onCreate, so AddCode and ClearData can always use it.
     */
    public Inventory_ReturnActivity() {
        listproduct = new ArrayList<PutINCode>();
    }

    /**
     * 录入扫码的点击响应
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //扫码
                case R.id.bt_scancode:
                    Inventory_ReturnActivity.this.startActivityForResult(new Intent(Inventory_ReturnActivity.this, CaptureActivity.class), CaptureActivity.RESULT_SCAN);
                    break;
                //输入码
                case R.id.bt_AddCode:
                    // Empty input is ignored, so no blank code enters the list.
                    if (!ev_productcode.getText().toString().equals("")) {
                        AddCode(ev_productcode.getText().toString());
                    }
                    break;
                //录入上传
                case R.id.bt_submitproduct:
                    // Collect only codes not yet sent, e.g. codes A and B give "A,B,". They are
                    // marked submitted only once the server has accepted the upload.
                    Codes = "";
                    for (int i = 0; i < listproduct.size(); i++) {
                        if (listproduct.get(i).IsSubmit == false) {
                            Codes += listproduct.get(i).ProductCode + ",";
                        }
                    }
                    if (!Codes.equals("")) {
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        // An open order receives the codes directly; otherwise a new order is
                        // requested and parseResponse sends the codes once its id arrives.
                        if (PutInID != 0) {
                            sendRequest(Inventory_ReturnActivity.this, TYPE_PutIn_BatPutInByCode, 0);
                        } else {
                            sendRequest(Inventory_ReturnActivity.this, TYPE_PUTIN_NEWPUTIN, 0);
                        }
                    }
                    break;
                case R.id.bt_canceputin:
                    // With no open order there is nothing to cancel on the server, so the click
                    // does nothing.
                    if (PutInID != 0) {
                        final ProgressDialog cancelDialog = ProgressDialog.show(
                                Inventory_ReturnActivity.this, "请稍候片刻...", "数据提交中...", true);
                        cancelDialog.setCancelable(true);
                        Manager.getInstatince().PutIn_CancelPutIn(AuthKey, PutInID, new UICallback() {
                            @Override
                            public void onDownloadSize(int size) {

                            }

                            //业务回调数据
                            @Override
                            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                                // The dialog is closed before the result is checked, so it goes
                                // away on both success and failure.
                                cancelDialog.dismiss();
                                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                                    // Resetting the id before clearing means the next submit opens
                                    // a fresh order.
                                    PutInID = 0;
                                    ClearData();
                                    Toast.makeText(Inventory_ReturnActivity.this, "取消成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(Inventory_ReturnActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
                case R.id.navBack:
                    onBackPressed();
                    break;
            }

        }
    };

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

        ev_productcode.setHint("请输入物流码");

        bt_addproduct.setOnClickListener(clicklistener);
        bt_scancode.setOnClickListener(clicklistener);
        bt_submitproduct.setOnClickListener(clicklistener);
        bt_submitinventory.setOnClickListener(clicklistener);
        bt_canceputin.setOnClickListener(clicklistener);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView tv_code1 = (TextView) findViewById(R.id.tv_code1);
        tv_code1.setText("物流码");
        TextView tv_code2 = (TextView) findViewById(R.id.tv_code2);
        tv_code2.setText("物流码");
        // 设置标题
        txtTitle.setText("产品退库");

        TextView tv_labtitle = (TextView) findViewById(R.id.tv_labtitle);
        tv_labtitle.setText("退库扫码");
        bt_submitproduct.setText("上传并确认退库");
        TextView tv_labcontent = (TextView) findViewById(R.id.tv_labcontent);
        tv_labcontent.setText("产品入库后退回，逐一扫码产品物流码确认退库");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(clicklistener);
        //返回按钮
        findViewById(R.id.navBack).setOnClickListener(clicklistener);
        // Focus starts in the code field so input, including from a scanner, lands there without a
        // tap.
        ev_productcode.requestFocus();

        // Each time the watcher fires its callback, the whole current field text is added as a
        // code; AddCode drops repeats.
        ev_productcode.addTextChangedListener(new myTextWatcher(new ScanCallback() {
            @Override
            public void execute(Object obj) {
                AddCode(ev_productcode.getText().toString());
            }
        }));

    }

    @Override
    public RemoteProcessCall getRequestContent(int Type) {
        // The base class gets the first chance to build the request, and its result is returned
        // unchanged if it builds one.
        RemoteProcessCall rpc = super.getRequestContent(Type);
        if (null != rpc)
            return rpc;
        switch (Type) {
            //向服务器发出新建退库单申请
            case TYPE_PUTIN_NEWPUTIN:
                rpc = new RemoteProcessCall();
                // The new order is requested with warehouse, warehouse cell and source all set to
                // 0.
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
                rpc.Method = "PutOut_NewPutOut";
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("AuthKey", AuthKey);
                param.put("WareHouse", 0);
                param.put("WareHouseCell", 0);
                param.put("Source", 0);
                rpc.Params = param;
                break;
            case TYPE_PutIn_BatPutInByCode:
                rpc = new RemoteProcessCall();
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
                rpc.Method = "PutOut_BatPutOutByCodeJson";
                Map<String, Object> param1 = new HashMap<String, Object>();
                param1.put("AuthKey", AuthKey);
                param1.put("PutInID", PutInID);
                // The trailing comma is cut off, e.g. "A,B," is sent as "A,B"; submit only sends
                // this request when Codes is not empty.
                param1.put("Codes", Codes.substring(0, Codes.length() - 1));
                rpc.Params = param1;

                break;
            case TYPE_PutIn_ConfirmPutIn:
                rpc = new RemoteProcessCall();
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
                rpc.Method = "PutOut_ConfirmPutOut";
                Map<String, Object> param2 = new HashMap<String, Object>();
                param2.put("AuthKey", AuthKey);
                // Confirmation refers only to the order id, so it covers every code already
                // uploaded to that order.
                param2.put("PutInID", PutInID);
                rpc.Params = param2;
                break;
        }
        return rpc;
    }

    @Override
    public boolean parseResponse(final int Type, Object response) {
        // For the batch type the reply is handled here only when the base class did not handle it;
        // for the other two types it is handled either way.
        if (!super.parseResponse(Type, response) || TYPE_PutIn_BatPutInByCode != Type) {
            // A null reply is treated as a network failure; the retry button shows the progress
            // dialog again and resends the same request type.
            if (null == response) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(Inventory_ReturnActivity.this, Type, 0);
                    }
                };

                new AlertDialog.Builder(this).setIcon(R.drawable.question)
                        .setTitle("因网络原因，操作失败。是否重试？").setPositiveButton("重试",
                        listener).setNegativeButton("取消", null).show();
            } else {
                SoapObject soap = (SoapObject) response;
                switch (Type) {
                    case TYPE_PUTIN_NEWPUTIN:
                        // The first reply property is parsed as the new order id; a value of 0 or
                        // less counts as failure.
                        PutInID = Integer.valueOf(soap.getProperty(0).toString());
                        if (PutInID > 0)
                            sendRequest(this, TYPE_PutIn_BatPutInByCode, 0);
                        else {
                            // No order was opened, so the next submit asks for one again.
                            PutInID = 0;
                            removeDialog(DIALOG_PROGRESS);
                            showShortToast("提交失败");
                        }

                        break;
                    case TYPE_PutIn_BatPutInByCode:
                        // A first property of 0 or more counts as accepted; the second property
                        // holds per-code results as comma-separated entries, each split on a space
                        // into code and result text.
                        if (Integer.valueOf(soap.getProperty(0).toString()) >= 0) {

                            String[] results = soap.getProperty(1).toString().split(",");
                            Boolean flag = false;
                            for (int i = 0; i < listproduct.size(); i++) {
                                // Every code in the list is marked submitted, including those the
                                // server listed no result for, so a later submit will not resend
                                // them.
                                listproduct.get(i).IsSubmit = true;
                                flag = false;
                                for (int j = 0; j < results.length; j++) {
                                    // Each list entry is matched against every result entry; with
                                    // "A X" in the reply, code A gets result "X".
                                    String pdtcode = results[j].split(" ")[0];
                                    if (listproduct.get(i).ProductCode.equals(pdtcode)) {
                                        flag = true;
                                        listproduct.get(i).Result = results[j].split(" ")[1];
                                    }
                                }
                                // A code missing from the results keeps any earlier result and
                                // gets "成功上传" only if its result is still empty.
                                if (!flag)
                                    if (listproduct.get(i).Result.equals("")) {
                                        listproduct.get(i).Result = "成功上传";
                                    }
                            }
                            // The result adapter gets a new ArrayList built from listproduct
                            // rather than listproduct itself, and the code panel is then hidden in
                            // favour of the results.
                            resultadapter = new PutInResultViewAdapter(this, new ArrayList<PutINCode>(listproduct));
                            listpointresults.setAdapter(resultadapter);
                            new ListViewUtility().setListViewHeightBasedOnChildren(listpointresults);
                            ll_PointProducts.setVisibility(View.GONE);
                            codeadapter.clear();
                            ll_PointResult.setVisibility(View.VISIBLE);

                            // Confirmation is requested only after the batch upload succeeds,
                            // keeping the progress dialog open across both calls.
                            sendRequest(this, TYPE_PutIn_ConfirmPutIn, 0);
                        } else {
                            removeDialog(DIALOG_PROGRESS);
                            showShortToast("提交失败");
                        }
                        break;
                    case TYPE_PutIn_ConfirmPutIn:
                        // This is the last step of the chain, so the dialog is removed before the
                        // result is checked.
                        removeDialog(DIALOG_PROGRESS);

                        if (Integer.valueOf(soap.getProperty(0).toString()) >= 0) {
                            // A confirmed order is finished, so the id is reset and the next
                            // submit starts a new order.
                            PutInID = 0;
                            Tools.ShowBackmessageDialog(this, "退库成功！");
                        } else {
                            // On failure the server's second property is shown as the message.
                            showLongToast(soap.getProperty(1).toString());
                        }
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Empties the code list, both adapters when present, and the pending Codes; used after a
     * successful cancel.
     */
    private void ClearData() {
        listproduct.clear();
        if (codeadapter != null) {
            codeadapter.clear();
        }
        if (resultadapter != null) {
            resultadapter.clear();
        }
        Codes = "";

    }

    /**
     * Shows the code panel, then appends Code unless it is already in the list; adding A and then
     * A again leaves one entry.
     */
    private void AddCode(String Code) {
        ll_PointProducts.setVisibility(View.VISIBLE);
        ll_PointResult.setVisibility(View.GONE);
        ll_action.setVisibility(View.VISIBLE);
        for (PutINCode p : this.listproduct
                ) {
            if (p.ProductCode.equals(Code)) {
                // A repeat of a code that already has results switches back to the result panel
                // and warns the user; otherwise the repeat is dropped silently.
                if (null != resultadapter && resultadapter.getCount() > 0) {
                    new ListViewUtility().setListViewHeightBasedOnChildren(listpointresults);
                    ll_PointProducts.setVisibility(View.GONE);
                    codeadapter.clear();
                    ll_PointResult.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "该产品码已经提交列表中", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        PutINCode newCode = new PutINCode();
        newCode.ProductCode = Code;
        listproduct.add(newCode);
        // The adapter is rebuilt on each new code and the list height is recomputed so the whole
        // list shows.
        codeadapter = new PutInCodesViewAdapter(this, listproduct);

        listproducts.setAdapter(codeadapter);
        new ListViewUtility().setListViewHeightBasedOnChildren(listproducts);

    }


    @Override
    protected void onActivityResult(int requestcode, int resultCode, Intent data) {

        super.onActivityResult(requestcode, resultCode, data);
        // The scan result is recognised by the same constant used as the request code when the
        // scanner was started.
        if (resultCode == CaptureActivity.RESULT_SCAN) {

            String ponitcode = data.getExtras().getString("ponitcode");
            AddCode(ponitcode);
            // The code is added before the field is filled, so if the watcher then adds the field
            // text again, AddCode drops it as a repeat.
            ev_productcode.setText(ponitcode);
        }
    }
}

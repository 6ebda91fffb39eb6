/*
 * Runs a points-exchange screen for the member saved under "Member": scanned or typed product
 * codes are collected into row maps and a comma-joined code string, and each row's product details
 * and points are fetched the first time the row is drawn. On create it asks whether the store's
 * account is open, and the exchange buttons open the SMS verification dialog only once that answer
 * was positive and at least one code is listed. The dialog sends a verify-code request carrying
 * the summed points, then checks the typed code, and only a 0 result runs the exchange. Calls made
 * through sendRequest are built in getRequestContent and answered in parseResponse under the same
 * type constant, while Manager calls answer through UICallback instances. Any exchange reply
 * clears the batch, and success also refreshes the balance and saves the member back.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageTool;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * All buttons share the one onClick below, and the batch state (productCodes, list, hasdpdt,
 * sumpoints) is read and reset across several callbacks.
 */
public class ExchangeDetailBaseActivity extends BaseHttpActivity implements
        View.OnClickListener {
    /**
     * Request types handed to sendRequest; getRequestContent builds the call for each one and
     * parseResponse switches on the same value to handle its reply.
     */
    private final static int TYPE_SENDVERIFYCODE = 1;
    private final static int TYPE_VERIFYCODE = 2;
    private final static int TYPE_GetInventoryStateByProductCode = 3;
    private final static int TYPE_ISACCOUNTOPEN = 4;
    private Button bt_scancode, bt_searchgift, bt_exchange, funBtn;
    private ListView lv;
    private EditText ev_casecode;
    /**
     * Result code set after a successful points refresh, so the calling screen can tell the
     * balance changed.
     */
    int RESULT_POINTS_CHANGED = 5000;
    private TextView tv_membername, tv_memberphone, tv_memberpoints,
            tv_ProductState, tv_caseProductName, tv_caseSpec,
            tv_ManufacturerName, tv_StdPrice, tv_PNTPoints;
    /**
     * Read from storage in initView; without it the screen finishes at once.
     */
    private Member member;
    private LinearLayout ll_CaseProductinfo;
    private Product product;
    /**
     * Comma-joined codes of the current batch, e.g. "A,B"; empty means no batch, which makes the
     * exchange buttons do nothing and makes the next SetProducts drop the old rows.
     */
    private String productCodes = "";
    private String AuthKey;// 本地保存的AuthKey
    private ImageView iv_prouctimage;
    /**
     * Set only when IsAccountOpen returns a positive number; stays false if that reply never
     * comes.
     */
    private boolean isaccountopen = false;
    SimpleAdapter adapter;
    /**
     * One row map per distinct code, keyed Product, caseProductName, ProductState, PNTPoints and
     * ImageGUID; the adapter shows the first four.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Image folder on external storage; stays empty when storage is not mounted.
     */
    String dir = "";
    /**
     * The verification dialog; ad holds the latest one so the exchange callback can dismiss it.
     */
    private Dialog ad;
    /**
     * Reset in parseResponse when the send reply arrives, so further taps on the send button are
     * ignored until then.
     */
    private boolean isgetCheckcode = false;// 当前是否已经正在获取手机验证码
    /**
     * Product IDs whose points are already in sumpoints, so a product reached through two codes
     * counts once; key and value are both the ID.
     */
    private HashMap<Integer, Integer> hasdpdt = new HashMap<Integer, Integer>();
    /**
     * Points of the batch, added in GetCaseProductinfo and sent as the SMS message parameter.
     */
    private float sumpoints = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchangedetail);
        initView();
        // 查询门店是否开通兑换业务
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_ISACCOUNTOPEN, 0);
        ev_casecode.requestFocus();

    }

    /**
     * Binds the views, loads the member and AuthKey from util storage and wires the click
     * handlers.
     */
    private void initView() {
        lv = (ListView) findViewById(R.id.listresults);
        tv_membername = (TextView) findViewById(R.id.tv_membername);
        tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
        tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
        tv_ProductState = (TextView) findViewById(R.id.tv_ProductState);
        tv_caseProductName = (TextView) findViewById(R.id.tv_caseProductName);
        tv_caseSpec = (TextView) findViewById(R.id.tv_caseSpec);
        tv_ManufacturerName = (TextView) findViewById(R.id.tv_ManufacturerName);
        tv_StdPrice = (TextView) findViewById(R.id.tv_StdPrice);
        tv_PNTPoints = (TextView) findViewById(R.id.tv_PNTPoints);
        bt_scancode = (Button) findViewById(R.id.bt_scancode);
        bt_searchgift = (Button) findViewById(R.id.bt_searchgift);
        ll_CaseProductinfo = (LinearLayout) findViewById(R.id.ll_CaseProductinfo);
        iv_prouctimage = (ImageView) findViewById(R.id.iv_prouctimage);
        ev_casecode = (EditText) findViewById(R.id.ev_productcode);


        // A member must have been saved under "Member" before this screen opens; otherwise a toast
        // asks for one and the activity closes.
        member = (Member) util.GetObjectValue("Member");
        if (member == null) {
            showShortToast("请先选择会员");
            finish();
            return;
        }
        AuthKey = util.getStringValue("AuthKey");
        tv_membername.setText(member.getName());
        tv_memberphone.setText(member.getMobile());
        tv_memberpoints.setText(String.valueOf(member.getMemberPoints()) + "分");


        bt_scancode.setOnClickListener(this);
        bt_searchgift.setOnClickListener(this);
        // dir is set only when external storage is mounted, as the storage root plus the ImagePath
        // string resource.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getResources().getString(R.string.ImagePath);
        }
        ((TextView) findViewById(R.id.txtTitle)).setText("积分兑换");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);

        bt_exchange = (Button) findViewById(R.id.bt_exchange);
        bt_exchange.setOnClickListener(this);
        findViewById(R.id.bt_add).setOnClickListener(this);

        funBtn.setText("确认兑换");

    }

    @Override
    public void onClick(View v) {
        Button btn = (Button) v;
        switch (btn.getId()) {
            case R.id.bt_scancode:
                // Continuous scanning is requested; the scanned code comes back through
                // onActivityResult.
                Intent iscan = new Intent(this, CaptureActivity.class);
                iscan.putExtra("iscontinuous", true);
                startActivityForResult(iscan, CaptureActivity.RESULT_SCAN);
                break;
            case R.id.bt_searchgift:
                // The inventory request reads the code field again when the call is built, so the
                // text is sent as typed, untrimmed.
                if (String.valueOf(ev_casecode.getText()).equals("")) {
                    Toast.makeText(this, "请录入产品码", Toast.LENGTH_SHORT).show();
                } else {
                    sendRequest(this, TYPE_GetInventoryStateByProductCode, 0);
                }
                break;

            case R.id.bt_add:
                // The trimmed text may hold several codes joined by '|', which SetProducts splits.
                if (!TextUtils.isEmpty(ev_casecode.getText().toString().trim())) {
                    SetProducts(ev_casecode.getText().toString().trim());
                    hideKeyboard();
                }

                break;

            case R.id.funBtn:
            case R.id.bt_exchange:
                // With no codes collected nothing happens; with codes but a closed account only a
                // toast shows.
                if (!TextUtils.isEmpty(productCodes)) {
                    if (isaccountopen) {
                        showexchangedialog();
                    } else {
                        showShortToast("门店未开通此项业务功能");
                    }

                }
                break;

            case R.id.navBack:
                this.onBackPressed();
                break;
        }


    }


    /**
     * Submits the whole batch through Manager with the member and client IDs; the callback resets
     * the batch and then refreshes points, offers a retry, or shows the server message.
     */
    private void doexchange() {
        // Kept for a retry, which sends the same codes again.
        final String codes = productCodes;
        showProgress(null, getString(R.string.loading_data), null, null, true);
        Manager.getInstatince().RetailerExchangeGift(AuthKey, productCodes, user.getClientID(), member.getID(), new UICallback() {

            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                // Codes are cleared whatever the outcome, so the next SetProducts call starts a
                // fresh list, with a fresh points sum.
                productCodes = "";
                sumpoints = 0;
                hasdpdt.clear();
                if (ad != null && ad.isShowing()) {
                    ad.dismiss();
                }
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    removeDialog(DIALOG_PROGRESS);
                    Tools.ShowmessageDialog(ExchangeDetailBaseActivity.this, "兑换成功！");
                    getPoints();
                } else {
                    removeDialog(DIALOG_PROGRESS);
                    // A null obj is treated as a network failure and offers a retry; any other obj
                    // is shown as text.
                    if (obj == null) {
                        new AlertDialog.Builder(ExchangeDetailBaseActivity.this).setIcon(R.drawable.question).setTitle("因网络原因，操作失败。是否重试？")
                                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Restoring the saved codes before the call sends the same
                                        // batch again; sumpoints and hasdpdt stay cleared.
                                        productCodes = codes;
                                        doexchange();

                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        String mesage = obj.toString();
                        // Only "-101" is replaced by a readable message; other values are shown as
                        // the server gave them.
                        if (obj.toString().equals("-101")) {
                            mesage = "仓库为盘库状态，不可进行当前操作！";
                        }
                        Toast.makeText(ExchangeDetailBaseActivity.this, mesage, Toast.LENGTH_LONG).show();
                    }


                }

            }

            @Override
            public void onDownloadSize(int size) {

            }
        });
    }

    /**
     * Reloads the member's balance after an exchange and stores it on the shared member.
     */
    private void getPoints() {
        Manager.getInstatince().GetPointsInfo(AuthKey, member.getID(), new UICallback() {
            @Override
            public void onDownloadSize(int size) {

            }

            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    DATASTRUCTURES.MemberPointsInfo pointsinfo = (DATASTRUCTURES.MemberPointsInfo) obj;
                    // The label shows the BalancePoints returned by the server, and the updated
                    // member is saved back under "Member"; the gift grid reloads it on 5000.
                    tv_memberpoints.setText(formatter.format(pointsinfo.BalancePoints) + "分");
                    member.setMemberPoints(pointsinfo.BalancePoints);
                    util.setObjectValue("Member", member);
                    setResult(RESULT_POINTS_CHANGED);
                }
                // The progress dialog is removed in every outcome; an exception from removeDialog
                // is swallowed.
                try {
                    removeDialog(DIALOG_PROGRESS);
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Builds a new verification dialog on each call showing the member's mobile; it is shown only
     * if not already showing.
     */
    private void showexchangedialog() {
        ad = new Dialog(this);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setCancelable(true);
        View sv = LayoutInflater.from(this).inflate(
                R.layout.exchangecheckcode, null, false);
        ((TextView) sv.findViewById(R.id.txtTitle)).setText("兑换验证");
        TextView phoneNumET = (TextView) sv.findViewById(R.id.phoneNumET);
        phoneNumET.setText(member.getMobile());

        final EditText checksumET = (EditText) sv
                .findViewById(R.id.checksumET);
        Button getChecksumBtn = (Button) sv.findViewById(R.id.getChecksumBtn);
        getChecksumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isgetCheckcode blocks repeat sends until parseResponse handles the reply.
                if (!isgetCheckcode) {
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    sendRequest(ExchangeDetailBaseActivity.this, TYPE_SENDVERIFYCODE, 0);
                    isgetCheckcode = true;
                }


            }
        });

        Button nextBtn = (Button) sv.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code goes into the checkCode field because getRequestContent reads it,
                // with VerifyID from the send reply, when it builds the VerifyCode call.
                checkCode = checksumET.getText().toString().trim();
                if (TextUtils.isEmpty(checkCode)) {
                    Toast.makeText(
                            ExchangeDetailBaseActivity.this,
                            "请先输入验证码!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    showProgress(null, getString(R.string.loading_data), null,
                            null, true);
                    sendRequest(ExchangeDetailBaseActivity.this, TYPE_VERIFYCODE, 0);

                }


            }
        });

        if (ad != null && !ad.isShowing()) {
            ad.getWindow().setContentView(sv);
            ad.show();
        }

    }

    /**
     * Feeds a scanned code string into the same SetProducts path as manual entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is expected to return RESULT_SCAN as its result code, with the
        // scanned text in the "ponitcode" extra. Any other result is ignored.
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            Bundle b = data.getExtras();
            String code = b.getString("ponitcode");
            SetProducts(code);
        }

    }

    /**
     * Adds codes to the batch and rebuilds the adapter. The input is split on '|' and each piece
     * is added only if no row already has it as Product. Example: with batch "B", input "A|B|A"
     * adds A once, skips B and the second A, and productCodes becomes "B,A".
     */
    private void SetProducts(String code) {
        // The input field is cleared whether the code was typed or scanned.
        ev_casecode.setText("");
        if (TextUtils.isEmpty(productCodes)) {
            list.clear();
        }
        String[] temp = code.split("\\|");
        for (String m : temp) {
            Boolean flag = true;
            for (Map map : list) {
                if (map.get("Product").equals(m)) {
                    flag = false;
                    break;
                }
            }

            if (flag) {
                // New rows start with empty details; the empty caseProductName marks them for
                // fetching in getView.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Product", m);
                map.put("caseProductName", "");
                map.put("ProductState", "");
                map.put("PNTPoints", "");
                map.put("ImageGUID", "");
                list.add(map);
                productCodes = productCodes
                        + (TextUtils.isEmpty(productCodes) ? "" : ",") + m;
            }

        }
        // A new adapter over the same list is built on each call, binding four keys to the row's
        // text views.
        adapter = new SimpleAdapter(this, list,
                R.layout.exchangedetail_item, new String[]{"Product",
                "caseProductName", "ProductState", "PNTPoints"}, new int[]{
                R.id.tv_productcode, R.id.tv_caseProductName,
                R.id.tv_ProductState, R.id.tv_PNTPoints}) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Rows alternate white and light blue by position parity.
                int[] colors = {Color.WHITE, Color.rgb(219, 238, 244)};
                view.setBackgroundColor(colors[position % 2]);// 设置背景色

                // Details are requested while a row's name is still empty; the callback fills the
                // name or the invalid-code text, so later redraws skip the request and take the
                // image branch.
                if (TextUtils.isEmpty(list.get(position).get("caseProductName").toString())) {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    GetCaseProductinfo(view, list.get(position).get("Product").toString(), position);
                } else {
                    // An image is loaded from dir only when ImageGUID differs from the constant
                    // compared here; the iv_prouctimage field is pointed at this row's image view.
                    if (!list.get(position).get("ImageGUID").toString().equals("00000000-0000-0000-0000-000000000000")) {
                        iv_prouctimage = (ImageView) view.findViewById(R.id.iv_prouctimage);
                        ImageTool.setGifImage(dir, iv_prouctimage, list.get(position).get("ImageGUID").toString());
                    }
                }


                return view;
            }
        };
        lv.setAdapter(adapter);

    }

    /**
     * Fetches one product by code and writes its name, points and ImageGUID into the row at
     * position. Points join sumpoints once per product ID, so two codes resolving to product 7
     * worth 10 points add 10, not 20. A failed lookup marks the row invalid and adds nothing. The
     * product field keeps the last result.
     */
    private void GetCaseProductinfo(final View view, String ProductCode, final int position) {
        Manager.getInstatince().GetProductInfoByProductCode(AuthKey, ProductCode, new UICallback() {


            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    product = (Product) obj;

                    list.get(position).put("caseProductName", product.getFullName());
                    list.get(position).put("PNTPoints", String.valueOf(product.getPNTPoints()));
                    list.get(position).put("ImageGUID", product.getImageGUID());
                    if (!hasdpdt.containsKey(product.getID())) {
                        hasdpdt.put(product.getID(), product.getID());
                        sumpoints += product.getPNTPoints();
                    }

                } else {
                    product = new Product();
                    product.setFullName("产品码无效");
                    list.get(position).put("caseProductName", "产品码无效");
                }
                // Each reply removes the progress dialog and notifies the adapter, which redraws
                // the rows with the new values.
                removeDialog(DIALOG_PROGRESS);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onDownloadSize(int size) {

            }
        });
    }


    /**
     * The base class gets the first chance to build the call; only when it returns null is one
     * built here from the type.
     */
    @Override
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall call = super.getRequestContent(type);
        if (call != null)
            return call;
        call = new RemoteProcessCall();
        Map<String, Object> Params = new HashMap<String, Object>();
        switch (type) {
            case TYPE_SENDVERIFYCODE:
                call.REMOTE = new APIWEBSERVICE().REMOTE_VCIFSERVICE;
                call.Method = "SendVerifyCodeWithParam";
                Params.put("AuthKey", AuthKey);
                // MessageParam carries the summed points as float text, e.g. 30 points becomes
                // "30.0".
                Params.put("Classify", 2);
                Params.put("Mobile", member.getMobile());
                Params.put("MessageParam", String.valueOf(sumpoints));
                call.Params = Params;
                break;
            case TYPE_VERIFYCODE:
                call.REMOTE = new APIWEBSERVICE().REMOTE_VCIFSERVICE;
                call.Method = "VerifyCode";
                Params.put("AuthKey", AuthKey);
                // VerifyID is the positive id stored from the SendVerifyCodeWithParam reply;
                // before any such reply it holds 0.
                Params.put("VerifyID", VerifyID);
                Params.put("Mobile", member.getMobile());
                Params.put("Code", checkCode);
                call.Params = Params;
                break;

            case TYPE_GetInventoryStateByProductCode:
                call.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                call.Method = "GetInventoryStateByProductCode";
                Params.put("AuthKey", AuthKey);
                Params.put("ProductCode", String.valueOf(ev_casecode.getText()));
                call.Params = Params;
                break;

            case TYPE_ISACCOUNTOPEN:
                call.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                call.Method = "IsAccountOpen";
                Params.put("AuthKey", AuthKey);
                Params.put("ClientID", user.getClientID());
                call.Params = Params;
                break;
            // An unknown type returns a call with no remote, method or params set.
            default:
                break;
        }

        return call;
    }


    private String checkCode; // 验证码
    private int VerifyID; // 验证码ID

    /**
     * Handles replies here when the base parser returns false, and always handles the send reply;
     * the progress dialog is removed first and the method returns true in every case.
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(type, response) || type == TYPE_SENDVERIFYCODE) {
            SoapObject soapObject = (SoapObject) response;
            switch (type) {

                case TYPE_SENDVERIFYCODE: // 获取验证码
                    // Cleared before parsing so the send button works again even if the reply
                    // cannot be read; the catch below swallows any parse error.
                    isgetCheckcode = false;
                    try {
                        int result = Integer.parseInt(soapObject
                                .getProperty(0).toString());
                        // A positive value is the id of the sent code; zero or negative values are
                        // error codes, and unknown ones get the general send-failure message.
                        if (result > 0) {
                            // 记录验证码返回对象ID
                            VerifyID = result;
                            showShortToast("短信已发送，请查收!");
                        } else {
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
                                    showError("错误", "验证码短信发送失败");
                                    break;
                            }

                        }
                    } catch (Exception e) {
                    }
                    break;

                case TYPE_VERIFYCODE: // 校验验证码
                    // Only 0 runs the exchange; -1115 and every other value show the same failure
                    // message.
                    int result = Integer.parseInt(soapObject.getProperty(0)
                            .toString());
                    switch (result) {
                        case 0: // 验证码检验成功
                            // 提交请求
                            doexchange();
                            break;
                        case -1115:
                            // 验证码检验失败
                            showError("错误", "验证码校验失败");
                            break;
                        default:
                            // 验证码检验失败
                            showError("错误", "验证码校验失败");
                            break;
                    }
                    break;
                case TYPE_GetInventoryStateByProductCode:
                    // The state label changes only when the reply text lacks the invalid-code
                    // marker; otherwise the old text stays.
                    if (soapObject.getPropertyAsString(0).indexOf("产品码无效") < 0) {
                        tv_ProductState.setText(soapObject.getProperty(0).toString());
                    }

                    break;

                case TYPE_ISACCOUNTOPEN:
                    // A positive result enables exchanging; any other value leaves isaccountopen
                    // false and shows a toast.
                    int resultcode = Integer.parseInt(soapObject.getProperty(0).toString());
                    if (resultcode > 0) {
                        isaccountopen = true;
                    } else {

                        showShortToast("门店未开通此项业务功能");
                    }

                    break;
            }


        }
        return true;
    }

}

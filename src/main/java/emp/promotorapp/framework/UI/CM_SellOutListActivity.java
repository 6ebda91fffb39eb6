/*
 * Runs a sales query screen with two date fields, filled through a date picker and defaulting to
 * the last seven days, and a popup that sets the data source to 1 (扫码销售) or 5 (自然销售). A search
 * sends both dates and the source to a web service. The reply is decrypted, parsed into
 * per-product sums and grouped by sales date into list rows, with per-date subtotals and a grand
 * total. Tapping a date row stores that date in checkdate. For source 1 it then fetches that day's
 * individual sales and opens the detail screen; for any other source it asks another service for
 * the day's inventory checks and opens the check screen or the check-history screen. Requests are
 * built in getRequestContent and answered in parseResponse, keyed by the same type constants.
 */
package emp.promotorapp.framework.UI;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.CheckInventory;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.entity.SellOutList;
import emp.promotorapp.framework.entity.SellOutSum;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_SellOutListActivity extends BaseHttpActivity implements View.OnTouchListener {

    /**
     * Individual sales of one day, replaced by each successful getSellList reply and handed to the
     * detail screen.
     */
    private ArrayList<RMSellOut> listsell = new ArrayList<RMSellOut>();
    ArrayList<RMSellOut> newlist = new ArrayList<RMSellOut>();
    private TextView ev_BeginDate;
    private TextView ev_EndDate;

    private UserInfo user;

    private ListView lv_selllist;
    /**
     * Request code used when the single confirmed inventory check is opened for a result.
     */
    int TYPE_REQUEST_CHECK = 5000;
    /**
     * Source sent with each search and checked on a row tap: 1 for 扫码销售, 5 for 自然销售. Only the two
     * popup choices change it.
     */
    private int DataSource = 1;
    private Button funBtn;
    private PopupWindow popup;

    /**
     * Builds the source-choice popup shown from funBtn. Its two entries are handled in onClick,
     * which dismisses the popup and sets DataSource and the button label.
     */
    private void initPopuWindows() {
        View view = getLayoutInflater().inflate(R.layout.sellouttype, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.menushow);
        popup.update();

        // Lets the content view take focus in touch mode, so the key listener below receives the
        // menu key.
        view.setFocusableInTouchMode(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes an open popup and consumes the event; other keys pass on.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popup.isShowing())) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });

        View ll_type1 = view.findViewById(R.id.ll_type1);
        View ll_type5 = view.findViewById(R.id.ll_type5);

        ll_type1.setOnClickListener(this);
        ll_type5.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_selloutlist);
        initView();
        // user must be loaded before any search or row tap, since both read its client ID.
        user = (UserInfo) util.GetObjectValue("UserInfo");
        initPopuWindows();
    }

    /**
     * Consumes every touch on either date field and opens a date picker on each press. The picker
     * starts at today, not at the field's current text.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // 初始化calendar对象，可以直接调用getInstance()
        Calendar ca = Calendar.getInstance();
        // 通过java.sql.Date包装当前时间
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        ca.setTime(date);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 响应用户行为，弹出对话框
                new DatePickerDialog(CM_SellOutListActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            // 监听对话框的选择事件
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                // The picker's month is zero-based, and one-digit parts get a
                                // leading zero, so month 0 and day 5 of year Y give Y-01-05, the
                                // same form sdf writes. v, the touched field, then decides which
                                // field receives the text.
                                String value = year
                                        + "-"
                                        + (String.valueOf(month + 1).length() == 1 ? "0"
                                        + (month + 1)
                                        : (month + 1))
                                        + "-"
                                        + (String.valueOf(day).length() == 1 ? "0"
                                        + day
                                        : day);
                                // 对TextView填入对应的文本
                                switch (v.getId()) {
                                    case R.id.ev_BeginDate:
                                        ev_BeginDate.setText(value);
                                        break;
                                    case R.id.ev_EndDate:
                                        ev_EndDate.setText(value);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        },
                        // 设置初始日期
                        ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                        ca.get(Calendar.DATE)).show();
                break;
            default:
                break;
        }
        return true;
    }

    /*---------------------------下面的代码与网络有关--------------------------*/
    public static final int TYPE_CHECKINVENTORY_ALLSTATEJSON = 3;
    /**
     * Type keys passed to sendRequest and matched again in getRequestContent and parseResponse.
     */
    private final int TYPE_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATE = 1;

    /**
     * *********重写的方法*************
     */
    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // A non-null request from the base class is returned as is. Otherwise a request aimed at
        // REMOTE_URL is filled by type, with an empty parameter map for unknown types.
        RemoteProcessCall requestParams = super.getRequestContent(type);
        if (requestParams != null) {
            return requestParams;
        } else {
            requestParams = new RemoteProcessCall();
            requestParams.REMOTE = new APIWEBSERVICE().REMOTE_URL;
        }
        // 定义请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        switch (type) {
            case TYPE_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATE:// totalByDate
                requestParams.Method = "SalesVolumn_GetRetailerSellOut_TotalByDateJson";
                params.put("AuthKey", AuthKey);
                params.put("Retailer", user.getClientID());
                // The dates are sent as the fields' text, in the yyyy-MM-dd form that initView and
                // the date picker write.
                params.put("BeginDate", ev_BeginDate.getText().toString());
                params.put("EndDate", ev_EndDate.getText().toString());
                params.put("DataSource", DataSource);
                break;
            case TYPE_CHECKINVENTORY_ALLSTATEJSON:
                // Inventory checks come from a different endpoint and cover the single day held in
                // checkdate, which the row tap sets before sending this type.
                requestParams.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
                requestParams.Method = "CheckInventory_AllStateExJson";
                params.put("AuthKey", AuthKey);
                params.put("BeginDate", checkdate);
                params.put("EndDate", checkdate);
                break;
            default:
                break;
        }
        requestParams.Params = params;
        return requestParams;
    }

    /**
     * Removes the progress dialog first, so it closes whatever the outcome. Both replies carry
     * AES-encrypted JSON text as the SOAP object's first property, which is decrypted and then
     * read with Gson. Any exception while casting, decrypting or parsing is swallowed, and the
     * method returns true on every path.
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(type, response)) {
            return true;
        }
        try {
            Gson gson = new Gson();
            Type LIST_TYPE;
            SoapObject object = (SoapObject) response;
            switch (type) {
                case TYPE_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATE:
                    LIST_TYPE = new TypeToken<ArrayList<SellOutSum>>() {
                    }.getType();
                    String Aesvalue = new AESProvider().decrypt(object.getProperty(0).toString());
                    _listsell = gson.fromJson(Aesvalue, LIST_TYPE);
                    // If parsing yields null, the list cleared by the search button stays empty
                    // and nothing is rebound.
                    if (_listsell != null) {
                        BindList();
                    }
                    break;
                case TYPE_CHECKINVENTORY_ALLSTATEJSON:
                    Type CHECKLIST_TYPE = new TypeToken<ArrayList<CheckInventory>>() {
                    }.getType();
                    ArrayList<CheckInventory> checklist = new ArrayList<CheckInventory>();
                    ArrayList<CheckInventory> surechecklist = new ArrayList<CheckInventory>();
                    String aesvalue = new AESProvider().decrypt(object.getProperty(0).toString());
                    // A null, empty, "null" or "[]" reply shows a toast and leaves checklist
                    // empty, so the loop below keeps nothing.
                    if (aesvalue == null || aesvalue.equals("null") || TextUtils.isEmpty(aesvalue) || aesvalue.equals("[]")) {
                        showShortToast("未能获取盘库记录");
                    } else {
                        checklist = gson.fromJson(aesvalue, CHECKLIST_TYPE);
                    }
                    for (CheckInventory m : checklist) {
                        // Only checks whose state is 2 are kept; the branches below count them.
                        if (m.getState() == 2) {
                            surechecklist.add(m);
                        }
                    }
                    // With no kept check, nothing opens. With one, this screen's own intent is
                    // retargeted to the check screen, so it also carries whatever extras this
                    // screen was started with. With several, the history screen gets the list,
                    // IsGetLocal set to true, and the date.
                    if (surechecklist.size() == 0) {
                        // 没有已确认的盘库记录
                    } else if (surechecklist.size() == 1) {
                        Intent thisIntent = getIntent();
                        thisIntent.setClass(CM_SellOutListActivity.this,
                                Inventory_CheckActivity.class);
                        thisIntent.putExtra("CheckInventory", surechecklist.get(0));
                        startActivityForResult(thisIntent, TYPE_REQUEST_CHECK);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("surechecklist", surechecklist);
                        bundle.putBoolean("IsGetLocal", true);
                        bundle.putString("sDate", checkdate);
                        openActivity(Inventory_CheckHistoryActivity.class,
                                bundle);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception exception) {
            return true;
        }
        return true;
    }

    /**
     * *********重写的方法*************
     */
    @Override
    public void onClick(View v) {
        // Handles the popup button, search, back and the two popup choices. Picking a source
        // changes only DataSource and the label and does not search again. The rows already shown
        // stay from the last search, while later row taps follow the new value.
        int id = v.getId();
        switch (id) {
            case R.id.funBtn:
                int[] location = new int[2];
                funBtn.getLocationOnScreen(location);
                // The popup drops below funBtn, shifted 80 pixels left and 10 pixels down.
                popup.showAsDropDown(findViewById(R.id.funBtn), -80, 10);
                break;
            case R.id.bt_Search:
                //查询
                showProgress(null, getString(R.string.loading_data), null,
                        null, true);
                // The search uses the current field text and the current DataSource. The rows of
                // the last search go first, so an empty answer leaves none of them behind.
                _listsell = new ArrayList<SellOutSum>();
                BindList();
                sendRequest(this, TYPE_SALESVOLUMN_GETRETAILERSELLOUT_TOTALBYDATE, 0);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.ll_type1:
                popup.dismiss();
                DataSource = 1;
                funBtn.setText("扫码销售");
                break;
            case R.id.ll_type5:
                popup.dismiss();
                DataSource = 5;
                funBtn.setText("自然销售");
                break;
            default:
                break;
        }
    }

    /**
     * *********初始化页面*************
     */
    private void initView() {
        // Wires the title, buttons and list, and fills the date fields with a seven-day range. If
        // today is the 10th, the begin field shows the 3rd and the end field shows today, both in
        // sdf's yyyy-MM-dd form.
        lv_selllist = (ListView) findViewById(R.id.lv_selllist);
        lv_selllist.setOnItemClickListener(itemclicklistener);
        ((TextView) findViewById(R.id.txtTitle)).setText("销售查询");
        findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.bt_Search).setOnClickListener(this);
        funBtn = ((Button) findViewById(R.id.funBtn));
        funBtn.setOnClickListener(this);
        funBtn.setText("扫码销售");
        String value = sdf.format(Calendar.getInstance().getTime());
        Calendar c = Calendar.getInstance();
        c.setTime(Calendar.getInstance().getTime());
        c.add(Calendar.DATE, -7);
        ev_BeginDate = (TextView) findViewById(R.id.ev_BeginDate);
        ev_EndDate = (TextView) findViewById(R.id.ev_EndDate);
        ev_BeginDate.setText(sdf.format(c.getTime()));
        ev_EndDate.setText(value);
        ev_BeginDate.setOnTouchListener(this);
        ev_EndDate.setOnTouchListener(this);
    }

    /**
     * Per-product daily sums from the last search reply, in reply order.
     */
    private ArrayList<SellOutSum> _listsell = new ArrayList<SellOutSum>();
    private ArrayList<SellOutList> _SumList = new ArrayList<SellOutList>();

    /**
     * Turns _listsell into list rows and rebuilds _SumList so that its index i is the group shown
     * in row i; getView and the row tap both read it by position. Only consecutive entries with
     * the same sales date share a group, so the grouping depends on the reply's order. Dates A, A,
     * B give two rows, the first with two items, while A, B, A give three rows.
     */
    private void BindList() {
        // 生成动态数组，并且转载数据
        _SumList = new ArrayList<SellOutList>();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // An empty result clears the rows and the total.
        if (_listsell.size() == 0) {
            lv_selllist.setAdapter(null);
            ((TextView) findViewById(R.id.tv_total)).setText("");
        } else {
            // The first group is created from the first entry's date and starts empty. The loop
            // then adds that first entry to it, since its date matches.
            SellOutList _msell = new SellOutList();
            String SellDate = _listsell.get(0).getSalesDate();
            _msell.setSalesDate(SellDate);
            _SumList.add(_msell);
            Map<String, String> gmap = new HashMap<String, String>();
            gmap.put("SellDate", "销售日期:" + SellDate);
            gmap.put("quantity", "0");
            list.add(gmap);
            int quanity = 0;
            for (SellOutSum m : _listsell) {
                if (m.getSalesDate().equals(SellDate)) {
                    _msell.getItems().add(m);
                } else {
                    SellDate = m.getSalesDate();
                    _msell = new SellOutList();
                    _msell.setSalesDate(SellDate);
                    _msell.getItems().add(m);
                    _SumList.add(_msell);
                    gmap = new HashMap<String, String>();
                    gmap.put("SellDate", "销售日期:" + m.getSalesDate());
                    list.add(gmap);
                }
                // The grand total adds every entry's quantity across all dates.
                quanity += m.getSumQuantity();
            }
            ((TextView) findViewById(R.id.tv_total)).setText("总计" + quanity + "个");
            // 生成适配器的Item和动态数组对应的元素
            SimpleAdapter listImageItemAdapter = new SimpleAdapter(this, list, R.layout.selloutsum_item,
                    new String[]{"SellDate",},
                    new int[]{R.id.txt_Date}) {
                // Rebuilds the product lines for the row's group each time the row is drawn, after
                // clearing any lines a recycled view still holds. Each line shows class/grade with
                // the quantity and packaging name, and the row shows the group's quantity
                // subtotal.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    LinearLayout ll_detail = (LinearLayout) row.findViewById(R.id.ll_detail);
                    ll_detail.removeAllViews();
                    TextView txt_quantity = (TextView) row.findViewById(R.id.txt_quantity);
                    txt_quantity.setText("");
                    int quantity = 0;
                    for (SellOutSum m : _SumList.get(position).getItems()
                    ) {
                        quantity += m.getSumQuantity();
                        LinearLayout productLine = (LinearLayout) LayoutInflater.from(CM_SellOutListActivity.this).inflate(R.layout.selloutproduct_item, null);
                        ((TextView) productLine.findViewById(R.id.txt_product)).setText(m.getClassifyName()
                                + "/" + m.getGradeName()
                        );
                        ((TextView) productLine.findViewById(R.id.et_quantity)).setText(m.getSumQuantity() + m.getPackagingName());
                        ll_detail.addView(productLine);
                    }
                    txt_quantity.setText("小计:" + quantity + "个");
                    return row;
                }

                ;
            };

            lv_selllist.setAdapter(listImageItemAdapter);
        }
    }

    /**
     * Format used for initView's default dates; the picker builds the same yyyy-MM-dd shape by
     * hand.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sales date of the last tapped row, sent as both the begin and end date of the
     * inventory-check request.
     */
    private String checkdate;

    private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

        // Stores the tapped row's date before branching, since the inventory-check request built
        // later reads checkdate. Source 1 loads that day's individual sales; any other source
        // first asks for the day's inventory checks.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            checkdate = _SumList.get(position).getSalesDate();
            if (DataSource == 1) {
                getSellList(_SumList.get(position).getSalesDate());
            } else {
                //判断有没有盘库记录
                showProgress(null, getString(R.string.loading_data1), null,
                        null, true);
                sendRequest(CM_SellOutListActivity.this, TYPE_CHECKINVENTORY_ALLSTATEJSON, 0);
            }
        }
    };

    /**
     * Loads one day's individual sales for the user's client ID, using ByDate as both begin and
     * end. On success the reply replaces listsell, and the detail screen opens only when the reply
     * holds at least one sale, which that screen needs for its title. A successful empty reply
     * shows nothing; any other result shows a toast. The progress dialog is removed in every case.
     */
    private void getSellList(String ByDate) {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        Manager.getInstatince().GetRetailerSellOutList(AuthKey, user.getClientID(), ByDate, ByDate, new UICallback() {

            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    listsell = (ArrayList<RMSellOut>) obj;
                    newlist = new ArrayList<RMSellOut>();

                    if (listsell.size() > 0) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("listsell", listsell);
                        openActivity(CM_SellOutDetailActivity.class, bundle);
                    }
                } else {
                    Toast.makeText(CM_SellOutListActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
                }

                removeDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onDownloadSize(int size) {
            }
        });
    }

}

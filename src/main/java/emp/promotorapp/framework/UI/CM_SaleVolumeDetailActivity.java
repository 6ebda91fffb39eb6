/*
 * Shows one sales or purchase report for the user's client and lets the user create, edit or
 * delete it. onCreate reads the Type, Rule and SalesVolume extras and then asks the server for
 * client info. When that reply arrives for a report with no products, LoadManageProductAsyncTask
 * reads the shop's products from MCDBProvider. If the last remote refresh is older than 24 hours,
 * the full product list is fetched first so integral points can be synced, and only then is the
 * list bound. getRequestContent builds each web call and parseResponse handles its reply, both
 * keyed by the same iWhat code. Successful delete, add and update calls finish the activity with a
 * "State" extra of 1.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.ProductViewAdapter;
import emp.promotorapp.framework.adapter.SalesVolumeDetailAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.CMClient;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.entity.SalesVolume;
import emp.promotorapp.framework.entity.SalesVolumeDetail;
import emp.promotorapp.framework.entity.SalesVolumeSubmitRule;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCDBProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * @description 销量提报等详细信息
 */
@SuppressWarnings("unchecked")
public class CM_SaleVolumeDetailActivity extends BaseHttpActivity {

    /**
     * These values double as the iWhat codes.
     */
    private final int TYPE_GETALLPRODUCTLISTJSON = 1;
    private final int TYPE_DELETESALESVOLUME = 2;
    private final int TYPE_ADDSALESVOLUMEJSON = 3;
    private final int TYPE_UPDATESALESVOLUMEJSON = 4;
    /**
     * Sent first from onCreate; every later step depends on the client info it returns.
     */
    private final int TYPE_GETCLIENTINFO = 0;
    private ListView lv_SaleVolume;
    private SalesVolumeDetailAdapter adapter;
    private ProductViewAdapter pdtadapter;
    private SalesVolume salesvolume;
    private Button funBtn, bt_Submit, bt_del, bt_rest, bt_update;
    private TextView tv_rule;
    /**
     * Read from the "Type" extra, default 3; 2 means a purchase report (title, and Submit fills
     * the client instead of the supplier), any other value a sales report.
     */
    private int Type;
    /**
     * Client info decrypted from the GetClientInfoJson reply; null until that reply parses, and
     * funBtn does nothing while it is null. Its IsRMSClient flag selects which local products load
     * and, in edit mode, hides products with positive integral points.
     */
    private CMClient cm;
    private MCDBProvider dbProvider;// 数据库操作
    private LoadManageProductAsyncTask loadtask;
    private LinearLayout rightFunLL;
    /**
     * Full remote product list, used only to copy changed integral points into listproduct and the
     * local database.
     */
    private ArrayList<Product> alllistproduct = new ArrayList<Product>();

    /**
     * Products stocked by this shop, read from the local database; stays empty until the task
     * returns a non-empty list.
     */
    private ArrayList<Product> listproduct = new ArrayList<Product>();
    protected Hashtable<String, String> ht_ProductQuantity = new Hashtable<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_salevolumedetail);
        // A missing extra counts as a sales report (3).
        Type = getIntent().getIntExtra("Type", 3);
        SalesVolumeSubmitRule rule = (SalesVolumeSubmitRule) getIntent().getSerializableExtra("Rule");

        initView();

        dbProvider = MCDBProvider.getInstatince();
        loadtask = new LoadManageProductAsyncTask(dbProvider);
        salesvolume = (SalesVolume) getIntent().getSerializableExtra("SalesVolume");
        // A null extra means a new report: a blank SalesVolume is created and the Submit and reset
        // buttons are shown. An existing report is bound at once as a read-only detail list.
        if (salesvolume == null) {
            salesvolume = new SalesVolume();
            bt_Submit.setVisibility(View.VISIBLE);
            bt_rest.setVisibility(View.VISIBLE);
        } else {
            BindList();
        }

        // Runs after BindList, so for a sales report without a rule this hides the edit and delete
        // controls that BindList just made visible.
        if (rule == null && Type == 3) {
            rightFunLL.setVisibility(View.GONE);
            bt_del.setVisibility(View.GONE);
        }
        if (rule != null && Type == 3) {
            tv_rule.setVisibility(View.VISIBLE);
            tv_rule.setText("销量日期范围：" + rule.getBeginDate() + "至" + rule.getEndDate());
        }

        // Not cancelable; parseResponse removes the dialog on every reply.
        showProgress(null, this.getString(R.string.loading_data), null, null, false);
        // Client info must arrive before products load, because the task reads
        // cm.getIsRMSClient().
        sendRequest(this, TYPE_GETCLIENTINFO, 0);
    }

    private void BindList() {
        adapter = new SalesVolumeDetailAdapter(this, GetSalesDetaillist(salesvolume.getProducts()), 0);
        lv_SaleVolume.setAdapter(adapter);
        bt_del.setVisibility(View.VISIBLE);
        rightFunLL.setVisibility(View.VISIBLE);
    }

    /**
     * For an existing report (VolumeID > 0) builds one editable detail row per shop product,
     * reusing saved details so entered quantities show. For a new report it shows the
     * brand-grouped product picker instead.
     */
    private void BindProduct() {
        if (salesvolume.getVolumeID() > 0) {
            ArrayList<SalesVolumeDetail> detaillist = new ArrayList<SalesVolumeDetail>();
            for (Product p : listproduct) {
                // Empty branch: for an RMS client, products with positive integral points get no
                // row.
                if (cm.getIsRMSClient() == 1 && p.getIntegralPoints() > 0) {

                } else {
                    if (salesvolume.ContainProduct(p.getID())) {
                        detaillist.add(salesvolume.GetProduct(p.getID()));
                    } else {
                        // A product not yet in the report gets a blank row carrying its names,
                        // packaging and conversion factor, with no quantity set here.
                        SalesVolumeDetail detail = new SalesVolumeDetail();
                        detail.setProductName(p.getShortName());
                        detail.setProduct(p.getID());
                        detail.setConvertFactor(p.getConvertFactor());
                        detail.setPackingName_P(p.getPackagingName());
                        detail.setPackingName_T(p.getTrafficPackagingName());
                        detail.setBrandName(p.getBrandName());
                        detaillist.add(detail);
                    }


                }

            }

            try {
                int index = 0;
                // Saved details equal to no built row (by SalesVolumeDetail's equals) are copied
                // in. Each copy is inserted at the index of the first row with the same brand.
                // Example: rows with brands [A, A, B] and a leftover B detail; the B detail goes
                // to index 2, ahead of the existing B row. If no brand matches, index keeps the
                // previous iteration's value, starting from 0.
                ArrayList<SalesVolumeDetail> difflist = diff(salesvolume.getProducts(), detaillist);
                for (SalesVolumeDetail m : difflist) {
                    for (int i = 0; i < detaillist.size(); i++) {
                        if (m.getBrandName().equals(detaillist.get(i).getBrandName())) {
                            index = i;
                            break;
                        }
                    }
                    SalesVolumeDetail ldetail = new SalesVolumeDetail();
                    ldetail.setBrandName(m.getBrandName());
                    ldetail.setProductName(m.getProductName());
                    ldetail.setProduct(m.getProduct());
                    ldetail.setConvertFactor(m.getConvertFactor());
                    ldetail.setPackingName_P(m.getPackingName_P());
                    ldetail.setPackingName_T(m.getPackingName_T());
                    ldetail.setQuantity(m.getQuantity());
                    ldetail.setQuantity_P(m.getQuantity_P());
                    ldetail.setQuantity_T(m.getQuantity_T());
                    detaillist.add(index, ldetail);
                }

            } catch (Exception e) {
                // Rows built before the exception are still bound below.
                Log.e("", "" + e);
            }

            // Passes mode 1, where BindList passes 0 for the same adapter.
            adapter = new SalesVolumeDetailAdapter(this, GetSalesDetaillist(detaillist), 1);
            lv_SaleVolume.setAdapter(adapter);
        } else {
            pdtadapter = new ProductViewAdapter(this, Getpdtlist(listproduct));
            lv_SaleVolume.setAdapter(pdtadapter);
        }
    }

    /**
     * removeAll works in place, so ls itself, here the report's own product list, loses every
     * entry that equals one in ls2, and that same list is returned.
     */
    public ArrayList<SalesVolumeDetail> diff(ArrayList<SalesVolumeDetail> ls, ArrayList<SalesVolumeDetail> ls2) {
        ls.removeAll(ls2);
        return ls;
    }

    private void initView() {
        TextView tv_ClientName = (TextView) this.findViewById(R.id.tv_ClientName);
        // user comes from the base class and supplies the shop name shown in the header.
        tv_ClientName.setText(user.getClientName());
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        if (Type == 2)
            textView.setText("进货提报");
        else
            textView.setText("销量提报");
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        lv_SaleVolume = (ListView) findViewById(R.id.lv_SaleVolume);
        bt_Submit = (Button) findViewById(R.id.bt_Submit);
        bt_del = (Button) findViewById(R.id.bt_del);
        bt_rest = (Button) findViewById(R.id.bt_rest);
        bt_Submit.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_rest.setOnClickListener(this);

        bt_update = (Button) findViewById(R.id.bt_update);
        bt_update.setOnClickListener(this);
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        funBtn = (Button) findViewById(R.id.funBtn);
        // The header function button becomes the edit button; pressing it swaps to bt_update.
        funBtn.setText("修改");
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
    }

    @Override
    public RemoteProcessCall getRequestContent(int iWhat) {
        // The base class gets the first chance; a non-null result from it is used unchanged.
        RemoteProcessCall rpc = super.getRequestContent(iWhat);

        if (rpc != null) {
            return rpc;
        }

        rpc = new RemoteProcessCall();

        // An iWhat not listed below yields a call with only this empty parameter map and no
        // method.
        Map<String, Object> Params = new HashMap<String, Object>();
        switch (iWhat) {
            case TYPE_GETCLIENTINFO:
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "GetClientInfoJson";
                Params.put("AuthKey", AuthKey);
                Params.put("ClientID", user.getClientID());
                break;
            case TYPE_GETALLPRODUCTLISTJSON:
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "GetAllProductListJson";
                Params.put("AuthKey", AuthKey);
                break;

            case TYPE_DELETESALESVOLUME:
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "DeleteSalesVolume";
                Params.put("AuthKey", AuthKey);
                Params.put("VolumeID", salesvolume.getVolumeID());
                break;

            case TYPE_ADDSALESVOLUMEJSON:
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "AddSalesVolumeJson";
                Params.put("AuthKey", AuthKey);
                // The whole report is serialized with Gson and AES-encrypted, so its product list
                // must be set before sendRequest is called.
                Params.put("JsonVolume", new AESProvider().encrypt(new Gson().toJson(salesvolume)));
                break;

            case TYPE_UPDATESALESVOLUMEJSON:
                rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                rpc.Method = "UpdateSalesVolumeJson";
                Params.put("AuthKey", AuthKey);
                Params.put("JsonVolume", new AESProvider().encrypt(new Gson().toJson(salesvolume)));
                break;
        }

        rpc.Params = Params;

        return rpc;
    }

    @Override
    public boolean parseResponse(int iWhat, Object response) {
        // The progress dialog is closed before any outcome, including the null-response retry
        // path.
        removeDialog(DIALOG_PROGRESS);

        // The base class result returns early only for the two read requests; delete, add and
        // update replies always reach the handling below.
        if (super.parseResponse(iWhat, response) && iWhat != TYPE_DELETESALESVOLUME && iWhat != TYPE_ADDSALESVOLUMEJSON && iWhat != TYPE_UPDATESALESVOLUMEJSON) {
            return true;
        }

        // A null response means the call failed; Retry resends the same iWhat with a cancelable
        // progress dialog.
        if (response == null) {
            new AlertDialog.Builder(this).setIcon(R.drawable.question).setTitle("因网络原因，操作失败。是否重试？")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress(null, getString(R.string.loading_data), null, null, true);
                            sendRequest(CM_SaleVolumeDetailActivity.this, iWhat, 0);
                        }
                    }).setNegativeButton("取消", null).show();
            return true;
        }

        SoapObject soapObject = (SoapObject) response;
        switch (iWhat) {
            case TYPE_GETCLIENTINFO:// 客户信息
                try {
                    Gson gson = new Gson();
                    java.lang.reflect.Type typeToken = new TypeToken<CMClient>() {
                    }.getType();
                    // Property 0 holds AES-encrypted JSON that decrypts to a single CMClient.
                    String Aesvalue = new AESProvider().decrypt(soapObject.getProperty(0).toString());
                    cm = gson.fromJson(Aesvalue, typeToken);
                    // Products load automatically only for a report with no products, that is a
                    // new one; existing reports load them when funBtn is pressed.
                    if (salesvolume.getProducts().size() == 0) {
                        loadtask.execute();
                    }
                } catch (Exception e) {


                }
                break;
            case TYPE_GETALLPRODUCTLISTJSON:// 产品列表

                try {
                    Gson pgson = new Gson();
                    java.lang.reflect.Type ptypeToken = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    String pAesvalue = new AESProvider().decrypt(soapObject.getProperty(0).toString());
                    alllistproduct = pgson.fromJson(pAesvalue, ptypeToken);
                    // Matches products by ID. Each local product whose integral points differ is
                    // updated in memory and in the database, and the inner loop stops at the first
                    // match.
                    for (Product p : alllistproduct) {
                        for (Product pdt : listproduct) {
                            if (p.getID() == pdt.getID() && p.getIntegralPoints() != pdt.getIntegralPoints()) {
                                pdt.setIntegralPoints(p.getIntegralPoints());
                                dbProvider.updateProductIntegralPoints(p.getID(), p.getIntegralPoints());
                                break;
                            }

                        }
                    }

                    // 保存更新产品最后时间
                    util.setLongValue("LastRefreshPDTTime", System.currentTimeMillis());


                    // Binding happens only after the points sync, so hidden RMS products reflect
                    // the server values.
                    BindProduct();
                } catch (Exception e) {

                }
                break;
            case TYPE_DELETESALESVOLUME:
                // Property 0 is a result code; zero or more means deleted. -1, -2 and -3 show
                // specific messages and any other negative value shows none.
                int result = Integer.parseInt(soapObject.getPropertyAsString(0));
                if (result >= 0) {
                    Intent intent = getIntent();
                    intent.putExtra("State", 1);
                    setResult(RESULT_OK, intent);
                    finish();

                    showShortToast("删除成功！");
                } else {
                    switch (result) {
                        case -1:
                            showShortToast("未能找到相应销量单信息！");
                            break;
                        case -2:
                            showShortToast("该销量单已审核不能删除！");
                            break;
                        case -3:
                            showShortToast("必须是录入人才能删除该销量单！");
                            break;
                    }
                }
                break;
            case TYPE_ADDSALESVOLUMEJSON:
                result = Integer.parseInt(soapObject.getPropertyAsString(0));
                // Add needs a code above zero, while delete and update also accept 0.
                if (result > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("State", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                    showShortToast("提报成功");
                } else {
                    showShortToast("提报失败");
                }
                break;
            case TYPE_UPDATESALESVOLUMEJSON:
                result = Integer.parseInt(soapObject.getPropertyAsString(0));
                // Only -1 has a message; it states the server's limit on which reports can be
                // updated.
                if (result >= 0) {
                    Intent intent = getIntent();
                    intent.putExtra("State", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                    showShortToast("更新成功！");
                } else {
                    switch (result) {
                        case -1:
                            showShortToast("只能更新未提交、未审核、3天以内的销量");
                            break;
                    }
                }
                break;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.funBtn:
                // Needs client info; with no products cached the task loads them (and binds),
                // otherwise the rows are rebuilt from listproduct at once.
                if (cm != null) {
                    if (listproduct.size() == 0) {
                        loadtask.execute();
                    } else {
                        BindProduct();
                    }
                    bt_update.setVisibility(View.VISIBLE);
                    funBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_Submit:
                ArrayList<SalesVolumeDetail> listsalesdetail = new ArrayList<SalesVolumeDetail>();

                // A purchase report records the user's client as the client, any other type as the
                // supplier.
                if (this.Type == 2) {
                    salesvolume.setClient(user.getClientID());
                } else {
                    salesvolume.setSupplier(user.getClientID());
                }
                SalesVolumeDetail salesdetail = new SalesVolumeDetail();
                // Keys are product IDs as strings and values are quantities as strings; a
                // non-numeric value throws NumberFormatException. Only positive quantities become
                // details. Before the products have loaded there are none.
                Iterator<String> itr = pdtadapter == null ? Collections.<String>emptyIterator()
                        : pdtadapter.getht_quantity().keySet().iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // Each value is parsed on every pass, so the table holds at most one quantity
                    // per product ID.
                    int quantity = Integer.valueOf(pdtadapter.getht_quantity().get(key));
                    if (quantity > 0) {
                        salesdetail = new SalesVolumeDetail();
                        salesdetail.setProduct(Integer.valueOf(key));
                        salesdetail.setQuantity(quantity);
                        listsalesdetail.add(salesdetail);
                        System.out.println(key + "--" + quantity);
                    }
                }

                // An empty selection sends nothing; the report's products are replaced only when
                // at least one quantity is positive.
                if (listsalesdetail.size() > 0) {
                    salesvolume.setProducts(listsalesdetail);
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    this.sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_ADDSALESVOLUMEJSON, 0);
                } else {
                    showShortToast("请录入填报数量");
                }
                break;

            case R.id.bt_update:
                // Only rows with a positive quantity are kept, so a row cleared to zero drops out
                // of the updated report entirely.
                if (adapter != null) {
                    ArrayList<SalesVolumeDetail> _listsalesdetail = new ArrayList<SalesVolumeDetail>();
                    for (SalesVolumeDetail m : adapter.getList()) {
                        if (m.getQuantity() > 0) {
                            _listsalesdetail.add(m);
                        }
                    }

                    if (_listsalesdetail.size() > 0) {
                        salesvolume.setProducts(_listsalesdetail);
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        this.sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_UPDATESALESVOLUMEJSON, 0);
                    } else {
                        showShortToast("请录入填报数量");
                    }
                }
                break;
            case R.id.bt_del:
                // Only the confirm button in the dialog actually sends the delete request.
                deleteSales();
                break;

            case R.id.navBack:
                try {
                    onBackPressed();
                } catch (Exception e) {

                }
                break;
            // A fresh adapter built from listproduct discards every quantity entered so far and
            // hides delete.
            case R.id.bt_rest:
                pdtadapter = new ProductViewAdapter(this, Getpdtlist(listproduct));
                lv_SaleVolume.setAdapter(pdtadapter);
                bt_rest.setVisibility(View.VISIBLE);
                bt_del.setVisibility(View.GONE);
                bt_Submit.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * @description 删除销量单
     */
    private void deleteSales() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？");

        builder.setTitle("提示");
        // Cancelling only dismisses the dialog; the request and its progress dialog start only
        // after confirmation.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CM_SaleVolumeDetailActivity.this.showProgress(null, "提交中...", null, null, true);
                CM_SaleVolumeDetailActivity.this.sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_DELETESALESVOLUME,
                        0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Inserts a header Product, with only its short name set to the brand, each time the brand
     * changes from the previous item. Example: [A1, A2, B1, A3] becomes [A, A1, A2, B, B1, A, A3],
     * so same-brand runs that are not adjacent get separate headers. Empty input gives an empty
     * list.
     */
    private ArrayList<Product> Getpdtlist(ArrayList<Product> _list) {
        String BrandName;
        ArrayList<Product> list = new ArrayList<Product>();
        Product pdt = new Product();
        if (_list.size() != 0) {
            BrandName = _list.get(0).getBrandName();
            pdt.setShortName(BrandName);
            list.add(pdt);
            for (Product m : _list) {
                if (BrandName.equals(m.getBrandName())) {
                    list.add(m);
                } else {
                    BrandName = m.getBrandName();
                    pdt = new Product();
                    pdt.setShortName(BrandName);
                    list.add(pdt);
                    list.add(m);
                }
            }
        }

        return list;
    }

    /**
     * Same grouping as Getpdtlist for details, with the header's brand stored in ProductName.
     * Empty input returns the same list object rather than a new one.
     */
    private ArrayList<SalesVolumeDetail> GetSalesDetaillist(ArrayList<SalesVolumeDetail> _list) {
        if (_list.size() == 0) return _list;

        ArrayList<SalesVolumeDetail> list = new ArrayList<SalesVolumeDetail>();
        SalesVolumeDetail pdt = new SalesVolumeDetail();
        String BrandName;
        BrandName = _list.get(0).getBrandName();
        pdt.setProductName(BrandName);
        list.add(pdt);
        for (SalesVolumeDetail m : _list) {
            if (BrandName.equals(m.getBrandName())) {
                list.add(m);
            } else {
                BrandName = m.getBrandName();
                pdt = new SalesVolumeDetail();
                pdt.setProductName(BrandName);
                list.add(pdt);
                list.add(m);
            }
        }

        return list;
    }

    /**
     * @description 获取本地产品线程
     */
    class LoadManageProductAsyncTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        /**
         * Given the provider in the constructor; one instance is created in onCreate and started
         * from two places.
         */
        MCDBProvider DBProvider;

        public LoadManageProductAsyncTask(MCDBProvider DBProvider) {
            this.DBProvider = DBProvider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable, unlike the dialog shown in onCreate; onPostExecute removes it.
            showProgress(null, CM_SaleVolumeDetailActivity.this.getString(R.string.loading_data), null, null, true);
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... params) {
            ArrayList<Product> list;
            try {
                // Runs off the UI thread but reads cm, so client info must be set before execute.
                // Any exception becomes an empty list and takes the no-products path.
                list = DBProvider.GetProducts(cm.getIsRMSClient());
            } catch (Exception e) {
                list = new ArrayList<Product>();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> result) {
            super.onPostExecute(result);
            removeDialog(DIALOG_PROGRESS);
            // With no local products the user is sent to manage the shop's products and this
            // screen closes.
            if (result.size() > 0) {
                listproduct = result;
                long lastactivetime = util.getLongValue("LastRefreshPDTTime");
                // Age is counted in whole hours by integer division, so 24 h 59 min counts as 24
                // and still skips the fetch. A stored 0 means the list was never refreshed.
                if (lastactivetime != 0 && (System.currentTimeMillis() - lastactivetime) / 1000 / 60 / 60 <= 24) {
                    BindProduct();
                } else {
                    showProgress(null, "产品初始化中...", null, null, false);
                    // Binding is deferred to the GetAllProductListJson reply, which syncs integral
                    // points first.
                    sendRequest(CM_SaleVolumeDetailActivity.this, TYPE_GETALLPRODUCTLISTJSON, 0);
                }

            } else {
                showShortToast("请先设置本店经营产品");
                openActivity(CM_ManageProductActivity.class);
                finish();
            }

        }
    }
}

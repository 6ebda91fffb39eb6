/*
 * Shows the products this store carries, grouped under brand header rows. On create, a background
 * task reads the locally stored products. If there are any, they are listed and the "modify"
 * button appears. If there are none, the full catalog is requested from the web service. The
 * modify button also requests the catalog. The decrypted JSON reply is parsed, products already
 * carried are marked checked, and the list is regrouped. Submit replaces the stored products with
 * the checked ones and closes the screen on success.
 */
package emp.promotorapp.framework.UI;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.ManageProductAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCDBProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_ManageProductActivity extends BaseHttpActivity {
    private LinearLayout rightFunLL;
    private Button funBtn;

    private ListView lv_productdetail;
    private ManageProductAdapter adapter;
    private Button bt_Submit;

    /**
     * Full catalog from the last server reply, after brand grouping.
     */
    private ArrayList<Product> listproduct = new ArrayList<Product>();
    /**
     * Locally stored products after brand grouping; its IDs decide which catalog items start
     * checked.
     */
    private ArrayList<Product> myproductlist = new ArrayList<Product>();

    private MCDBProvider dbProvider;
    /**
     * Request type passed to sendRequest and matched in getRequestContent and parseResponse.
     */
    private final int TYPE_GETALLPRODUCTLISTJSON = 0x01;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm_manageproduct);
        initView();
        dbProvider = MCDBProvider.getInstatince();
        LoadManageProductAsyncTask loadtask = new LoadManageProductAsyncTask(dbProvider);
        loadtask.execute();
    }


    private void initView() {

        ((TextView) findViewById(R.id.txtTitle)).setText("本店经营产品");
        lv_productdetail = (ListView) findViewById(R.id.lv_productdetail);
        bt_Submit = (Button) findViewById(R.id.bt_Submit);
        bt_Submit.setOnClickListener(this);
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setText("修改");
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        adapter = new ManageProductAdapter(this, myproductlist);
        lv_productdetail.setAdapter(adapter);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.funBtn:
                // Switching to edit mode hides the modify button area and shows the submit button.
                rightFunLL.setVisibility(View.GONE);
                bt_Submit.setVisibility(View.VISIBLE);
                showProgress(null, getString(R.string.loading_data1), null, null, true);
                sendRequest(this, TYPE_GETALLPRODUCTLISTJSON, 0);
                break;
            case R.id.navBack:
                onBackPressed();
                break;

            case R.id.bt_Submit:
                // Only the items the adapter reports as checked are saved.
                ArrayList<Product> items = adapter.getCheckList();
                AddManageProductAsyncTask addtask = new AddManageProductAsyncTask(dbProvider);
                addtask.execute(items);
                break;
            default:
                break;
        }

    }

    /**
     * The superclass gets the first chance to supply the call, and a non-null result from it is
     * returned unchanged. Otherwise a new call is built; for a type other than
     * TYPE_GETALLPRODUCTLISTJSON it carries an empty parameter map and no URL or method.
     */
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        RemoteProcessCall localRemoteProcessCall = null;
        if (remoteProcessCall != null) {
            localRemoteProcessCall = remoteProcessCall;
        } else {
            localRemoteProcessCall = new RemoteProcessCall();
            Map<String, Object> Params = new HashMap<String, Object>();
            switch (type) {
                case TYPE_GETALLPRODUCTLISTJSON:
                    localRemoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
                    localRemoteProcessCall.Method = "GetAllProductListJson";
                    Params.put("AuthKey", AuthKey);
                    break;
            }
            localRemoteProcessCall.Params = Params;
        }
        return localRemoteProcessCall;

    }

    /**
     * The progress dialog is removed before anything else. The reply is parsed only when the
     * superclass returns false. This method always returns true.
     */
    public boolean parseResponse(int type, Object response) {
        boolean flag = true;
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(type, response)) {
            SoapObject detail =(SoapObject) response;
            switch (type) {
                case TYPE_GETALLPRODUCTLISTJSON:
                    Gson gson = new Gson();
                    Type typeToken = new TypeToken<ArrayList<Product>>() {
                    }.getType();
                    // Property 0 of the SOAP reply is AES-decrypted into the JSON text of a
                    // product array.
                    String Aesvalue = new AESProvider().decrypt(detail.getProperty(0).toString());
                    listproduct = gson.fromJson(Aesvalue, typeToken);
                    // Nested scan marks each catalog product whose ID matches a stored product,
                    // stopping at the first match.
                    for (Product p : myproductlist) {
                        for (Product pdt : listproduct) {
                            if (p.getID() == pdt.getID()) {
                                pdt.IsCheck = true;
                                break;
                            }
                        }
                    }

                    listproduct = Getpdtlist(listproduct);
                    adapter.setList(listproduct);
                    break;
            }
        }
        return flag;
    }

    /**
     * Inserts a header Product, whose short name is the brand, before each run of consecutive
     * products sharing a brand. Brands are not sorted, so brands A, A, B, A yield [header A, A1,
     * A2, header B, B1, header A, A3]. A null or empty input returns an empty list.
     */
    private ArrayList<Product> Getpdtlist(ArrayList<Product> _list) {
        ArrayList<Product> list = new ArrayList<Product>();

        if (_list == null || _list.size() == 0)
            return list;

        Product pdt = new Product();
        String BrandName = _list.get(0).getBrandName();
        pdt.setShortName(BrandName);
        list.add(pdt);
        for (Product product : _list) {
            if (BrandName.equals(product.getBrandName())) {
                list.add(product);
            } else {
                BrandName = product.getBrandName();
                pdt = new Product();
                pdt.setShortName(BrandName);
                list.add(pdt);
                list.add(product);
            }

        }

        return list;
    }

    /**
     * Saves the checked products on a background thread, with a progress dialog open while it
     * runs.
     */
    class AddManageProductAsyncTask extends AsyncTask<ArrayList<Product>, Void, DONERESULT.ERRORCODE> {
        MCDBProvider DBProvider;

        public AddManageProductAsyncTask(MCDBProvider DBProvider) {
            this.DBProvider = DBProvider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null, getString(R.string.loading_data), null, null, true);
        }

        @Override
        protected DONERESULT.ERRORCODE doInBackground(ArrayList<Product>... params) {
            // The stored products are deleted before the new list is added, whatever the add then
            // returns.
            DBProvider.DelProduct();
            return DBProvider.AddProduct(params[0]);
        }

        @Override
        protected void onPostExecute(DONERESULT.ERRORCODE result) {
            super.onPostExecute(result);
            removeDialog(DIALOG_PROGRESS);
            // The activity closes only when AddProduct reports SUCCESS; otherwise it stays open
            // with a failure toast.
            if (result == DONERESULT.ERRORCODE.SUCCESS) {
                showShortToast("操作成功");
                finish();
            } else
                showShortToast("操作失败");
        }

    }

    /**
     * Reads the stored products off the UI thread and picks between showing them and fetching the
     * catalog.
     */
    class LoadManageProductAsyncTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        MCDBProvider DBProvider;

        public LoadManageProductAsyncTask(MCDBProvider DBProvider) {
            this.DBProvider = DBProvider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null, getString(R.string.loading_data), null, null, true);
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... params) {
            ArrayList<Product> list = null;
            try {
                list = DBProvider.GetProducts(null);
            } catch (Exception e) {
                // A failed read becomes an empty list, which sends onPostExecute down the
                // catalog-fetch branch.
                list = new ArrayList<Product>();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> result) {
            super.onPostExecute(result);
            removeDialog(DIALOG_PROGRESS);
            if (result.size() > 0) {
                myproductlist = Getpdtlist(result);
                rightFunLL.setVisibility(View.VISIBLE);
                adapter.setList(myproductlist);

            } else {
                // The dialog is opened again for the network call; parseResponse removes it when
                // the reply arrives.
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(CM_ManageProductActivity.this, TYPE_GETALLPRODUCTLISTJSON, 0);
            }

        }

    }

}

/*
 * Loads the product catalogue from the remote service and shows it in a grid, with each tap
 * opening the detail screen for that product. onCreate calls initView first, because parseResponse
 * later sets the grid's adapter. It then shows a progress dialog and sends request
 * GETALLPRODUCTLIST. The response's first property is decrypted with AESProvider and parsed by
 * Gson into productlist. That list backs both the ProductListViewAdapter and the item click
 * listener, so a grid position always indexes the same Product.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.ProductListViewAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 产品列表
 * 
 */

public class ProductListBaseHttpActivity extends BaseHttpActivity {

	private GridView gridview;

	/**
	 * Request code passed to sendRequest and matched in both getRequestContent and parseResponse.
	 */
	private static final int GETALLPRODUCTLIST = 0;

	private LinearLayout rightFunLL;
	private Button funBtn;
	/**
	 * Stays null until parseResponse fills it, so taps can only resolve once the grid has an
	 * adapter built from this same list.
	 */
	ArrayList<Product> productlist;

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		// 第一个参数表示参数来源Adapter，（int position）表示，点击哪一项
		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where the
													// click happened
				View view, // The view within the AdapterView that was clicked
				int positon, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) { 
			Bundle bundle = new Bundle();
			// The Product is turned into a string by Tools.Base64Object so it fits in the Bundle
			// under the key "Product".
			bundle.putString("Product", Tools.Base64Object(productlist.get(positon)));
			openActivity(CaseProductInfoBaseActivity.class,bundle);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist);
		initView();
		// The dialog is dismissed at the top of parseResponse.
		showProgress(null, getString(R.string.loading_data1), null, null, true);
		sendRequest(this, GETALLPRODUCTLIST, 0);


	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("产品列表");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(itemclick);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int what) {
		// The base class gets the first chance to build the call, and a non-null result from it is
		// used unchanged.
		RemoteProcessCall r = super.getRequestContent(what);
		if (r != null) {
			return r;
		}
		switch (what) {
		case GETALLPRODUCTLIST:
			r = new RemoteProcessCall();
			r.REMOTE=new APIWEBSERVICE().REMOTE_URL;
			r.Method = "GetAllProductListJson";
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("AuthKey", AuthKey);
			r.Params = params;
			break;
		}
		return r;
	}

	@Override
	public boolean parseResponse(int what, Object result) {
		// The dialog is dismissed before the base class sees the result, so it closes whether or
		// not this class handles the response.
		removeDialog(DIALOG_PROGRESS);
		// Only when the base parseResponse returns false is the SOAP result decoded here.
		if (!super.parseResponse(what, result)) {
			SoapObject detail = (SoapObject) result;

			switch (what) {
			case GETALLPRODUCTLIST:
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<Product>>() {
				}.getType();
				// Stays empty when external storage is not mounted, and the adapter then receives
				// an empty image directory.
				String HDImagePath = "";
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// The directory is the storage root's absolute path followed by the
					// HDImagePath string resource.
					HDImagePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ getResources().getString(R.string.HDImagePath);
				}

				// Property 0 carries AES-encrypted text whose plain form is a JSON array of
				// Product objects.
				String returnStr = new AESProvider().decrypt(detail
						.getProperty(0).toString());
				productlist = gson.fromJson(
						returnStr, type);
				ProductListViewAdapter pla = new ProductListViewAdapter(this,
						productlist, HDImagePath);
				gridview.setAdapter(pla);
				break;

			}
		}
		// Returns true for every request code, including ones this switch ignores.
		return true;
	}

}

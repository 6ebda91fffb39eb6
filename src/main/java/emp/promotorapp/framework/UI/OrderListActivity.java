/*
 * Shows the orders returned by whichever server method the launching intent names in its CallAPI
 * extra, under the Title extra. Two requests run in sequence. The attachment download URL is
 * fetched first to build an image preview prefix, and only its reply triggers the order list
 * request. That reply's AES-encrypted JSON is decrypted into RMSellOut objects and handed to
 * OrderAdapter. Tapping a row opens OrderDetailActivity with that order.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.OrderAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.RMSellOut;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.MCSListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderListActivity extends BaseHttpActivity {

	private static final int TYPE_GETORDERLIST = 1;
	private static final int TYPE_GETAttachmentDownloadURL = 2;

	private Button funBtn;
	private ArrayList<RMSellOut> orderlist = new ArrayList<RMSellOut>();
	private String imageDir;
	private UserInfo user;
	private OrderAdapter mOrderAdapter;
	private MCSListView order_list;
	private ListView lv;
	private String PreImageDownPath="";
	private String Title = "";
	private String CallAPI="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist);
		Intent intnet = getIntent();
		if(intnet.getStringExtra("CallAPI")==null){
			finish();
		}else{
			Title = intnet.getStringExtra("Title");
			CallAPI = intnet.getStringExtra("CallAPI");
		}
		
		
		initView();
		// Local image folder on external storage, handed to OrderAdapter.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + getResources().getString(R.string.ImagePath);
		util.setObjectValue("Member", null);
		user	 	= 	(UserInfo) util.GetObjectValue("UserInfo");
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The URL request goes first so that PreImageDownPath is ready before the list adapter is
		// built.
		sendRequest(OrderListActivity.this, TYPE_GETAttachmentDownloadURL, 0);
	}

	private void initView() {
		lv = (MCSListView) findViewById(R.id.order_list);
		lv.setOnItemClickListener(itemclicklistener);
		TextView textView	=	(TextView) findViewById(R.id.txtTitle);
		textView.setText(Title);
		findViewById(R.id.navBack).setOnClickListener(clicklistener);
	}
	
	private AdapterView.OnItemClickListener itemclicklistener	=	new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes orderlist directly, which is the same list given to the adapter.
			RMSellOut Order	=	orderlist.get(position);
			Intent thisIntent	=	getIntent();
				    // The incoming intent is reused, so the CallAPI and Title extras travel on to
				    // the detail screen along with the order.
				    thisIntent.setClass(OrderListActivity.this, OrderDetailActivity.class);
				    thisIntent.putExtra("order", Order);
				   
				    startActivity(thisIntent);
		}
	};
	
	private View.OnClickListener clicklistener	=	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navBack:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	public RemoteProcessCall getRequestContent(int requestTpye) {
		RemoteProcessCall r = super.getRequestContent(requestTpye);
		if (r != null) {
			return r;
		}
		r = new RemoteProcessCall();
		Map<String, Object> parms = new HashMap<String, Object>();
		switch (requestTpye) {
		case TYPE_GETORDERLIST:
			r.REMOTE=(new APIWEBSERVICE().REMOTE_URL);
			// The method name comes from the CallAPI extra, so one screen serves every order
			// status.
			r.Method = CallAPI;
			parms.put("AuthKey", AuthKey);
			break;
		case TYPE_GETAttachmentDownloadURL:
			r.REMOTE=(new APIWEBSERVICE().REMOTE_LOGINURL);
			r.Method = ("GetAttachmentDownloadURL");
			parms.put("Guid", "");
			break;
		}
		
		r.Params = parms;
		return r;
	}

	public boolean parseResponse(final int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject so = (SoapObject) response;
			switch (type) {
			case TYPE_GETAttachmentDownloadURL:		//初始化一些图片地址
				// Any query part of the returned URL is dropped and the preview query appended:
				// "X?a=1" becomes "X?PreViewImage=Y&GUID=". An empty reply leaves the prefix
				// empty, yet the order list is still requested.
				if(!TextUtils.isEmpty((so.getProperty(0)).toString())){
					String path = (so.getProperty(0)).toString();
					int queryIndex = path.indexOf("?");
					PreImageDownPath = (queryIndex >= 0 ? path.substring(0, queryIndex) : path)+"?PreViewImage=Y&GUID=";
				}
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(OrderListActivity.this, TYPE_GETORDERLIST, 0);
				break;
			case TYPE_GETORDERLIST:
				String json = (so.getProperty(0)).toString();
				// The payload is encrypted and must be decrypted before Gson can parse it as a
				// list of RMSellOut.
				json	   	=	new AESProvider().decrypt(json);
				Gson gson = new Gson();
				Type t	= new TypeToken<ArrayList<RMSellOut>>(){}.getType();
				// orderlist is replaced, not merged, so the click handler and the adapter share
				// the latest list.
				orderlist	=	gson.fromJson(json, t);
				mOrderAdapter = new OrderAdapter(this, orderlist,imageDir,PreImageDownPath);
				lv.setAdapter(mOrderAdapter);
				
				break;
			}
		}
		return true;
	}
}

/*
 * Lets a user collect product piece codes for one order, by typing or by continuous scanning, and
 * submit them to the server's PickingOrder method. Codes gather both in a "|"-joined string and in
 * a list that backs the ListView. The confirm button sends the request. parseResponse then
 * replaces the list with a result for each code and clears the pending codes. A successful picking
 * sets orderState to 9, which onBackPressed hands back to the launching screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderDetailPickingActivity extends BaseHttpActivity{
	private ListView lv;//查询结果
	private EditText productCodeET;//输入
	private Button scanProductCode,sureBtn;
	/**
	 * Request code for the scanner activity; onActivityResult only reads results that carry this
	 * code.
	 */
	int TYPE_REQUEST_CODE = 5000;
	private static final int TYPE_PICKINGORDER = 5;
	/**
	 * Pending codes joined by "|", e.g. "A|B"; emptied after each server reply that carries
	 * results.
	 */
	private String product="";
	/**
	 * Rows for the ListView: only a "Product" key while collecting, and both "Product" and
	 * "Result" after a reply.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private int OrderID;
	
	/**
	 * Stays 0 unless the server reports success, then becomes 9 and is returned to the caller.
	 */
	int orderState = 0;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetailpicking);
		OrderID = getIntent().getIntExtra("OrderID", 0);
		if(OrderID==0)
			finish();

		initView();
	}
	private void initView(){
		lv = (ListView) findViewById(R.id.listresults);
		
		TextView tv_Title=(TextView) findViewById(R.id.txtTitle);
		tv_Title.setText("订单配货");
		
		productCodeET=(EditText) findViewById(R.id.productCode);
		scanProductCode=(Button) findViewById(R.id.scanProductCode);
		sureBtn=(Button) findViewById(R.id.sureBtn);
		
		scanProductCode.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		

	}
	
	/**
	 * 处理一般的点击事件
	 */
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.scanProductCode:
			Intent iscan = new Intent(OrderDetailPickingActivity.this, CaptureActivity.class);
			iscan.putExtra("iscontinuous",true);
			startActivityForResult(iscan, TYPE_REQUEST_CODE);
			break;
		case R.id.sureBtn:
			// Typed text is merged into the pending codes first, so scanned and typed codes go out
			// in one request; the empty check after it stops a request with nothing to send.
			if(!TextUtils.isEmpty(productCodeET.getText().toString().trim())){
				SetProducts(productCodeET.getText().toString().trim());
			}
			if(TextUtils.isEmpty(product)){
				showShortToast("请先输入产品码！");
				return;
			}
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(OrderDetailPickingActivity.this, TYPE_PICKINGORDER, 0);
			break;
		}
	}
	
	public RemoteProcessCall getRequestContent(int requestTpye) {
		RemoteProcessCall r = super.getRequestContent(requestTpye);
		if (r != null) {
			return r;
		}
		r = new RemoteProcessCall();
		Map<String, Object> RequestValue = new HashMap<String, Object>();
		switch (requestTpye) {
		case TYPE_PICKINGORDER:
			r.REMOTE=(new APIWEBSERVICE().REMOTE_URL);
			r.Method = ("PickingOrder");
			RequestValue.put("AuthKey", AuthKey);
			RequestValue.put("OrderID", OrderID);
			Gson gson = new Gson();
			// The pending string is split back into an array and sent as a JSON array, so "A|B"
			// becomes ["A","B"].
			RequestValue.put("PieceCodes", gson.toJson(product.split("\\|")));
			break;
		}
		r.Params = RequestValue;
		return r;
	}

	public boolean parseResponse(final int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// Picking replies are always handled here, even when the base class reports that it dealt
		// with the response.
		if (!super.parseResponse(type, response) || type == TYPE_PICKINGORDER) {
			// A null response is treated as a network failure; choosing retry resends the same
			// request type.
			if (response == null) {
				new AlertDialog.Builder(OrderDetailPickingActivity.this).setIcon(R.drawable.question).setTitle("因网络原因，操作失败。是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(OrderDetailPickingActivity.this, type, 0);
					}
				}).setNegativeButton("取消", null).show();
			} else {
				SoapObject so = (SoapObject) response;
				
				String Results = so.getProperty("Results").toString();
				
				// Results are applied before the status is read, replacing the list and clearing
				// the pending codes whether or not the picking succeeded.
				SetPickingResults(Results);
				
				switch (type) {
				case TYPE_PICKINGORDER:
					// The first property holds the status; any value of 1 or more counts as
					// success.
					int result = Integer.parseInt(so.getPropertyAsString(0));
					if(result>=1){
						orderState = 9;
						showShortToast("配货成功!");
					}else{
						showShortToast("配货失败!");
					}
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			bl = true;
			break;
		}
		return bl;
	}
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The result is only set when the screen was opened with a positive OrderID extra;
		// otherwise the screen just closes.
		if(intent.getExtras()!=null && intent.getExtras().getInt("OrderID", 0)>0){
			intent.putExtra("orderState", orderState);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * 扫码返回后，将产品码加入列表
	 * 传入变量：requestCode 请求码 /resultCode 返回值 /data 回传的值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == TYPE_REQUEST_CODE) && (null != data)) {
			// The scanner may return several codes joined by "|"; SetProducts splits them.
			String code = data.getExtras().getString("ponitcode");
			SetProducts(code);
		}
	}
	
	/**
	 * Adds each "|"-separated code that is not already in the list, appends it to the pending
	 * string, then rebuilds the adapter. Duplicates are found by map equality, so "A|B|A" adds A
	 * and B once. A row that already holds a "Result" key does not equal a new map holding only
	 * "Product", so a code can reappear after a reply.
	 */
	private void SetProducts(String code){
		for(String m : code.split("\\|")){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("Product", m);
			if(!list.contains(map)){
				list.add(map);
				product+=(TextUtils.isEmpty(product)?"" : "|")+m;
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.orderdetailpicking_item,
				new String[] { "Product" }, 
				new int[] { R.id.tv_productcode }){
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				int [] rgb = new int[]{
					   Color.WHITE,                             
					   Color.rgb(219, 238, 244) };
		        
				// Rows alternate between white and light blue by position parity.
				v.setBackgroundColor(rgb[position%2]);
		        return v;
		    }
		};
		lv.setAdapter(adapter);
	}
	
	/**
	 * Expects a JSON array of "code:result" strings, e.g. "P1:OK" gives Product P1 and Result OK;
	 * every entry needs a colon or indexing [1] throws.
	 */
	private void SetPickingResults(String Results){
		Gson gson = new Gson();
		Type type = new TypeToken<String[]>() {}.getType();
		list = new ArrayList<Map<String,Object>>();
		
		String [] _Reslutlist	=	gson.fromJson(Results, type);
				
		for(String m : _Reslutlist){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("Product", m.split(":")[0]);
			map.put("Result", m.split(":")[1]);
			list.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.orderdetailpicking_item,
				new String[] { "Product","Result" }, 
				new int[] { R.id.tv_productcode,R.id.tv_result });
		lv.setAdapter(adapter);
		// Clearing the pending string means the next submission sends only codes added after this
		// reply.
		product="";
	}

}

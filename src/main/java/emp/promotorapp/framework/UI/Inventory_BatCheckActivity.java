/*
 * An Android screen for on-site inventory counting that gathers product codes into a de-duplicated
 * list and sends them to a SOAP web service for one count sheet. Codes come from the text field as
 * it is typed or pasted, from the scanner activity's result, or from codes saved earlier under
 * "InventoryCode". The list and the comma-joined product string are filled together by
 * SetProducts. An empty product string marks the point where the next code starts a fresh list.
 * After a judged submit, SetResults writes the server's per-code verdicts onto the rows. Back
 * returns the check flag to the caller.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.ScanCallback;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

//现场盘点=====扫描页面
public class Inventory_BatCheckActivity extends BaseHttpActivity{
	//===========服务器端数据返回参数类型
	 public static final int 
			 TYPE_CHECKINVENTORY_BATCHECKBYCODEJSON=4;//服务器端现场盘点
	 //=========扫码请求的REQUEST_CODE
	 int TYPE_REQUEST_CODE=5000;//扫码返回参数
   	 private ListView lv;//产品码列表
   	 private EditText productCodeET;//产品码	
   	 private Button scanProductCode;//扫描产品码
  	 private Button sureBtn;//提交按钮
  	 /**
  	  * Comma-joined copy of the codes in list, sent as "Codes". An empty value tells SetProducts
  	  * to clear list before adding.
  	  */
  	 private String product="";//记录产品码
  	 /**
  	  * One map per code with key "Product". SetResults adds a "Result" key to each.
  	  */
  	 private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
  	 TextView tv_count;//提示文本
  	 /**
  	  * Becomes 1 after a submit the server accepts, and is handed back to the caller in
  	  * onBackPressed.
  	  */
  	 int check=0;
  	 /**
  	  * Count sheet ID from the launching intent. 0 means none was given.
  	  */
  	 private int CheckID;//全局编号
  	 /**
  	  * True while the current input looks like an 18-character box code: its first six characters
  	  * parsed as a yyMMdd date and its seventh, once typed, was '6'.
  	  */
  	 private Boolean isbox = false;
  	 /**
  	  * Set once input has reached exactly six characters. While false, long input is resolved
  	  * through getProductCode instead.
  	  */
  	 private boolean isinput = false;
  
  	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.orderdetailpicking);
		CheckID=getIntent().getIntExtra("CheckID", 0);
		// finish() only schedules closing, so the rest of onCreate still runs.
		if(CheckID == 0)finish();
		initView();
		// Restores codes kept under "InventoryCode". They may hold several codes joined by '|',
		// which SetProducts splits.
		String lastcode = util.getStringValue("InventoryCode");
		if(!TextUtils.isEmpty(lastcode)){
			SetProducts(lastcode);
		}
	}
	private void initView() {
		lv = (ListView) findViewById(R.id.listresults);//产品码列表
		TextView tv=(TextView)findViewById(R.id.txtTitle);//页面标题	
		tv.setText("扫码盘点");
	    productCodeET=(EditText) findViewById(R.id.productCode);//产品码	
	    productCodeET.requestFocus();
	    scanProductCode=(Button) findViewById(R.id.scanProductCode);//扫描产品码
	    sureBtn=(Button) findViewById(R.id.sureBtn);//提交按钮
	    scanProductCode.setOnClickListener(this);
	    sureBtn.setOnClickListener(this);
	    sureBtn.setText("提交");
		findViewById(R.id.navBack).setOnClickListener(this);
		tv_count=(TextView)findViewById(R.id.tv_count);
		productCodeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// if the scan code is 16 ,Add to list view
				if(s.length() == 6){
					isinput = true;
					String strdate = "20" + s.subSequence(0,2) + "-" + s.subSequence(2,4) + "-" + s.subSequence(4,6);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						sdf.parse(strdate);
						isbox = true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else if(s.length() == 7 && isbox ){
					if(!s.subSequence(6,7).toString().equals("6")){
						isbox = false;
					}
				}
				
				// Box codes are complete at 18 characters, others at 16. The code is added and the
				// field cleared, and the empty text that follows matches no branch.
				if(isbox && s.length() == 18){
					SetProducts(s.toString());
					productCodeET.setText("");
				}else if (!isbox && s.length() == 16){
					SetProducts(s.toString());
					productCodeET.setText("");
				}
				
					// Text of 16 or more characters that never passed through length six, such as
					// a paste, is resolved by getProductCode. The callback's result is then added.
					if(!isinput && s.length() >= 16){
						getProductCode(s.toString(), new ScanCallback(){
	
							@Override
							public void execute(Object results) {
								SetProducts(results.toString());
							    productCodeET.setText("");
							}});
					}
					
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
			case R.id.scanProductCode://扫描产品码
				
				// Continuous scanning in inventory mode for this sheet. Codes come back through
				// onActivityResult under TYPE_REQUEST_CODE.
				Intent iscan = new Intent(Inventory_BatCheckActivity.this, CaptureActivity.class);
				iscan.putExtra("iscontinuous", true);//连续扫码
				iscan.putExtra("isinventory", true);//盘点模式
				iscan.putExtra("CheckID", CheckID);
				startActivityForResult(iscan, TYPE_REQUEST_CODE);
				break;
			case R.id.sureBtn://请求数据
				// Whatever is still in the field is added first, so it goes out with this submit.
				if(!TextUtils.isEmpty(productCodeET.getText().toString().trim())){
					SetProducts(productCodeET.getText().toString().trim());
				}
				if(TextUtils.isEmpty(product)){
					showShortToast("请先输入产品码！");
					return;
				}
				
				showProgress(null, getString(R.string.loading_data), null, null, true);
				// The type passed here is the one getRequestContent builds and parseResponse
				// handles.
				sendRequest(this,TYPE_CHECKINVENTORY_BATCHECKBYCODEJSON, 0);
				break;
		}	
	}	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the call, and its result is used
		// unchanged.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if(null != remoteProcessCall)
			return remoteProcessCall;
		remoteProcessCall=new RemoteProcessCall();
		HashMap<String,Object> params=new HashMap<String,Object>();
		switch (type) {
		case TYPE_CHECKINVENTORY_BATCHECKBYCODEJSON:
			remoteProcessCall.REMOTE=new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			remoteProcessCall.Method="CheckInventory_BatCheckByCodeJson";
			params.put("AuthKey", AuthKey);
			params.put("CheckID", CheckID);  
			// For example "A1,B2", as built by SetProducts.
			params.put("Codes",product);  
			break;
		}
		remoteProcessCall.Params=params;
		return remoteProcessCall;
	}	
	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// Other types the base class handled end here. This screen's type always falls through to
		// the code below.
		if(super.parseResponse(type, response)&&TYPE_CHECKINVENTORY_BATCHECKBYCODEJSON !=type)
			return true;
		
		// A null response is treated as a network failure. Retry resends the same type.
		if (response == null) {
			new AlertDialog.Builder(Inventory_BatCheckActivity.this)
					.setIcon(R.drawable.question)
					.setTitle("因网络原因，操作失败。是否重试？")
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showProgress(null, getString(R.string.loading_data), null, null, true);
									sendRequest(Inventory_BatCheckActivity.this, type, 0);
								}
					}).setNegativeButton("取消", null).show();
		}else{
			SoapObject data  = (SoapObject) response;
			switch (type) {
			case TYPE_CHECKINVENTORY_BATCHECKBYCODEJSON://如果提交
				try {
					String Results=data.getProperty("ErrorResults").toString();//比较数据
					// The first property holds the numeric status. A missing property or
					// non-numeric value lands in the catch and leaves list and product untouched.
					int result = Integer.parseInt(data.getPropertyAsString(0));
					
					if(result >= 1){//提交成功
						showShortToast("提交成功!");
	    				check=1;
					}else if(result == RESPONSE_SESSION_INVALID){//与服务器通信失败
						showShortToast("与服务器通信失败，请重新登录!");
						break;
					}else if(result == -1){
						showShortToast("盘点单不为盘点中状态!");
						break;
					}else{//提交失败
						showShortToast("提交失败!");
						// A refused submit keeps its codes for the next one.
						if(result < 0)
							break;
					}
					// product is cleared once the server has judged the codes, so the next
					// SetProducts call starts a new list.
					product="";//清空产品码
					// Hides the pending-count text once the batch has been judged.
					tv_count.setVisibility(View.GONE);
					//清除记录
					util.Remove("InventoryID");
					// Removing the saved codes stops onCreate from restoring this batch next time.
					util.Remove("InventoryCode");
					SetResults(Results);
					
				} catch (Exception e) {		
				}
				
				break;
			}
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		}
		return result ;
	}
	@Override
    public void onBackPressed() {
		Intent data = getIntent();
        // Only a launch that carried a positive CheckID gets a result, with check telling whether
        // a submit succeeded.
        if(data.getExtras() != null && data.getExtras().getInt("CheckID", 0) > 0){         	
        	data.putExtra("check", check);
	        setResult(RESULT_OK, data);
        }
		finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == TYPE_REQUEST_CODE && data != null) {
			Bundle bundle=data.getExtras();
			String	rfidcode=bundle.getString("ponitcode");
			SetProducts(rfidcode);
		}
	}
	
	
	private void SetProducts(String barcode){
		// An empty product means a batch was just judged, or nothing was added yet, so old rows
		// are dropped.
		if(TextUtils.isEmpty(product))
			list.clear();
		
		// "A|B|A" adds A and B once each: HashMap equality compares contents, so a code already
		// listed is skipped and not appended to product again.
		for(String m:barcode.split("\\|")){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("Product", m);
			if(!list.contains(map)){
				list.add(map);
				//产品码
				product+=(TextUtils.isEmpty(product)?"":",")+m;
			}
		}
		
		SimpleAdapter adapter=new SimpleAdapter(Inventory_BatCheckActivity.this,list,R.layout.orderdetailpicking_item,new String[]{"Product"},new int[]{R.id.tv_productcode}){
	 		@Override
	 		public View getView(int position, View convertView, ViewGroup parent) {
	 			View view=super.getView(position, convertView, parent);
	 			// Alternates white and light blue rows by position.
	 			int[] colors = new int[] {Color.WHITE, Color.rgb(219, 238, 244)};
		 	   	int colorPos = position % colors.length;
		 	   	view.setBackgroundColor(colors[colorPos]);
	 			return view;
	 		}
	 	};
    	lv.setAdapter(adapter);	

    	// Reminds the user to upload at counts 12, 24, 36 and so on.
    	if(adapter.getCount() %12 == 0){
    		showLongToast("亲，为避免扫码的数据丢失，请及时上传哦！");
    	}
    	
    	tv_count.setText("您当前有" + adapter.getCount()+"条记录未提交");
    	if(adapter.getCount() > 0)
    		tv_count.setVisibility(View.VISIBLE);
    	else
    		tv_count.setVisibility(View.GONE);
	}
	
	private void SetResults(String Results){
		// Results is comma-separated "code verdict" pairs. Every row first gets the success text,
		// then any pair whose first word equals the row's code replaces it with the second word.
		// "A1 lost,B2 gone" marks A1 "lost" and B2 "gone".
		String[] _Reslutlist = Results.split(",");
		for(Map<String,Object> map : list){
			map.put("Result", "与库存对应成功");
			for(String m:_Reslutlist){
				if(map.get("Product").toString().equals(m.split(" ")[0])){
					map.put("Result",m.split(" ")[1]);
				}
			}
		}
		
		// A new adapter binds the added "Result" key to the second column.
		SimpleAdapter adapter=new SimpleAdapter(Inventory_BatCheckActivity.this,list,R.layout.orderdetailpicking_item,new String[]{"Product","Result"},new int[]{R.id.tv_productcode,R.id.tv_result});
    	lv.setAdapter(adapter);	
	}

}

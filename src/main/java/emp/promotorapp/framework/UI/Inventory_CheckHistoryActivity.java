/*
 * Shows a user's history of inventory checks, filtered by state. Records come either from the
 * remote service for the date range in the two date fields, or from a list passed in the launching
 * intent. They are decrypted and parsed into checklist, then copied into the row maps that the
 * list view shows, keeping only states whose filter button allows them. Each request type id
 * passed to sendRequest is mapped to a service method in getRequestContent, and its reply is
 * handled under the same id in parseResponse. Tapping a row opens the check screen for that
 * record, and the list reloads when that screen reports a change.
 */
package emp.promotorapp.framework.UI;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.CheckInventory;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Inventory_CheckHistoryActivity extends BaseHttpActivity implements View.OnTouchListener {

	private SimpleAdapter adapter;
	/**
	 * checklist keeps every parsed record. items holds only the filtered rows and is the same list
	 * object the adapter was built on, so it must be cleared and refilled in place rather than
	 * reassigned.
	 */
	private ArrayList<CheckInventory> checklist = new ArrayList<CheckInventory>();
	List<Map<String, String>> items = new ArrayList<Map<String,String>>();
	RadioButton cb_checking;
	RadioButton cb_checked;
	RadioButton cb_annulcheck;//已否决
	RadioButton cb_cancelcheck;//已取消
	private int checktype = 0;
	
	private TextView ev_BeginDate;
	private TextView ev_EndDate;
	
	/**
	 * Request type ids. Each value picks both the service call built in getRequestContent and the
	 * branch in parseResponse that handles its reply.
	 */
	public static final int TYPE_CHECKINVENTORY_GETNOCONFIRMJSON=1;
	public static final int TYPE_CHECKINVENTORY_GETHADCONFIRMEDJSON=2;
	public static final int TYPE_CHECKINVENTORY_ALLSTATEJSON=3;
	public static final int TYPE_CHECKINVENTORY_CANCHECKTODAY=7;
	/**
	 * Read from the IsGetLocal extra. When it is true and a surechecklist extra is present, the
	 * screen shows that list instead of querying the service.
	 */
	Boolean isgetlocal;
	Button fun;
	/**
	 * Same yyyy-MM-dd shape that the date picker builds by hand, so both date fields always send
	 * the service one format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkinhistory);
		
		ListView lv_checkhistory = (ListView)findViewById(R.id.lv_checkhistory);
		// The four map keys fill the four row text views pairwise, in the order listed.
		adapter = new SimpleAdapter(Inventory_CheckHistoryActivity.this, items, R.layout.checkin_item, 
				new String[] { "WareHouseName","InsertTime","ID","State"}, 
				new int[] {R.id.tv_ProductName, R.id.tv_lotnumber, R.id.tv_code,R.id.tv_Quantity}) {
			@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position,convertView,parent);
	    		
				//给每个item设定背景颜色
	    		int[] colors= new int[]{Color.WHITE, Color.rgb(219, 238, 244)};
	    		// Alternates row colours. Even positions are white and odd positions light blue,
	    		// so position 3 gives 3 % 2 = 1 and a blue row.
	    		view.setBackgroundColor(colors[position%2]);
	    		return view;
	    	}
	    };
	    lv_checkhistory.setAdapter(adapter);
	    
		findViewById(R.id.bt_NoConfirm).setOnClickListener(this);
		findViewById(R.id.bt_HadConfirm).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		cb_checking = (RadioButton)findViewById(R.id.cb_checking);
		cb_checking.setOnCheckedChangeListener(changlistener);
		cb_checked = (RadioButton)findViewById(R.id.cb_checked);
		cb_checked.setOnCheckedChangeListener(changlistener);
		
		cb_annulcheck =(RadioButton)findViewById(R.id.cb_annulcheck);
		cb_annulcheck.setOnCheckedChangeListener(changlistener);
		cb_cancelcheck=(RadioButton)findViewById(R.id.cb_cancelcheck);
		cb_cancelcheck.setOnCheckedChangeListener(changlistener);
		
		String dataString = sdf.format(Calendar.getInstance().getTime());
		
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(Calendar.getInstance().getTime());
		
		// The begin date defaults to the 21st of this month if today is the 21st or later,
		// otherwise to the 21st of last month. On the 10th of a month it becomes the 21st of the
		// month before. In January, MONTH - 1 is -1, which the lenient Calendar rolls back to
		// December of the previous year.
		if(calendar1.get(Calendar.DATE)<21)
		{
			calendar1.set(calendar1.get(Calendar.YEAR),calendar1.get(Calendar.MONTH)-1,21);
		}
		else
		{
			calendar1.set(calendar1.get(Calendar.YEAR),calendar1.get(Calendar.MONTH),21);
		}
		
		ev_BeginDate = (TextView)findViewById(R.id.ev_BeginDate);
		ev_EndDate  = (TextView)findViewById(R.id.ev_EndDate);
		
		ev_BeginDate.setText(sdf.format(calendar1.getTime()));
		ev_EndDate.setText(dataString);
		
		ev_BeginDate.setOnTouchListener(this);
		ev_EndDate.setOnTouchListener(this);
		
		findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
		fun = (Button) findViewById(R.id.funBtn);
		fun.setOnClickListener(this);
		fun.setText("开始盘点");
		((TextView) findViewById(R.id.txtTitle)).setText("库存管理");
		// Rows are matched by their ID string, not by index, because filtering makes list
		// positions differ from checklist positions. The launch intent is reused, so its extras
		// travel to the check screen along with the chosen record.
		lv_checkhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent thisIntent = getIntent();
				for(CheckInventory m :checklist){
					if(String.valueOf(m.getID()).equals(items.get(position).get("ID"))){
						thisIntent.setClass(Inventory_CheckHistoryActivity.this, Inventory_CheckActivity.class);
						thisIntent.putExtra("CheckInventory", m);
						startActivityForResult(thisIntent, 4);
						break;
					}
				}
			}
		});
		
		isgetlocal = getIntent().getBooleanExtra("IsGetLocal", false);
		// Queries the service unless the launch asked for local data and supplied surechecklist.
		// The local branch unchecks three filters, leaving cb_checked as the layout set it. It
		// also puts the passed sDate into both date fields.
		if(!isgetlocal||(isgetlocal&&(getIntent().getExtras().getSerializable("surechecklist")==null))){
			showProgress(null, getString(R.string.loading_data1), null, null, true);
			sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_ALLSTATEJSON, 0);	
		}
		else{			
			cb_checking.setChecked(false);
			cb_annulcheck.setChecked(false);
			cb_cancelcheck.setChecked(false);
			String sDate=getIntent().getExtras().getString("sDate");
			ev_BeginDate.setText(sDate);
			ev_EndDate.setText(sDate);
			checklist = (ArrayList<CheckInventory>) getIntent().getExtras().getSerializable("surechecklist");
			setInventoryAdapter();
		}
		findViewById(R.id.bt_Search).setOnClickListener(this);	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker always opens on today's date, whatever the field currently shows.
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);
		// Only ACTION_DOWN opens a dialog. Returning true consumes every touch, so the date fields
		// never receive normal click handling.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				new DatePickerDialog(Inventory_CheckHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so one is added before padding. Month index 2
						// and day 5 become "-03-05".
						String date = new StringBuilder()
							.append(year).append("-")
							.append(String.valueOf(monthOfYear + 1).length()==1?("0"+String.valueOf(monthOfYear + 1)):String.valueOf(monthOfYear + 1)).append("-")
							.append(String.valueOf(dayOfMonth).length()==1?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth)).toString();
						// v is the view touched in onTouch, which decides which field receives the
						// picked date.
						switch(v.getId()){
							case R.id.ev_BeginDate:
								ev_BeginDate.setText(date);
								break;
							case R.id.ev_EndDate:
								ev_EndDate.setText(date);
								break;
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 有修改时刷新列表
		if(data!=null){
			// Any returning screen that sets IsChange above zero triggers a full reload for the
			// current date range, whatever the request code.
			int check=data.getExtras().getInt("IsChange",0);
			if(check>0){
				showProgress(null, getString(R.string.loading_data1), null, null, true);
				sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_ALLSTATEJSON, 0);
			}
		}
	}

	public CompoundButton.OnCheckedChangeListener changlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A change to any of the four filters only re-filters checklist locally; no new
			// request is sent. It runs on both checking and unchecking.
			switch (buttonView.getId()) {
			case R.id.cb_checking:
			case R.id.cb_checked:
			case R.id.cb_annulcheck:
			case  R.id.cb_cancelcheck:
				setInventoryAdapter();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    		// The service is asked first whether a check may start today. The answer arrives in
    		// parseResponse.
    		case R.id.funBtn:
    			//判断是否可以进行今天得盘点
    			showProgress(null,getString(R.string.loading_data),null,null,true);
    			sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_CANCHECKTODAY,0);
    			break;
  		
			case R.id.bt_Search:
				showProgress(null, getString(R.string.loading_data1), null, null, true);
				sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_ALLSTATEJSON, 0);
				break;
			case R.id.bt_NoConfirm:				
				checktype = 0;
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_GETNOCONFIRMJSON, 0);	
				break;
			case R.id.bt_HadConfirm:
				checktype = 1;
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(Inventory_CheckHistoryActivity.this, TYPE_CHECKINVENTORY_GETHADCONFIRMEDJSON,0);
				break;
			case R.id.navBack:
				onBackPressed();
				break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A call supplied by the base class for this type takes precedence over the ones built
		// below.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if(remoteProcessCall!=null){
			return remoteProcessCall;
		}
		
		remoteProcessCall = new RemoteProcessCall();
		Map<String, Object> params = new HashMap<String, Object>();
		
		switch (type) {
		case TYPE_CHECKINVENTORY_GETNOCONFIRMJSON:
			// All four calls target the same remote and send AuthKey. An unknown type returns a
			// call with no remote or method set and empty params.
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			remoteProcessCall.Method = "CheckInventory_GetNoConfirmJson";
			
			params.put("AuthKey",AuthKey);
			break;
		case TYPE_CHECKINVENTORY_GETHADCONFIRMEDJSON:
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			remoteProcessCall.Method = "CheckInventory_GetHadConfirmedJson";
			
			params.put("AuthKey",AuthKey);
			break;
		case TYPE_CHECKINVENTORY_ALLSTATEJSON:
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			remoteProcessCall.Method = "CheckInventory_AllStateExJson";
			
			params.put("AuthKey",AuthKey);
			// The dates are read from the text fields when the request is built, so a search uses
			// whatever the fields show at that moment.
			params.put("BeginDate", ev_BeginDate.getText().toString());
			params.put("EndDate", ev_EndDate.getText().toString());
			break;
			
		case  TYPE_CHECKINVENTORY_CANCHECKTODAY:
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
			remoteProcessCall.Method="CheckInventory_CanCheckToday";
			params.put("AuthKey",AuthKey);
			break;	
		
		}
		
		remoteProcessCall.Params = params;
		
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {
		// Dismissed before delegating, so the progress dialog closes even when the base class
		// handles the reply itself.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response)) {
			return true;
		}
		SoapObject soapObject = (SoapObject) response;
		switch (type) {
    		case TYPE_CHECKINVENTORY_CANCHECKTODAY:
    			// The first property is read as a number. A negative value means no check today;
    			// zero or above opens the check screen.
    			int checkday=Integer.parseInt(soapObject.getPropertyAsString(0));
    			if(checkday<0)
    			{
    				showLongToast("对不起，今日不可盘库!");
    			}
    			else
    			{
    				openActivity(Inventory_CheckActivity.class);
    			}
    			break;
			case TYPE_CHECKINVENTORY_GETNOCONFIRMJSON:
			case TYPE_CHECKINVENTORY_GETHADCONFIRMEDJSON:
			case TYPE_CHECKINVENTORY_ALLSTATEJSON:
				try {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<CheckInventory>>() {}.getType();
					// The list is reset first, so an empty, "null" or "[]" payload clears the
					// display and shows the toast. If decrypting or parsing throws, the display is
					// cleared too and the same toast shows.
					checklist = new ArrayList<CheckInventory>();
					// The first property is an AES-encrypted JSON array of records, decrypted here
					// before Gson turns it into the list.
					String aesvalue = new AESProvider().decrypt(soapObject.getProperty(0).toString());
					if(aesvalue!=null&&!aesvalue.equals("null")&&!TextUtils.isEmpty(aesvalue)&&!aesvalue.equals("[]")){
						checklist = gson.fromJson(aesvalue, listType);
					}
					else
					{
						showShortToast("未能获取盘库记录");
					}
					setInventoryAdapter();
				} 
				catch (Exception e) {
					setInventoryAdapter();
					showShortToast("未能获取盘库记录");
				}
				break;
		}
		return true;
	}

	private void setInventoryAdapter() {
		if(checklist!=null){			
			items.clear();
			for (CheckInventory m : checklist) {
				
				// States 8, 9, 1 and 2 are each hidden unless their filter button is checked; any
				// other state is always shown. A state 2 record with cb_checked unchecked is
				// skipped, for example.
				if(!cb_annulcheck.isChecked()&&m.getState()==8){
					continue;
				}
				if(!cb_cancelcheck.isChecked()&&m.getState()==9){
					continue;
				}
				if(!cb_checking.isChecked()&&m.getState()==1){
					continue;
				}
				if(!cb_checked.isChecked()&&m.getState()==2){
					continue;
				}				
				// Keys must match the from-array given to the adapter, and ID must match the
				// lookup in the row click handler.
				Map<String, String> item = new HashMap<String, String>();
				item.put("WareHouseName", m.getWareHouseName());
				item.put("InsertTime", m.getInsertTime());
				item.put("ID", String.valueOf(m.getID()));
				item.put("State", m.getStateName());
				items.add(item);
			}
			// Needed because items changed in place. The adapter holds that same list and would
			// otherwise show the old rows.
			adapter.notifyDataSetChanged();
		}
	}
}

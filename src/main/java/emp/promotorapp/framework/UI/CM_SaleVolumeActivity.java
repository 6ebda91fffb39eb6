/*
 * Shows a list of sales-volume or stock-purchase submissions fetched from a web service, with the
 * kind chosen by the "Type" intent extra (default 3). For Type 3 the screen first fetches the
 * submission rules and keeps the one whose submit day equals today's day of the month; only then
 * does it request the list. Other types request the list directly. Each response is AES-decrypted
 * JSON that Gson turns into the shared fields rule and saleslist. BindList renders saleslist, and
 * both item clicks and the submit button hand these fields to CM_SaleVolumeDetailActivity.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.SalesVolume;
import emp.promotorapp.framework.entity.SalesVolumeSubmitRule;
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

/**
 * 功能: 销量/进货提报列表<br>
 */
public class CM_SaleVolumeActivity extends BaseHttpActivity {
	/**
	 * Request codes passed to sendRequest; getRequestContent and parseResponse switch on them to
	 * build and decode each call.
	 */
	private final int TYPE_GETSALESVOLUMEBYSUPPLIERJSON=1;
	private final int TYPE_GETSALESVOLUME3SUBMITRULELISTJSON=2;
	private ListView sales_list;
	private Button funBtn;
	private LinearLayout rightFunLL;
	UserInfo user;
	private ArrayList<SalesVolume> saleslist= new ArrayList<SalesVolume>();
	private ArrayList<SalesVolumeSubmitRule> rulelist= new ArrayList<SalesVolumeSubmitRule>();
	/**
	 * Today's submission rule; stays null when no rule's day matches or the rule list fails to
	 * parse, and a null value blocks Type 3 submissions.
	 */
	private SalesVolumeSubmitRule rule;
	/**
	 * 2 selects the purchase list by client; 3 also loads rules; any other value gets the supplier
	 * list without rules.
	 */
	private int Type;
	private TextView tv_pmtitile;
	/**
	 * 方法功能:创建界面并加载数据<br>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_salesvolume);	
		// Type must be set before initView, because the title text depends on it.
		Type=getIntent().getIntExtra("Type", 3);
		initView();
		// user is read before the first request because getRequestContent takes the ClientID from
		// it.
		user=(UserInfo) util.GetObjectValue("UserInfo");
		showProgress(null, getString(R.string.loading_data1), null, null, true);
		// For Type 3 the list request is sent later, from parseResponse, after the rules arrive.
		if(Type==3)
		{   //获取销量提报规则
			sendRequest(this, TYPE_GETSALESVOLUME3SUBMITRULELISTJSON, 0);
		}
		else {
		      sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
		} 
	}
	/**
	 * 方法功能:初始化界面<br>
	 * 返回类型: void<br>
	 */
	private void initView() {
		rightFunLL=(LinearLayout)findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		TextView tv_ct=(TextView)findViewById(R.id.txtTitle);
		tv_pmtitile=(TextView)findViewById(R.id.tv_pmtitile);
		if (Type==2)
		{   tv_ct.setText("进货提报列表");
			tv_pmtitile.setText("   ");
		}
		else {
			tv_ct.setText("销量提报列表");
			
		}
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("提报");
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
       sales_list = (ListView) findViewById(R.id.sales_list);
		sales_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.putExtra("SalesVolume",
								saleslist.get(position));
						intent.putExtra("Type",Type);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						// The rule is attached only when the row's InsertTime string equals
						// today's date formatted as yyyy-MM-dd, so an InsertTime carrying a time
						// part never matches.
						if (Type==3&&rule !=null&& saleslist.get(position).getInsertTime().equals(sdf.format(calendar.getTime()))) 
						{ intent.putExtra("Rule", rule);
						}
						intent.setClass(CM_SaleVolumeActivity.this,
								CM_SaleVolumeDetailActivity.class);
						startActivityForResult(intent, 4);

					}

				});
	}
	/**
	 * 方法功能:接受子Activity的返回值<br>
	 * 返回类型: void<br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Bundle bdl = data.getExtras();
			int state = bdl.getInt("State", 0);
		}
	}
	/**
	 * 方法功能:重写onRestart<br>
	 * 返回类型: void<br>
	 */
	@Override  
    protected void onRestart() {  
        super.onRestart(); 
        // An empty adapter clears the old rows while the list reloads; only the list is
        // re-requested, so rule keeps the value found at creation.
        SimpleAdapter wamap = new SimpleAdapter(this,  
				new ArrayList<Map<String, Object>>(), R.layout.cm_salevolume_item,  
				new String[] { "ID",
						"InsertTime","Promotor" },  
				new int[] {                                                          
		                R.id.txt_id, R.id.txt_inserttime, R.id.txt_Promotor });  
		sales_list.setAdapter(wamap);
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
    }
	/**
	 * 方法功能:控件点击事件<br>
	 * 返回类型: void<br>
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.funBtn://提报点击事件
			// Submission is refused for Type 3 only when no rule matches today; other types pass a
			// null Rule.
			if (Type==3&&rule==null) {
				showShortToast("对不起，今天不允许销量提报！");
				break;
			}
			Bundle bund=new Bundle();
			bund.putInt("Type",Type);
			bund.putSerializable("Rule", rule);
			openActivity(CM_SaleVolumeDetailActivity.class, bund);
			break;
		}
	}
	/**
	 * 方法功能:构造获取服务数据的请求<br>
	 * 返回类型: RemoteProcessCall<br>
	 */
	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets first chance to supply the call; a local one is built only when it
		// returns null.
		RemoteProcessCall rpc = super.getRequestContent(requestType);
		if (rpc != null)
			return rpc;
		rpc = new RemoteProcessCall();
		rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AuthKey", AuthKey);
		switch (requestType) {
		case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON:
			rpc.Method = "GetSalesVolume3SubmitRuleListJson";
			break;
		case TYPE_GETSALESVOLUMEBYSUPPLIERJSON:
			// Both branches send the user's client ID, under ClientID for purchases and under
			// SupplierID otherwise; Month is always 0.
			if (Type==2) {
				rpc.Method = "GetSalesVolumeByClientJson";
				params.put("ClientID", user.getClientID());
				
			}
			else {
				rpc.Method = "GetSalesVolumeBySupplierJson";
				params.put("SupplierID", user.getClientID());
			}
			params.put("Month",0);
			break;
		default:
			break;
		}
		rpc.Params = params;
		return rpc;
	}
	/**
	 * 方法功能:解析服务器返回的数据<br>
	 * 返回类型: boolean<br>
	 */
	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The dialog is dismissed before delegating, so it also closes when the base class
		// consumes the response.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestType, response))
			return true;
		// 正常解析服务返回的数据
		SoapObject result = (SoapObject) response;
		Gson gson = new Gson();
		AESProvider aesSerice = new AESProvider();
		// The first SOAP property carries the encrypted JSON, decrypted once for either request
		// type.
		String jsonstring = aesSerice.decrypt(result.getProperty(0).toString());
		switch (requestType) {
		case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON:
			try {    Type type = new TypeToken<ArrayList<SalesVolumeSubmitRule>>() {
				}.getType();
				rulelist=gson.fromJson(jsonstring, type);
				//循环获取规则，查找今天的销量提报规则
				Calendar c = Calendar.getInstance();
				// The first rule whose SubmitDay equals today's day of the month wins; on the
				// 15th, a rule with SubmitDay 15 is kept.
				for (SalesVolumeSubmitRule m : rulelist) {
					if (m.getSubmitDay()==c.get(Calendar.DATE)) {
						rule=m;
						break;
					}
				}
				// A new progress dialog is shown because the one from the rule request was removed
				// at the start of this method.
				showProgress(null, getString(R.string.loading_data), null, null, true);
				// The list is requested after the rules are parsed. If parsing throws, it is
				// requested all the same, with no rule for today.
				sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
			} catch (Exception e) {
				sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
			}
			break;
		case TYPE_GETSALESVOLUMEBYSUPPLIERJSON:// 请求成功返回提报数据
			try {
				Type type = new TypeToken<ArrayList<SalesVolume>>() {
				}.getType();
				// Gson yields null for empty input, and an exception is swallowed; either way the
				// old adapter stays in place.
				saleslist = gson.fromJson(jsonstring, type);
				if (saleslist != null) {
					BindList();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		// The response counts as handled in every branch, including unknown request types.
		return true;
	}
	/**
	 * 方法功能:加载数据方法<br>
	 * 返回类型: void<br>
	 */
	private void BindList() {
		// Each map uses the keys named in the adapter's from-array, so a renamed key leaves that
		// cell blank.
		List<Map<String, Object>> wamapdata = new ArrayList<Map<String, Object>>();
		
		for (SalesVolume m : saleslist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", m.getVolumeID());
			map.put("InsertTime", m.getInsertTime());
			// An empty promoter name is replaced by a run of spaces.
			map.put("Promotor", TextUtils.isEmpty(m.getPromotorName())?"        ":m.getPromotorName());
			
			wamapdata.add(map);
		}

		SimpleAdapter wamap = new SimpleAdapter(this, wamapdata,
				R.layout.cm_salevolume_item, new String[] { "ID", "InsertTime","Promotor" },
				new int[] { R.id.txt_id, R.id.txt_inserttime,R.id.txt_Promotor }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				int []colors = new int[]{Color.WHITE,Color.rgb(219, 238, 244)};
				// Rows alternate by position parity: even positions are white and odd ones are
				// light blue (219, 238, 244).
				v.setBackgroundColor(colors[position%2]);
				return v;
			}
		};
		sales_list.setAdapter(wamap);
	}
}

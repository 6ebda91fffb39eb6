/*
 * Lets the user pick a province, city and area from three linked spinners filled by web-service
 * calls, then hands the chosen area's ID and full name to a listener. Each request is built by
 * type in getRequestContent and sent through HttpThread. Each reply comes back in onParseResponse,
 * which decrypts it, parses the JSON into OfficialCity objects and posts a message so
 * messageHandler fills the matching spinner. When a city ID is passed in, the province list is
 * followed by a lookup of that city's parents and then by the city and area lists, so every level
 * can be preselected. After loading, each selection clears the levels below it and requests the
 * next list.
 */
package emp.promotorapp.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.OfficialCity;
import emp.promotorapp.framework.http.HttpThread;
import emp.promotorapp.framework.http.IJson;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 城市选择对话框
 */
public class Dialog_City extends Dialog implements View.OnClickListener,
		IJson {

	/**
	 * Set only by the four-argument constructor; used to inflate the layout, build the adapters
	 * and show toasts.
	 */
	private Context context;
	private OnMySetListener mListener;// 回调接口
	/**
	 * Children of each level's current selection; getAdapter keeps their order, so a spinner
	 * position indexes these lists directly.
	 */
	List<OfficialCity> provinceList;
	List<OfficialCity> cityList = new ArrayList<OfficialCity>();
	List<OfficialCity> areaList = new ArrayList<OfficialCity>();
	/**
	 * The current choice at each level, filled from the preselected city's lookup or from spinner
	 * selections; a change at a higher level resets the lower ones to null.
	 */
	private OfficialCity provinceOfficialCity, cityOfficialCity,
			areaOfficialCity;
	private Spinner provinceSpiner, citySpiner, areaSpiner;
	/**
	 * Province, city and area names joined by single spaces, set when the area spinner reports a
	 * selection.
	 */
	private String cityfullname;
	/**
	 * Sent as the AuthKey parameter with every request.
	 */
	private String AuthKey;
	/**
	 * 0 means no city is preselected. Only the province list is requested and shown.
	 */
	private int city;
	/**
	 * Stays true until the area spinner reports its first selection (with no city preselected, until
	 * the province list arrives; with a saved region lacking its city, until that is known). While it is true, spinner selections are ignored, so the
	 * setAdapter/setSelection calls made during loading neither clear the preselected values nor
	 * start extra requests.
	 */
	private Boolean isinit=true;
	/**
	 * Called from OK only when an area has been chosen, with the three-level name and the area's
	 * ID.
	 */
	public interface OnMySetListener {
		public void onCitySet(String fullname, int cityid);
	}
	public Dialog_City(Context context) {
		super(context);
	}

	/**
	* 构造地址选择器 要获取AuthKey 要获取已选城市之ID
	 * @param context 上下文
	 * @param listener 回调接口
	 * @param _AuthKey 密匙
	 * @param _city 已选城市ID
	 */
	public Dialog_City(Context context, OnMySetListener listener,
			String _AuthKey, int _city) {
		super(context);
		this.context = context;
		mListener = listener;
		AuthKey = _AuthKey;
		city = _city;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_city, null);
		setContentView(view);
		provinceSpiner = (Spinner) view.findViewById(R.id.provinceSpiner);
		citySpiner = (Spinner) view.findViewById(R.id.citySpiner);
		areaSpiner = (Spinner) view.findViewById(R.id.areaSpiner);
		// 按钮
		findViewById(R.id.btn_cancle).setOnClickListener(this);
		findViewById(R.id.btn_OK).setOnClickListener(this);
		// One listener serves all three spinners and tells them apart by the id of the selected
		// view's parent.
		provinceSpiner.setOnItemSelectedListener(itemselect);
		citySpiner.setOnItemSelectedListener(itemselect);
		areaSpiner.setOnItemSelectedListener(itemselect);
		// Starts the load chain with the province list; every later request follows from
		// onParseResponse or from a selection.
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emp.promotorapp.framework.http.IJson#getRequestContent(int)
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// 获取请求参数
		RemoteProcessCall remoteProcessCall = null;
		// All four types use the same endpoint and differ only in method name and parameters; an
		// unknown type returns null.
		if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			remoteProcessCall.Method = "GetSuperOfficialCityJson";

			// 上传的参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Asks for the parents of the city ID passed to the constructor.
			params.put("OfficialCity", city);
			remoteProcessCall.Params = params;

		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			remoteProcessCall.Method = "GetSubCitysBySuperJson";

			// 上传的参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Provinces are requested as children of a fixed ID rather than of any current
			// selection.
			params.put("CityID", 1);
			remoteProcessCall.Params = params;

		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			remoteProcessCall.Method = "GetSubCitysBySuperJson";

			// 上传的参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Needs provinceOfficialCity set; both senders of this type, the province selection
			// and the parent lookup's non-null check, ensure it first.
			params.put("CityID", provinceOfficialCity.getID());
			remoteProcessCall.Params = params;

		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			remoteProcessCall.Method = "GetSubCitysBySuperJson";

			// 上传的参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Needs cityOfficialCity set, which the city selection and the check after the city
			// reply both ensure.
			params.put("CityID", cityOfficialCity.getID());
			remoteProcessCall.Params = params;

		}
		return remoteProcessCall;
	}

	/**
	 * 发送请求
	 * 
	 * @param json
	 *            回调函数
	 * @param type
	 *            类型
	 */
	private void sendRequest(IJson json, int type,
			int time) {
		// A new HttpThread for each request; every caller here passes 0 as time.
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type, time);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emp.promotorapp.framework.http.IJson#onParseResponse(int,
	 * org.ksoap2.serialization.SoapObject)
	 */
	@Override
	public void onParseResponse(int type, SoapObject response) {
		// -100 marks a reply whose first property is null or empty; such a reply still passes the
		// decrypt step below, but the final switch then parses nothing.
		int errcode = 0;
		String decryptStr = "";
		/* 如果应答无效 */
		if (response == null
				|| response.getProperty(0).toString().equals("null")
				|| response.getProperty(0).toString().equals("anyType{}")) {
			errcode = -100;
		}
		// With no reply at all, nothing is posted and the spinners keep their state.
		if (response == null) {
			return;
		}
		// 解析数据
		String proStr=String.valueOf(response.getProperty(0));
		// The first property carries the encrypted JSON list for the three list types; the parent
		// lookup reads its own named properties instead.
		if(TextUtils.isEmpty(proStr)){
			Toast toast = Toast.makeText(this.context,
		               "非法，请重新登录", Toast.LENGTH_LONG);
			toast.show();
		} else {
			decryptStr = new AESProvider().decrypt(proStr);

			if ("null".equalsIgnoreCase(decryptStr)) {
				Toast toast = Toast.makeText(this.context,
						"获取地址信息出错!", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		Gson gson = new Gson();
		// List type for the province, city and area replies; the parent lookup swaps in a
		// single-object type.
		Type jsonType = new TypeToken<ArrayList<OfficialCity>>() {
		}.getType();
		switch (errcode) {
		case 0:
			switch (type) {
			case TYPE_GETSUPEROFFICIALCITYJSON: {
				jsonType = new TypeToken<OfficialCity>() {
				}.getType();
				// The result code gives how many levels came back: 1 only the province, 2 adds the
				// city, 3 and 4 add the area too; any other value leaves the three fields as they
				// were.
				switch (Integer.parseInt(response.getProperty(
						"GetSuperOfficialCityJsonResult").toString())) {
				case 1:
					String provStr = response.getProperty("Prov")
							.toString();
					String decryptprovStr = new AESProvider().decrypt(provStr);
					provinceOfficialCity = gson
							.fromJson(decryptprovStr, jsonType);
					break;
				case 2:
					provStr = response.getProperty("Prov").toString();
					String cityStr = response.getProperty("City")
							.toString();
					decryptprovStr = new AESProvider().decrypt(provStr);
					String decryptcityStr = new AESProvider()
							.decrypt(cityStr);
					provinceOfficialCity = gson
							.fromJson(decryptprovStr, jsonType);
					cityOfficialCity = gson
							.fromJson(decryptcityStr, jsonType);
					break;
				case 3:
				case 4:
					provStr = response.getProperty("Prov").toString();
					cityStr = response.getProperty("City").toString();
					String areaStr = response.getProperty("Area")
							.toString();
					decryptprovStr = new AESProvider().decrypt(provStr);
					decryptcityStr = new AESProvider().decrypt(cityStr);
					String decryptareaStr = new AESProvider()
							.decrypt(areaStr);
					provinceOfficialCity = gson
							.fromJson(decryptprovStr, jsonType);
					cityOfficialCity = gson
							.fromJson(decryptcityStr, jsonType);
					areaOfficialCity = gson
							.fromJson(decryptareaStr, jsonType);
					break;
				default:
					break;
				}
				// Message 0 fills the province spinner and selects the province now known.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "";
				messageHandler.sendMessage(msg);
				// Without a saved city the chain stops here, and the province's own selection
				// loads the lists, as when nothing is preselected.
				if (provinceOfficialCity != null && cityOfficialCity != null) {
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				} else {
					isinit = false;
				}
				break;
			}
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
				provinceList = gson.fromJson(decryptStr, jsonType);
				// Only a preselected city triggers the lookup of its parents. Without one the
				// provinces are shown at once and the user's selections drive the lists.
				if (city != 0) {
					sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
				} else {
					isinit = false;
					messageHandler.sendEmptyMessage(0);
				}

				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_CITY: {
				// Message 1 below fills the city spinner from this list.
				cityList = gson.fromJson(decryptStr, jsonType);
				Message msgcity = new Message();
				msgcity.what = 1;
				msgcity.obj = "";
				messageHandler.sendMessage(msgcity);

				// Set on the preselect path; after a province selection it is null, so the area
				// list waits for the city spinner's own selection.
				if (cityOfficialCity != null) {
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
				}
				break;
			}

			case TYPE_GETSUBCITYSBYSUPERJSON_AREA: {
				areaList = gson.fromJson(decryptStr, jsonType);
				Message msgarea = new Message();
				msgarea.what = 2;
				msgarea.obj = "";
				// Message 2 fills the area spinner; its selection then sets cityfullname.
				messageHandler.sendMessage(msgarea);

				break;
			}
			}
			break;

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emp.promotorapp.framework.http.IJson#onHttpError(java.lang.String)
	 */
	@Override
	public void onHttpError(String error) {

	}

	/**
	 * Request types passed through HttpThread so getRequestContent and onParseResponse can tell
	 * the calls apart.
	 */
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 1;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 2;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 4;

	/**
	 * 装载列表适配器
	 * 
	 * @param citylist
	 *            集合类
	 * @return SimpleAdapter
	 */
	private SimpleAdapter getAdapter(List<OfficialCity> citylist) {
		// 实例化一个适配器
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// One map per entry, keyed by Name to match the from-array below, so adapter position i is
		// list index i.
		for (OfficialCity city : citylist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", city.getName());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.tvitem,
				new String[] { "Name" }, new int[] { R.id.tv_itemname, });
		return adapter;
	}

	/**
	 * 消息处理方法
	 */
	private Handler messageHandler = new Handler() {

		// Handler() with no argument takes the looper of the thread that built the dialog, so
		// spinner updates run there instead of inside onParseResponse. Values 0, 1 and 2 of what
		// fill the province, city and area spinners.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Any exception while filling, for example from a list still null, is caught and
				// ignored.
				try {
					provinceSpiner.setAdapter(getAdapter(provinceList));
				// With no known province the first entry is selected; otherwise the entry with the
				// same ID, and if none matches, no selection is made here.
				if(provinceOfficialCity==null){
					
					provinceSpiner.setSelection(0);
				}else{
					
					for (int i = 0; i < provinceList.size(); i++) {
						if (provinceOfficialCity.getID() == provinceList.get(i)
								.getID()) {
	
							provinceSpiner.setSelection(i);
							break;
						}
					}
				}
				} catch (Exception e) {
				}
				break;
			case 1:
				try {
					citySpiner.setAdapter(getAdapter(cityList));
					if(cityOfficialCity==null){
						
						citySpiner.setSelection(0);
					}else{
					for (int i = 0; i < cityList.size(); i++) {
						if (cityOfficialCity.getID() == cityList.get(i).getID()) {
	
							citySpiner.setSelection(i);
							break;
						}
					}
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
				areaSpiner.setAdapter(getAdapter(areaList));

				// Same ID matching as the upper levels, falling back to the first entry when no
				// area is known.
				if(areaOfficialCity!=null){
					for (int i = 0; i < areaList.size(); i++) {
						if (areaOfficialCity.getID() == areaList.get(i).getID()) {
	
							areaSpiner.setSelection(i);
							break;
						}
					}
				}else{
					
					areaSpiner.setSelection(0);
				}
				} catch (Exception e) {
				}
				
				break;
			}
		}
	};
	/**
	 * 选择回调事件
	 */
	private AdapterView.OnItemSelectedListener itemselect = new AdapterView.OnItemSelectedListener() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(
		 * android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int positon, long id) {
			// Skips calls with no item view, and while isinit is true skips all but the area
			// spinner; && binds tighter than ||.
			if (view == null || isinit && parent != areaSpiner) {
				return;
			}

			// The selected item view's parent is the spinner itself, so its id names the level.
			switch (((View) view.getParent()).getId()) {
			case R.id.provinceSpiner: // 省
				// The lower levels are reset and emptied before the new city list is requested.
				provinceOfficialCity = provinceList.get(positon);
				cityOfficialCity = null;
				areaOfficialCity = null;
				cityList.clear();
				areaList.clear();
				sendRequest(Dialog_City.this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				break;
			case R.id.citySpiner: // 市
				cityOfficialCity = cityList.get(positon);
				areaOfficialCity = null;
				areaList.clear();
				sendRequest(Dialog_City.this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
				break;
			case R.id.areaSpiner:// 区
				// The first area selection ends loading, so province and city selections are
				// handled from then on.
				isinit = false;
				areaOfficialCity = areaList.get(positon);
				// For example, province A, city B and area C give "A B C".
				cityfullname = provinceOfficialCity.getName() + " "
						+ cityOfficialCity.getName() + " "
						+ areaOfficialCity.getName();

				break;

			default:
				break;
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
		 * (android.widget.AdapterView)
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// 按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			Dialog_City.this.dismiss();
			break;
		case R.id.btn_OK:
			// Needs an area to be set. cityfullname is set only by an area selection after
			// loading, so until then the user is asked to pick one.
			if (areaOfficialCity == null || cityfullname == null) {
				Toast.makeText(context, "请选择地区", Toast.LENGTH_SHORT).show();
				break;
			}
			// Passes the area's ID, not a city ID, with the three-level name.
			mListener.onCitySet(cityfullname, areaOfficialCity.getID());
			Dialog_City.this.dismiss();
			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emp.promotorapp.framework.http.IJson#onHttpError(java.lang.String,
	 * int)
	 */
	@Override
	public void onHttpError(String error, int type) {

	}

}

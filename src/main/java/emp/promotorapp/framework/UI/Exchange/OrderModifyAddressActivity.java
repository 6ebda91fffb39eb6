/*
 * Lets the user edit the delivery address of an exchange order and submit it to a remote service.
 * The order and the customer phone arrive as intent extras; the form is filled from the order, and
 * the province list is then fetched. When the order already has a city id, a chain of requests
 * follows: its province/city/area path, then the city list, then the area list. One progress
 * dialog stays up across the chain, and the last step removes it. Each request goes through
 * sendRequest, is built in getRequestContent by its type code, and is handled in parseResponse,
 * which also starts the next request.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.ExchangeOrder;
import emp.promotorapp.framework.entity.OfficialCity;
import emp.promotorapp.framework.entity.OrderChangeAddress;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.DropDownDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderModifyAddressActivity extends BaseHttpActivity {
    /**
     * Request type codes: sendRequest receives them and passes them back to getRequestContent and
     * parseResponse to choose the call and its handling.
     */
    private static final int TYPE_DELIVERYADDRUPDATE = 0;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
	/**
	 * Read from the "order" extra in onCreate; fillData and several requests dereference it, so
	 * the caller must supply it.
	 */
	private ExchangeOrder mExchangeOrder;
	//dialog
	private static final int CHOICE_PROVINCE_DIALOG = 4;
	/**
	 * Dialog ids for showDialog reuse the numbers 4 to 6 of the request types, but they are looked
	 * up only in onCreateDialog, so the two sets do not clash.
	 */
	private static final int CHOICE_CITY_DIALOG = 5;
	private static final int CHOICE_AREA_DIALOG = 6;
	//UI数据
	private OfficialCity provinceOfficialCity;
	/**
	 * Current selections at each level; choosing a higher level nulls the lower ones, so a
	 * non-null lower selection always belongs to the current upper one.
	 */
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;
	private Button provinceSpiner;
	private Button citySpiner;
	private Button areaSpiner;
	private EditText detailAddressET;
	private EditText phoneNumET;
	private EditText deliveryPersonET;
	private EditText remarkET;
	private TextView registerMobileTV;
	private EditText checkCodeET;
	private Button getChecksumBtn;
	private Button commitAddress;
	
	//数据
	ArrayList<OfficialCity> provinceList=new ArrayList<OfficialCity>();
	/**
	 * Backing lists for the three drop-down dialogs, replaced wholesale when a response is parsed.
	 */
	ArrayList<OfficialCity> cityList=new ArrayList<OfficialCity>();
	ArrayList<OfficialCity> areaList=new ArrayList<OfficialCity>();
	private String customerPhone;
	/**
	 * Form values copied in commitAddress and read later by getRequestContent and the update
	 * response, so the submitted and the stored values match even if the fields are edited
	 * meanwhile.
	 */
	private String detailAddress;
	private String phoneNum;
	private String deliveryPerson;
	private String remark;
	private String checkCode;
	private int VerifyID;
	//判断是否已经获取 检验码
	private boolean canGetCheckCode=true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyorderaddress);
		Intent thisIntent=getIntent();
		mExchangeOrder=(ExchangeOrder) thisIntent.getSerializableExtra("order");
		customerPhone=thisIntent.getStringExtra("customerPhone");
		initView();
		// initView must run first because fillData writes into the edit texts it looks up.
		fillData();
	}
	private void initView(){
		((TextView) findViewById(R.id.txtTitle)).setText("信息修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		registerMobileTV=(TextView) findViewById(R.id.registerMobile);
		registerMobileTV.setText(customerPhone);
		checkCodeET=(EditText) findViewById(R.id.checkCodeET);
		detailAddressET=(EditText) findViewById(R.id.detailAddress);
		phoneNumET=(EditText) findViewById(R.id.phoneNum);
		deliveryPersonET=(EditText) findViewById(R.id.deliveryPerson);
		remarkET=(EditText) findViewById(R.id.remark);
		getChecksumBtn=(Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);
		commitAddress=(Button) findViewById(R.id.commitAddress);
		commitAddress.setOnClickListener(this);
		provinceSpiner=(Button) findViewById(R.id.provinceSpiner);
		provinceSpiner.setOnClickListener(this);
		citySpiner=(Button) findViewById(R.id.citySpiner);
		citySpiner.setOnClickListener(this);
		areaSpiner=(Button) findViewById(R.id.areaSpiner);
		areaSpiner.setOnClickListener(this);
	}
	private void fillData(){
		detailAddressET.setText(mExchangeOrder.getAddress());
		phoneNumET.setText(mExchangeOrder.getMobile());
		deliveryPersonET.setText(mExchangeOrder.getConsignee());
		remarkET.setText(mExchangeOrder.getAcceptRemark());
		
		// This progress dialog is shared by the whole lookup chain and removed only by whichever
		// response ends it.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// Starts the chain with the province list, whose response may trigger the order's
		// preselection lookup.
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.provinceSpiner:
			// Android caches a dialog per id until removeDialog, so a dialog keeps the list object
			// it was built with until the matching response removes it.
			showDialog(CHOICE_PROVINCE_DIALOG);
			break;
		case R.id.citySpiner:
			showDialog(CHOICE_CITY_DIALOG);
			break;
		case R.id.areaSpiner:
			showDialog(CHOICE_AREA_DIALOG);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.commitAddress:
			commitAddress();
			break;
			
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		switch(id){
		case CHOICE_PROVINCE_DIALOG:
			dialog=new DropDownDialog<OfficialCity>(this, "请选择省份",
					"Name", provinceList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					provinceOfficialCity=provinceList.get(position);
					provinceSpiner.setText(provinceList.get(position).getName());
					// Clearing the lower levels keeps a stale city or area from being submitted
					// with the new province.
					citySpiner.setText("");
					areaSpiner.setText("");
					cityOfficialCity=null;
					areaOfficialCity=null;
					// clear() empties the list object a cached city or area dialog may still hold,
					// so those show nothing until the new list arrives.
					cityList.clear();
					areaList.clear();
					dismissDialog(CHOICE_PROVINCE_DIALOG);
					showProgress(null, getString(R.string.loading_data), null, null, true);
					// The city request reads provinceOfficialCity, which is set just above.
					sendRequest(OrderModifyAddressActivity.this,TYPE_GETSUBCITYSBYSUPERJSON_CITY,0);
				}
			});
			break;
		case CHOICE_CITY_DIALOG:
			dialog=new DropDownDialog<OfficialCity>(this, "请选择城市",
					"Name", cityList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					citySpiner.setText(cityList.get(position).getName());
					cityOfficialCity=cityList.get(position);
					areaSpiner.setText("");
					areaOfficialCity=null;
					areaList.clear();
					dismissDialog(CHOICE_CITY_DIALOG);
					showProgress(null, getString(R.string.loading_data), null, null, true);
					// The area request reads cityOfficialCity, set above; the area list was
					// already cleared.
					sendRequest(OrderModifyAddressActivity.this,TYPE_GETSUBCITYSBYSUPERJSON_AREA,0);
				}
			});
			break;
		case CHOICE_AREA_DIALOG:
			dialog=new DropDownDialog<OfficialCity>(this, "请选择",
					"Name", areaList, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					areaSpiner.setText(areaList.get(position).getName());
					areaOfficialCity=areaList.get(position);
					// The area is the last level, so no further request is sent.
					dismissDialog(CHOICE_AREA_DIALOG);
				}
			});
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
			
		}
		return dialog;
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with a toast; only when all pass is
	 * the update sent.
	 */
	private void  commitAddress(){
		detailAddress=detailAddressET.getText().toString();
		phoneNum=phoneNumET.getText().toString();
		deliveryPerson=deliveryPersonET.getText().toString();
		remark=remarkET.getText().toString();
		// An area must be chosen, so the update request always finds areaOfficialCity set when it
		// comes from here.
		if (areaOfficialCity==null) {
			Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
		}else if ((TextUtils.isEmpty(detailAddress)||detailAddress.length()<5)){
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		}else if ((TextUtils.isEmpty(phoneNum))){
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		}else if ((TextUtils.isEmpty(deliveryPerson))){
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		}else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this,TYPE_DELIVERYADDRUPDATE,0);
		}
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class handles its own request types first; only when it returns null are this
		// screen's types built.
		RemoteProcessCall mcall = super.getRequestContent(type);
		if (mcall != null) {
			return mcall;
		}
		if (type==TYPE_DELIVERYADDRUPDATE) {
			mcall = new RemoteProcessCall();
			mcall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			mcall.Method = "ChangeExchangeOrderAddress";
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("OrderID", mExchangeOrder.getOrderID());
			// The most specific level is sent: the area when chosen, otherwise the city.
			if (areaOfficialCity!=null) {
				params.put("OfficialCity", areaOfficialCity.getID());
			}else{
				params.put("OfficialCity", cityOfficialCity.getID());
			}
			params.put("Consignee", deliveryPerson);
			params.put("Address", detailAddress);
			params.put("Mobile", phoneNum);
			params.put("AcceptRemark", remark);
			mcall.Params=params;
			
			
		}else if (type==TYPE_GETSUPEROFFICIALCITYJSON) {
			mcall = new RemoteProcessCall();
			mcall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			mcall.Method = "GetSuperOfficialCityJson";
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Asks the server for the province, city and area above the order's stored city id.
			params.put("OfficialCity", mExchangeOrder.getOfficialCity());
			mcall.Params=params;
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
			mcall = new RemoteProcessCall();
			mcall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			mcall.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// CityID 1 is used as the parent whose children form the province list.
			params.put("CityID", 1);
			mcall.Params=params;
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
			mcall = new RemoteProcessCall();
			mcall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			mcall.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// Relies on provinceOfficialCity being set by the province pick or the preselection
			// response.
			params.put("CityID", provinceOfficialCity.getID());
			mcall.Params=params;
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
			mcall = new RemoteProcessCall();
			mcall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			mcall.Method = "GetSubCitysBySuperJson";
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("CityID", cityOfficialCity.getID());
			mcall.Params=params;
		} 
		
		// For a type neither the base class nor this method knows, null is returned.
		return mcall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {
	// When the base class consumes the response, only the progress dialog is removed here.
	if(super.parseResponse(type,response)) {
			removeDialog(DIALOG_PROGRESS);
		} else {
			SoapObject soapObject = (SoapObject) response;
			if (type==TYPE_DELIVERYADDRUPDATE) {
				removeDialog(DIALOG_PROGRESS);
				// The update result is read as an integer code: 0 is success, and the two negative
				// codes get their own messages.
				int resultCode =Integer.parseInt(soapObject.getProperty("ChangeExchangeOrderAddressResult").toString());
				switch(resultCode) {
				case 0:
					Toast.makeText(this,"地址修改成功!",Toast.LENGTH_SHORT).show();
					OrderChangeAddress changeAddress = new OrderChangeAddress();
					// If the typed address has both marker characters past its first position, it
					// is used as is; otherwise the trimmed button texts are prefixed, e.g. "A" +
					// "B" + "C" + "Road 5" gives "ABCRoad 5".
					changeAddress.Address = ((detailAddress.indexOf("省")>0&&detailAddress.indexOf("市")>0)?detailAddress:(provinceSpiner.getText().toString().trim()+citySpiner.getText().toString().trim()+areaSpiner.getText().toString().trim()+detailAddress));
					changeAddress.Consignee = deliveryPerson;
					changeAddress.AcceptRemark=remark;
					changeAddress.Mobile = phoneNum;
					changeAddress.OrderID = mExchangeOrder.getOrderID();
					if (areaOfficialCity!=null) {
						changeAddress.OfficialCity = areaOfficialCity.getID();
					}else{
						changeAddress.OfficialCity=cityOfficialCity.getID();
					}
					// Stores the changed address under the "OrderChangeAddress" key so another
					// screen can read it.
					util.setObjectValue("OrderChangeAddress", changeAddress);
					Intent intent = getIntent();
					intent.putExtra("State", 1);
					// Result code 4 with State 1 in the original intent lets the caller detect the
					// change in onActivityResult.
					setResult(4,intent);
					finish();
					break;
				case -1581:
					Toast.makeText(this,"订单ID号无效!",Toast.LENGTH_SHORT).show();
					break;
				case -1582:
					Toast.makeText(this,"订单状态已不允许修改地址!",Toast.LENGTH_SHORT).show();
					break;
			}			
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
			String proStr=String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(proStr)) {
				removeDialog(DIALOG_PROGRESS);
				showError("错误", "非法，请重新登录");
				return true;
			}
			AESProvider aes=new AESProvider();
			String decryptStr=aes.decrypt(proStr);
			// A decrypted text of "null" means the server sent no list.
			if ("null".equalsIgnoreCase(decryptStr)) {
				removeDialog(DIALOG_PROGRESS);
				Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				return true;
			}
			Gson gson=new Gson();
			Type listType=new TypeToken<ArrayList<OfficialCity>>(){}.getType();
			// Replaces the list object, so a dialog built on the old one is dropped.
			provinceList=gson.fromJson(decryptStr, listType);
			// Drops the cached province dialog so the next showDialog rebuilds it on the new list.
			removeDialog(CHOICE_PROVINCE_DIALOG);
			// An official city of 0 means the order has no city to preselect, so the chain ends
			// here.
			if (mExchangeOrder.getOfficialCity()!=0) {
				sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);//获取省市 街
			}else {
				removeDialog(DIALOG_PROGRESS);
			}
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
			String cityStr=String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(cityStr)) {
				showError("错误", "非法，请重新登录");
				return true;
			}
			AESProvider aes=new AESProvider();
			String decryptStr=aes.decrypt(cityStr);
			if ("null".equalsIgnoreCase(decryptStr)) {
				Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				return true;
			}
			Gson gson=new Gson();
			Type listType=new TypeToken<ArrayList<OfficialCity>>(){}.getType();
			cityList=gson.fromJson(decryptStr, listType);
			removeDialog(CHOICE_CITY_DIALOG);
			// cityOfficialCity is non-null here only when the preselection set it, since a
			// province pick nulls it first; in that case the area list is fetched too, and
			// otherwise the chain ends.
			if (cityOfficialCity!=null) {
				sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);//获取省市 街
				return true;
			}
			removeDialog(DIALOG_PROGRESS);
		}else if (type==TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
			// The area list is the last link of any chain, so the progress dialog is removed
			// before parsing.
			removeDialog(DIALOG_PROGRESS);
			String areaStr=String.valueOf(soapObject.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(areaStr)) {
				showError("错误", "非法，请重新登录");
				return true;
			}
			AESProvider aes=new AESProvider();
			String decryptStr=aes.decrypt(areaStr);
			if ("null".equalsIgnoreCase(decryptStr)) {
				Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				return true;
			}
			Gson gson=new Gson();
			Type listType=new TypeToken<ArrayList<OfficialCity>>(){}.getType();
			areaList=gson.fromJson(decryptStr, listType);
			removeDialog(CHOICE_AREA_DIALOG);
		}else if (type==TYPE_GETSUPEROFFICIALCITYJSON) {
			int resultCode =Integer.parseInt(soapObject.getProperty("GetSuperOfficialCityJsonResult").toString());
			// A result of zero or less means no path was found, so nothing is preselected and the
			// chain ends.
			if (resultCode<=0) {
				removeDialog(DIALOG_PROGRESS);
			}else {
			    Gson gson=new Gson();
			    Type itemType=new TypeToken<OfficialCity>(){}.getType();
			    String provStr =null;
	        	String cityStr =null;
	        	String areaStr =null;
	        	String decryptprovStr =null;
	        	String decryptcityStr =null;
	        	String decryptareaStr =null;
				// The result code tells how many levels came back: 1 gives the province, 2 adds
				// the city, and 3 or 4 add the area too; each level is decrypted and parsed
				// separately.
				switch(resultCode) {
					case 1:
						provStr =soapObject.getProperty("Prov").toString();
			        	decryptprovStr =new AESProvider().decrypt(provStr);
						provinceOfficialCity=gson.fromJson(decryptprovStr, itemType);
						provinceSpiner.setText(provinceOfficialCity.getName());
			        	break;
			        case 2:
						provStr =soapObject.getProperty("Prov").toString();
			        	cityStr =soapObject.getProperty("City").toString();
			        	decryptprovStr =new AESProvider().decrypt(provStr);
			        	decryptcityStr =new AESProvider().decrypt(cityStr);
			        	provinceOfficialCity=gson.fromJson(decryptprovStr, itemType);
			        	cityOfficialCity=gson.fromJson(decryptcityStr, itemType);
			        	provinceSpiner.setText(provinceOfficialCity.getName());
			        	citySpiner.setText(cityOfficialCity.getName());
			        	break;
			        case 3:
			        case 4:
			        	provStr =soapObject.getProperty("Prov").toString();
			        	cityStr =soapObject.getProperty("City").toString();
			        	areaStr =soapObject.getProperty("Area").toString();
			        	decryptprovStr =new AESProvider().decrypt(provStr);
			        	decryptcityStr =new AESProvider().decrypt(cityStr);
			        	decryptareaStr =new AESProvider().decrypt(areaStr);
						provinceOfficialCity=gson.fromJson(decryptprovStr, itemType);
						cityOfficialCity=gson.fromJson(decryptcityStr, itemType);
						areaOfficialCity=gson.fromJson(decryptareaStr, itemType);
						provinceSpiner.setText(provinceOfficialCity.getName());
				        citySpiner.setText(cityOfficialCity.getName());
				        areaSpiner.setText(areaOfficialCity.getName());
			        	break;
			        	
			   }
				// With a province known, its city list is fetched next so the city dialog matches
				// the preselection.
				if (provinceOfficialCity!=null) {//获取当前省市 下级省市集合
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
					return true;
				}
					removeDialog(DIALOG_PROGRESS);
			}
		}
	}
		// Every response is reported as handled, whether it was consumed by the base class or
		// here.
		return true;
	}
}

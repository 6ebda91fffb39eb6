/*
 * Collects a delivery address for a points-exchange order and submits the member's gift cart once
 * an SMS code has been checked. On creation it reads the cart from the local database, which gives
 * the total points and the comma-joined product and quantity lists. It also sends requests for the
 * province list, the member's last order address and the exchange start point. The province, city
 * and area dialogs cascade: each pick clears the levels below it and requests the next list.
 * getRequestContent builds each request by its TYPE_ code and parseResponse handles the reply
 * under the same code, so the two switches must stay in step.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Util;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.OfficialCity;
import emp.promotorapp.framework.entity.ShopCard;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;
import emp.promotorapp.framework.widget.ChoiceItemDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class OrderAddAddressActivity extends BaseHttpActivity {

	/**
	 * Dialog ids for showDialog. onCreateDialog and onPrepareDialog switch on these same values.
	 * They share numbers with some request types below, but the two sets are only ever compared in
	 * separate switches.
	 */
	private static final int CHOICE_PROVINCE_DIALOG = 4;
	private static final int CHOICE_CITY_DIALOG = 5;
	private static final int CHOICE_AREA_DIALOG = 6;

	/**
	 * Request codes passed to sendRequest and handed back to getRequestContent and parseResponse.
	 * The three GETSUBCITYSBYSUPERJSON codes call the same remote method and differ only in the
	 * parent ID they send and in how each reply leads to the next request.
	 */
	private static final int TYPE_COMMIT_DODER = 0;
	private static final int TYPE_SENDVERIFYCODE = 1;
	private static final int TYPE_VERIFYCODE = 2;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
	private static final int TYPE_GETEXCHANGESTARTPOINT = 7;
	private static final int TYPE_GETCUSTOMERLASTORDERADDRESS = -100;

	/**
	 * Cleared when a code is sent and set again by a timer 60 seconds later; onClick reads it to
	 * allow one code request per minute.
	 */
	private boolean canGetCheckCode = true;
	private Member customer;
	private int customerId;
	private String customerPhone;
	private TextView addAddr_userName;
	private TextView addAddr_userPoint;
	private Button provinceSpiner;
	private Button citySpiner;
	private Button areaSpiner;
	/**
	 * Region ID taken from the last-order-address reply or, if still 0, from the Member in
	 * fillData. GetSuperOfficialCityJson uses it to rebuild the province, city and area selection.
	 */
	int officailCity;
	/**
	 * Parsed from decrypted JSON replies. Index i in each list matches index i in the matching
	 * ...Data label array, which the dialog click handlers rely on.
	 */
	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;

	/**
	 * Current address selection. Commit needs city or area to be set, and it sends the area ID
	 * when there is one, otherwise the city ID.
	 */
	private OfficialCity provinceOfficialCity;
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;

	/**
	 * Labels built by Util.transOfficeCity from the lists above. They are set to null when a
	 * higher level changes, and onPrepareDialog passes them to the dialogs.
	 */
	private String[] provinceData;
	private String[] cityData;
	private String[] areaData;
	private TextView registerMobileTV;
	private EditText checkCodeET;
	private EditText detailAddressET;
	private EditText phoneNumET;
	private EditText deliveryPersonET;
	private EditText remarkET;
	private Button getChecksumBtn;
	private Button commitExchangeBtn;
	private String detailAddress;
	private String phoneNum;
	private String deliveryPerson;
	private String remark;
	private ShopCardDBProvider mShopCardDBProvider;

	private String checkCode;
	/**
	 * Positive ID returned by SendVerifyCodeWithParam; VerifyCode sends it back together with the
	 * code the user typed.
	 */
	private int VerifyID;
	List<ShopCard> shopCards = new ArrayList<ShopCard>();
	/**
	 * Sum of point times quantity over the cart. It is compared with balancePoints before a code
	 * is sent and subtracted from it after a successful order.
	 */
	private int allPoints = 0;
	/**
	 * Comma-joined and aligned by position: cart rows (gift 12, qty 2) and (gift 30, qty 1) give
	 * productIds "12,30" and quantitys "2,1".
	 */
	private String productIds = "";
	private String quantitys = "";

	private String memberName;
	private double balancePoints;
	private int startPoints = -1;// -1未获取，>0为起兑分值

	private int State = 0;// 1提交订单时等待起兑分值

	/**
	 * Goes up after each province reply that parses to null. A retry is sent only while it is
	 * below 4, so a first request plus at most three retries.
	 */
	int trycount = 1;// 获取省份信息的次数
	/**
	 * Decrypts every region JSON string before Gson parses it.
	 */
	AESProvider aes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The "balancePoints" extra must be a numeric string, or Double.parseDouble throws.
		// memberName and balancePoints are set before initView because initView shows both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdeliveraddress);
		aes = new AESProvider();
		Intent thisIntent = getIntent();
		customer = (Member) util.GetObjectValue("Member");
		memberName = customer.getName();
		String balancePointsStr = thisIntent.getStringExtra("balancePoints");
		balancePoints = Double.parseDouble(balancePointsStr);
		customerId = customer.getCRMID();
		if (customerId == 0) {
			finish();
		}
		customerPhone = customer.getMobile();
		// initView assigns registerMobileTV, so it must run before the next line.
		initView();
		registerMobileTV.setText(customerPhone);
		// The provider must exist before getShopcard queries it.
		mShopCardDBProvider = new ShopCardDBProvider(this);
		// No progress dialog is shown for this request; its reply handler removes the dialog only
		// when the reply is an error.
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);// 获取省份信息

		showProgress(null, getString(R.string.loading_data), null, null, true);
		// The progress dialog shown above stays up until removeDialog is called by this reply or
		// by one of the region requests it starts.
		sendRequest(this, TYPE_GETCUSTOMERLASTORDERADDRESS, 0);// 获取会员地址信息

		// The cart is read straight from the database here, so allPoints, productIds and quantitys
		// are ready before any click can send a code or an order.
		getShopcard();

		// The start point is fetched early so a -1577 rejection can be explained without another
		// request. State is still 0, so this reply leaves the progress dialog alone.
		sendRequest(this, TYPE_GETEXCHANGESTARTPOINT, 0);
	}

	/**
	 * Fallback when no last order address comes back: fills the form from the Member profile.
	 * officailCity is taken from the member only when it is still 0, and the region lookup runs
	 * only when an ID is known.
	 */
	private void fillData() {
		detailAddressET.setText(customer.getAddress());
		phoneNumET.setText(customer.getMobile());
		deliveryPersonET.setText(customer.getName());

		if (officailCity == 0) {
			officailCity = customer.getOfficailCity();
		}

		if (officailCity != 0) {
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
		}
	}

	/**
	 * Reads the customer's cart rows, using the same flag 1 that deleteMyShopCard deletes with,
	 * into ShopCard objects. It builds the total and the ID and quantity strings from them. Only
	 * allPoints is reset here; shopCards, productIds and quantitys are added to whatever they
	 * already hold.
	 */
	private void getShopcard() {
		Cursor shopCardCursor = null;
		try {
			shopCardCursor = mShopCardDBProvider.queryMyshopCart(customerId, 1);
			Log.d("cody", "shopcard size:" + shopCardCursor.getCount());
			allPoints = 0;
			// An empty cursor leaves allPoints at 0 and both ID strings empty.
			if (shopCardCursor.getCount() > 0) {
				shopCardCursor.moveToFirst();
				// Counts rows so the first item is appended without a leading comma.
				int i = 0;
				do {
					i++;
					ShopCard shopCard = new ShopCard();
					shopCard.set_id(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
					shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
					shopCard.setGiftName(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
					shopCard.setGiftPoint(shopCardCursor
							.getInt(shopCardCursor
									.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
					shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
					shopCard.setBuyNumber(shopCardCursor
							.getInt(shopCardCursor
									.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
					shopCards.add(shopCard);
					// Example: gift point 150 with buy number 2 adds 300 to the total.
					allPoints = (int) (allPoints + shopCard.getGiftPoint()
							* shopCard.getBuyNumber());

					if (i == 1) {
						this.productIds += shopCard.getGiftID();
						this.quantitys += shopCard.getBuyNumber();
					} else {
						this.productIds += ("," + shopCard.getGiftID());
						this.quantitys += ("," + shopCard.getBuyNumber());
					}

				} while (shopCardCursor.moveToNext());
			}
		} catch (Exception e) {
			// An exception leaves the cart partly read; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (shopCardCursor != null) {
				shopCardCursor.close();
			}
		}
	}

	private void initView() {

		((TextView) findViewById(R.id.txtTitle)).setText("订单收货地址确认");
		findViewById(R.id.navBack).setOnClickListener(this);

		addAddr_userName = (TextView) findViewById(R.id.addAddr_userName);
		// memberName and balancePoints must already be set; formatter comes from the base class.
		addAddr_userName.setText(memberName + ",");

		addAddr_userPoint = (TextView) findViewById(R.id.addAddr_userPoint);
		addAddr_userPoint
				.setText("积分余额" + formatter.format(balancePoints) + "分");

		registerMobileTV = (TextView) findViewById(R.id.registerMobile);
		checkCodeET = (EditText) findViewById(R.id.checkCodeET);
		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		remarkET = (EditText) findViewById(R.id.remark);

		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);

		commitExchangeBtn = (Button) findViewById(R.id.commitExchangeBtn);
		commitExchangeBtn.setOnClickListener(this);

		provinceSpiner = (Button) findViewById(R.id.provinceSpiner);
		provinceSpiner.setOnClickListener(this);

		citySpiner = (Button) findViewById(R.id.citySpiner);
		citySpiner.setOnClickListener(this);

		areaSpiner = (Button) findViewById(R.id.areaSpiner);
		areaSpiner.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getChecksumBtn:
			// The cart total is checked against the balance only before a code is sent.
			// commitOrder does not check it again; the server's -1573 reply covers that case.
			if (balancePoints < allPoints) {
				Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
			} else {
				if (canGetCheckCode) {
					sendVerifyCode();
				} else {
					Toast.makeText(this, "一分钟之内只能获取一次验证码!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.provinceSpiner:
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
		case R.id.commitExchangeBtn:
			commitOrder();
			break;
		default:
			break;
		}
	}

	private void sendVerifyCode() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_SENDVERIFYCODE, 0);
	}

	/**
	 * Each dialog is built once and then reused by showDialog. onPrepareDialog pushes fresh data
	 * into the dialogs each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CHOICE_PROVINCE_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择省份", provinceData,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes both provinceData and provinceList, which were
							// built from the same reply.
							provinceSpiner.setText(provinceData[position]);
							provinceOfficialCity = provinceList.get(position);
							// A new province makes the city and area invalid, so both selections
							// and both label arrays are cleared before the city list for the new
							// province is requested.
							citySpiner.setText("");
							areaSpiner.setText("");
							cityOfficialCity = null;
							areaOfficialCity = null;
							cityData = null;
							areaData = null;
							dismissDialog(CHOICE_PROVINCE_DIALOG);
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							// The CITY request reads provinceOfficialCity, so it must be set above
							// this call.
							sendRequest(OrderAddAddressActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);// 获取城市信息
						}
					});

			break;

		case CHOICE_CITY_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择城市", cityData,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							citySpiner.setText(cityData[position]);
							// Same pattern one level down: a new city clears the area and then
							// fetches that city's areas.
							cityOfficialCity = cityList.get(position);
							areaSpiner.setText("");
							areaOfficialCity = null;
							areaData = null;
							dismissDialog(CHOICE_CITY_DIALOG);
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							sendRequest(OrderAddAddressActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);// 获取区县信息
						}
					});

			break;

		case CHOICE_AREA_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择", areaData,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Area is the last level, so picking one sends no further request.
							areaSpiner.setText(areaData[position]);
							areaOfficialCity = areaList.get(position);
							dismissDialog(CHOICE_AREA_DIALOG);
						}
					});

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Each dialog keeps the array it was built with, so this passes in the current one every time
	 * the dialog is shown. After a change higher up, that array may be null.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case CHOICE_PROVINCE_DIALOG:
			((ChoiceItemDialog) dialog).setData(provinceData);
			break;
		case CHOICE_CITY_DIALOG:
			ChoiceItemDialog choiceCityItemDialog = (ChoiceItemDialog) dialog;
			choiceCityItemDialog.setData(cityData);
			break;
		case CHOICE_AREA_DIALOG:
			ChoiceItemDialog choiceAreaItemDialog = (ChoiceItemDialog) dialog;
			choiceAreaItemDialog.setData(areaData);
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast. A city is enough without an
	 * area, and the detail address needs at least 5 characters. The order is not sent from here:
	 * the VerifyCode reply sends it when the code is accepted.
	 */
	private void commitOrder() {
		detailAddress = detailAddressET.getText().toString();
		phoneNum = phoneNumET.getText().toString();
		deliveryPerson = deliveryPersonET.getText().toString();
		remark = remarkET.getText().toString();

		if (areaOfficialCity == null && cityOfficialCity == null) {
			Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detailAddress)
				|| detailAddress.length() < 5) {
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(deliveryPerson)) {
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		} else {
			// The code is trimmed and kept in checkCode because getRequestContent reads that field
			// when it builds the VerifyCode request.
			checkCode = checkCodeET.getText().toString().trim();
			if (TextUtils.isEmpty(checkCode)) {
				Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
			} else {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_VERIFYCODE, 0);
			}
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance. Types it returns non-null for are not built here.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc == null) {
			// This if is separate from the else-if chain below. For this type none of the chain's
			// branches match, so the rpc built here is the one returned.
			if (type == TYPE_GETCUSTOMERLASTORDERADDRESS) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				rpc.Method = ("GetCustomerLastOrderAddress");
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				_paramsMap.put("MemberID", customer.getID());
				rpc.Params = (_paramsMap);
			}

			if (type == TYPE_GETEXCHANGESTARTPOINT) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				rpc.Method = ("GetExchangeStartPoint");
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				rpc.Params = (_paramsMap);
			} else if (type == TYPE_SENDVERIFYCODE) {
				rpc = new RemoteProcessCall();
				// Code requests go to REMOTE_VCIFSERVICE; orders and addresses use REMOTE_URL;
				// region lists use REMOTE_OfficialCityURL.
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_VCIFSERVICE);
				rpc.Method = ("SendVerifyCodeWithParam");
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				_paramsMap.put("Classify", "2");
				_paramsMap.put("Mobile", customerPhone);
				// The cart total is sent as the message parameter of the SMS.
				_paramsMap.put("MessageParam", allPoints);
				rpc.Params = (_paramsMap);
			} else if (type == TYPE_VERIFYCODE) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_VCIFSERVICE);
				rpc.Method = ("VerifyCode");
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				_paramsMap.put("Mobile", customerPhone);
				// VerifyID is the value stored from the send-code reply. Without a successful send
				// it is still 0.
				_paramsMap.put("VerifyID", VerifyID);
				_paramsMap.put("Code", checkCode);
				rpc.Params = (_paramsMap);

			} else if (type == TYPE_COMMIT_DODER) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_URL);
				rpc.Method = "CustomerExchangeOrderApply";
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				_paramsMap.put("MemberID", customer.getID());
				// commitOrder makes sure at least one of area and city is set before this request
				// is built.
				if (areaOfficialCity != null) {
					_paramsMap.put("OfficialCity", areaOfficialCity.getID());
				} else {
					_paramsMap.put("OfficialCity", cityOfficialCity.getID());
				}
				_paramsMap.put("Consignee", deliveryPerson);
				_paramsMap.put("Address", detailAddress);
				_paramsMap.put("Mobile", phoneNum);
				_paramsMap.put("AcceptRemark", remark);
				_paramsMap.put("ProductIDs", productIds);
				_paramsMap.put("Quantitys", quantitys);

				rpc.Params = (_paramsMap);
			} else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_OfficialCityURL);
				rpc.Method = "GetSuperOfficialCityJson";
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				_paramsMap.put("OfficialCity", officailCity);
				rpc.Params = (_paramsMap);
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_OfficialCityURL);
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				// The province list is requested with the fixed parent ID 1.
				_paramsMap.put("CityID", 1);
				rpc.Params = (_paramsMap);
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_OfficialCityURL);
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				// Needs provinceOfficialCity set, which the province dialog or the
				// GetSuperOfficialCityJson reply does before this type is sent.
				_paramsMap.put("CityID", provinceOfficialCity.getID());
				rpc.Params = (_paramsMap);
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = (new APIWEBSERVICE().REMOTE_OfficialCityURL);
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> _paramsMap = new HashMap<String, Object>();
				_paramsMap.put("AuthKey", AuthKey);
				// Needs cityOfficialCity set, either by the city dialog or by the region lookup.
				_paramsMap.put("CityID", cityOfficialCity.getID());
				rpc.Params = (_paramsMap);
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object responseObject) {
		// The base class handles the reply first; this code runs only when it returns false. The
		// method returns true in every case.
		if (!super.parseResponse(type, responseObject)) {
			SoapObject response = (SoapObject) responseObject;

			if (type == TYPE_GETCUSTOMERLASTORDERADDRESS) {
				int resultCode = Integer.parseInt(response.getProperty(0)
						.toString());

				// A result of 0 means properties 1 to 4 hold the region ID, address, phone and
				// consignee. The region lookup then runs without fillData.
				if (resultCode == 0) {

					officailCity = Integer.parseInt(response.getProperty(1)
							.toString());
					detailAddressET.setText(response.getPropertyAsString(2));
					phoneNumET.setText(response.getPropertyAsString(3));
					deliveryPersonET.setText(response.getPropertyAsString(4));
					sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
				} else {
					removeDialog(DIALOG_PROGRESS);
					// Any other result falls back to the member profile; fillData shows its own
					// progress dialog when it starts the region lookup.
					fillData();
				}
			}

			if (type == TYPE_GETEXCHANGESTARTPOINT) {
				int resultCode = Integer.parseInt(response.getProperty(0)
						.toString());
				// Only a positive result is stored. State 1 means a commit was rejected with -1577
				// before the start point was known, so the message is shown now and the loading
				// dialog shown for it closes.
				if (resultCode > 0) {
					startPoints = resultCode;
					if (State == 1)
						showShortToast("兑换分值不够起兑标准(" + startPoints + ")");
				}
				if (State == 1)
					removeDialog(DIALOG_PROGRESS);
			}

			else if (type == TYPE_SENDVERIFYCODE) {
				removeDialog(DIALOG_PROGRESS);
				int resultCode = Integer.parseInt(response.getProperty(0)
						.toString());

				// A positive result is the VerifyID for the sent code; negative results are error
				// codes.
				if (resultCode > 0) {
					VerifyID = resultCode;
					canGetCheckCode = false;
					Timer timer = new Timer();
					// The TimerTask runs on the timer's own thread after 60 * 1000 ms and only
					// sets the flag back to true.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canGetCheckCode = true;
						}
					}, 60 * 1000);

					showLongToast("已发送校验码，请查收短信，若收不到验证码，请拨打400-000-0000!");

				} else {
					// Negative codes without a case here show nothing.
					switch (resultCode) {
					case -100:
						showError("错误", "用户SESSION非法，需重新登录");
						break;

					case -1100:
						showError("错误", "短信发送失败");
						break;
					case -1101:
						showError("错误", "无验证码模板");
						break;
					case -1102:
						showError("错误", "短信模板内容为空");
						break;
					default:
						break;
					}
				}

			} else if (type == TYPE_VERIFYCODE) {
				removeDialog(DIALOG_PROGRESS);
				int resultCode = Integer.parseInt(response.getProperty(
						"VerifyCodeResult").toString());

				// 0 means the code was accepted. The order is then submitted under a new progress
				// dialog. Other codes without a branch show nothing.
				if (resultCode == 0) {
					showProgress(null, getString(R.string.loading_data), null,
							null, true);
					sendRequest(this, TYPE_COMMIT_DODER, 0);// 提交订单

				} else if (resultCode == -1115) {
					showError("错误", "验证码错误");
				} else if (resultCode == -100) {
					showError("错误", "用户SESSION非法，需重新登录");
				}
			}

			else if (type == TYPE_COMMIT_DODER) {
				removeDialog(DIALOG_PROGRESS);
				String soapResult = response.getProperty(
						"CustomerExchangeOrderApplyResult").toString();
				int resultCode = Integer.parseInt(soapResult);
				// Known negative codes show a message. The default branch treats any positive code
				// as success and ignores anything else.
				switch (resultCode) {
				case -1572:
					Toast.makeText(this, "无礼品订单明细!", Toast.LENGTH_SHORT)
							.show();
					break;
				case -1573:
					Toast.makeText(this, "积分余额不够兑换礼品!", Toast.LENGTH_SHORT)
							.show();
					break;
				case -1574:
					Toast.makeText(this, "礼品库存不够兑换!", Toast.LENGTH_SHORT)
							.show();
					break;
				case -1575:
					Toast.makeText(this, "未获取到兑换成功订单信息!",
							Toast.LENGTH_SHORT).show();
					break;
				case -1576:
					Toast.makeText(this, "积分单受理失败!", Toast.LENGTH_SHORT).show();
					break;
				case -1577:
					// If the start point is not known, it is asked for again and State is set so
					// the GetExchangeStartPoint response shows the message.
					if (startPoints < 0) {
						showProgress(null, getString(R.string.loading_data),
								null, null, true);
						State = 1;
						sendRequest(this, TYPE_GETEXCHANGESTARTPOINT, 0);
					} else
						showShortToast("兑换分值不够起兑标准(" + startPoints + ")");
					break;
				case -1578:
					showShortToast("会员积分账户被冻结");
					break;
				case -1751:
					Toast.makeText(this, "礼品订单明细解析出错!", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					if (resultCode > 0) {
						// On success the local cart and the global cart count are cleared.
						deleteMyShopCard();
						MCApplication.shopcartNum = 0;
						Toast.makeText(this, "订单提交成功!", Toast.LENGTH_SHORT)
								.show();
						Intent intent = getIntent();
						// The new balance goes back as a string, for example 1000.0 - 300 gives
						// "700.0".
						intent.putExtra(
								"balancePoints",
								"" + (balancePoints - allPoints));
						intent.setClass(this, MB_MemberTabActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of
						// the member tab screen; "TAB" chooses tab2.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TAB", "tab2");
						startActivity(intent);
						finish();

					}

				}
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
				// String.valueOf turns a null property into the text "null", which the second
				// check catches.
				String proStr = String.valueOf(response
						.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(proStr)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");
				} else if ("null".equalsIgnoreCase(proStr)) {
					removeDialog(DIALOG_PROGRESS);
					Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				} else {
					Gson g = new Gson();
					Type listType = new TypeToken<ArrayList<OfficialCity>>() {
					}.getType();
					// The reply is decrypted, then parsed. A null list shows a toast and starts a
					// retry, limited by trycount.
					provinceList = g.fromJson(aes.decrypt(proStr), listType);

					if (provinceList != null)
						provinceData = Util.transOfficeCity(provinceList);
					else{
						showShortToast("省份信息获取错误");
						if(trycount<4)
							sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);// 重新获取省份信息
						trycount++;
					}
				}

			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
				// Removing the dialog here also ends the progress chain started in onCreate or
				// fillData.
				removeDialog(DIALOG_PROGRESS);
				String cityStr = String.valueOf(response
						.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(cityStr)) {
					showError("错误", "非法，请重新登录");
				} else if ("null".equalsIgnoreCase(cityStr)) {
					Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				} else {
					Gson g = new Gson();
					Type listType = new TypeToken<ArrayList<OfficialCity>>() {
					}.getType();
					cityList = g.fromJson(aes.decrypt(cityStr), listType);
					if (cityList != null)
						cityData = Util.transOfficeCity(cityList);
					else
						showShortToast("城市信息获取错误");
					// cityOfficialCity is non-null only when the lookup restored it, since a
					// province pick clears it. In that case the areas are fetched too, so every
					// dialog has data.
					if (cityOfficialCity != null)
						sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);// 获取区县信息
				}

			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
				removeDialog(DIALOG_PROGRESS);
				String areaStr = String.valueOf(response
						.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(areaStr)) {
					showError("错误", "非法，请重新登录");
				} else if ("null".equalsIgnoreCase(areaStr)) {
					Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
				} else {
					Gson g = new Gson();
					Type listType = new TypeToken<ArrayList<OfficialCity>>() {
					}.getType();
					// Areas are the last level, so this branch starts no further request.
					areaList = g.fromJson(aes.decrypt(areaStr), listType);
					if (areaList != null)
						areaData = Util.transOfficeCity(areaList);
					else
						showShortToast("城市信息获取错误");
				}

			} else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
				String soapResult = response
						.getProperty("GetSuperOfficialCityJsonResult")
						.toString();
				// A result of 0 or less ends the lookup. 1 gives only Prov, 2 gives Prov and City,
				// and 3 or 4 give Prov, City and Area.
				int resultCode = Integer.parseInt(soapResult);

				if (resultCode <= 0) {
					removeDialog(DIALOG_PROGRESS);
				} else {
					switch (resultCode) {
					case 1:
						Gson g1 = new Gson();
						Type type1 = new TypeToken<OfficialCity>() {
						}.getType();
						String provinceStr = response.getProperty("Prov").toString();
						provinceOfficialCity = g1.fromJson(aes.decrypt(provinceStr),
								type1);
						provinceSpiner.setText(provinceOfficialCity.getName());
						break;
					case 2:
						Gson g = new Gson();
						Type type3 = new TypeToken<OfficialCity>() {
						}.getType();
						String provinceJson = aes.decrypt(response.getProperty("Prov").toString());
						String cityJson = aes.decrypt(response.getProperty("City").toString());
						provinceOfficialCity = g.fromJson(provinceJson,
								type3);
						cityOfficialCity = g
								.fromJson(cityJson, type3);
						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						break;
					case 3:
					case 4:
						Gson g2 = new Gson();
						Type type2 = new TypeToken<OfficialCity>() {
						}.getType();
						String fullProvinceJson = aes.decrypt(response.getProperty("Prov").toString());
						String fullCityJson = aes.decrypt(response.getProperty("City").toString());
						String areaJson = aes.decrypt(response.getProperty("Area").toString());
						provinceOfficialCity = g2.fromJson(fullProvinceJson,
								type2);
						cityOfficialCity = g2
								.fromJson(fullCityJson, type2);
						areaOfficialCity = g2
								.fromJson(areaJson, type2);
						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						areaSpiner.setText(areaOfficialCity.getName());
						break;
					default:
						break;
					}
					// After the restore, the city list for the province is fetched. That reply in
					// turn fetches areas when a city was restored.
					if (provinceOfficialCity != null)
						sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				}

			}
		}

		return true;
	}

	/**
	 * Deletes with the same customer ID and flag 1 that getShopcard read with, so the rows just
	 * ordered are removed.
	 */
	private void deleteMyShopCard() {
		mShopCardDBProvider.deleteGiftByMemberId(customerId, 1);
	}

}

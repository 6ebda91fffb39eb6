/*
 * Shows the device's current coordinates and the matching address, and uploads the coordinates as
 * the client's store position. Each resume registers a callback through MyLocationManager.init
 * that stores the fix in clocation and displays it. While no address is shown, the callback also
 * asks a city service for the address. Submitting sends the last fix with the client ID; pause and
 * destroy release the location manager.
 */
package emp.promotorapp.framework.UI;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import emp.promotorapp.framework.MyLocationManager;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 设定门店坐标位置
 */
public class CM_SetLocationActivity extends BaseHttpActivity {

	/**
	 * Instance created in getgps after the callback is registered; it is the one that onPause and
	 * onDestroy release.
	 */
	private MyLocationManager mLocation;
	/**
	 * The last fix of this screen; a new screen waits for its own.
	 */
	private Location clocation;

	/**
	 * Request type codes; TYPE_GETGPSADDRESS goes to REMOTE_OfficialCityURL and TYPE_SETCLIENTGPS
	 * to REMOTE_URL.
	 */
	private static final int TYPE_SETCLIENTGPS = 0;
	private static final int TYPE_GETGPSADDRESS = 1;

	private TextView tv_latitude;
	private TextView tv_longitude;
	private TextView tv_address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cm_setlocation);
		
		// Only warns; the screen still opens and waits for a fix with GPS off.
		if (!Tools.isGPSOPen(this)) {
			showLongToast("请确保GPS已开启，以便获取准确坐标");
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates run while the screen shows: they stop on pause and start again here.
		getgps();
	}

	private void initView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("门店定位");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		tv_latitude = (TextView) findViewById(R.id.tv_latitude);
		tv_longitude = (TextView) findViewById(R.id.tv_longitude);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}

	/**
	 * 获取位置坐标
	 */
	private void getgps() {
		MyLocationManager.init(getApplicationContext(), new MyLocationManager.LocationCallBack() {
			@Override
			public void onCurrentLocation(Location location) {
				clocation = location;
				tv_latitude.setText(String.valueOf(location.getLatitude()));
				tv_longitude.setText(String.valueOf(location.getLongitude()));
				
				// Asks only while the address field is empty; fixes that arrive before the first
				// reply can each send another request.
				if(TextUtils.isEmpty(tv_address.getText())) {
					sendRequest(CM_SetLocationActivity.this, TYPE_GETGPSADDRESS, 0);
				}
			}
		});
		mLocation = new MyLocationManager();
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.btn_submit:
			// Blocks submit until the first callback has set clocation, since getRequestContent
			// reads it for TYPE_SETCLIENTGPS.
			if (clocation == null) {
				showShortToast("还未获取到经纬度");
				return;
			}
			
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(CM_SetLocationActivity.this, TYPE_SETCLIENTGPS, 0);
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		remoteProcessCall = new RemoteProcessCall();

		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_SETCLIENTGPS:
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			remoteProcessCall.Method = "SetClientGPS";

			params.put("AuthKey", AuthKey);
			params.put("ClientID", user.getClientID());
			params.put("Latitude", String.valueOf(clocation.getLatitude()));
			params.put("Longitude", String.valueOf(clocation.getLongitude()));
			break;
		case TYPE_GETGPSADDRESS:
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_OfficialCityURL;
			remoteProcessCall.Method = "GetAddressByGPS";
			// This type is sent only from the location callback after clocation is set, so a fix
			// is present here.
			params.put("Latitude", String.valueOf(clocation.getLatitude()));
			params.put("Longitude", String.valueOf(clocation.getLongitude()));
			break;
		}
		remoteProcessCall.Params = params;
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);

		if (super.parseResponse(type, response)) {
			return true;
		}

		SoapObject soapObject = (SoapObject) response;
		switch (type) {
		case TYPE_SETCLIENTGPS:
			// The first property is an integer code: 0 counts as success and any other value shows
			// the network failure text.
			int resut = Integer.parseInt(soapObject.getPropertyAsString(0));
			if (resut == 0) {
				showShortToast("上传成功");
			} else {
				showShortToast("上传失败，请检查网络");
			}
			break;
		case TYPE_GETGPSADDRESS:
			// Once this text is set, the location callback sends no further address requests.
			tv_address.setText(soapObject.getPropertyAsString(0));
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Released on pause, to start again on resume, and on destroy. Each call is guarded only
		// against a null manager.
		if(mLocation != null) {
			mLocation.destoryLocationManager();
		}
		
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mLocation != null) {
			mLocation.destoryLocationManager();
		}
		
		System.gc();
	}
}

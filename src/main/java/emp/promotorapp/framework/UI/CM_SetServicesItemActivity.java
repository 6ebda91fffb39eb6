/*
 * Shows the client's service items as a checkable list and sends the edited list back to the
 * server. onCreate requests the client info at once, and the decrypted CMClient supplies itemlist.
 * BindList turns itemlist into rows whose check boxes write "3" or "8" straight into the matching
 * item. The set button then serializes that same itemlist and sends it, so itemlist is the state
 * shared by loading, editing and saving.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.CMClient;
import emp.promotorapp.framework.entity.DicDataItem;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_SetServicesItemActivity extends BaseHttpActivity {

	/**
	 * Request type codes passed to sendRequest and matched again in getRequestContent and
	 * parseResponse.
	 */
	private final int TYPE_GETCLIENTINFO = 0;
	private final int TYPE_SETRETAILERSERVICEITEM = 1;

	private ListView lv_serviceitem;
	private LinearLayout rightFunLL;
	private Button funBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_setserviceitem);
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETCLIENTINFO, 0);

	}

	private void initView() {

		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("服务项目");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);

		lv_serviceitem = (ListView) findViewById(R.id.lv_serviceitem);

		findViewById(R.id.bt_set).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.bt_set:// 设置
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_SETRETAILERSERVICEITEM, 0);
			break;
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {

		// A request built by the base class takes precedence, so only types it does not build
		// reach the switch below.
		RemoteProcessCall request = super.getRequestContent(type);

		if (request != null) {
			return request;
		}

		request = new RemoteProcessCall();

		Map<String, Object> properties = new HashMap<String, Object>();

		switch (type) {
		// 获取客户信息
		case TYPE_GETCLIENTINFO:
			request.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			request.Method = "GetClientInfoJson";
			properties.put("AuthKey", AuthKey);
			properties.put("ClientID", user.getClientID());
			break;

		// 设置服务项目
		case TYPE_SETRETAILERSERVICEITEM:
			request.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			request.Method = "SetRetailerServiceItemJson";
			properties.put("AuthKey", AuthKey);
			properties.put("ClientID", user.getClientID());

			Gson gson = new Gson();
			// The whole list is sent as AES-encrypted JSON, carrying each item's current "3" or
			// "8" value as set by the check boxes.
			String JsonServiceItems = new AESProvider().encrypt(gson
					.toJson(itemlist));
			properties.put("JsonServiceItems", JsonServiceItems);
			break;

		}

		request.Params = properties;

		return request;

	}

	/**
	 * Null until the client info response arrives; the list rows modify its elements in place and
	 * the save request serializes it.
	 */
	List<DicDataItem> itemlist;

	@Override
	public boolean parseResponse(int type, Object response) {

		removeDialog(DIALOG_PROGRESS);

		// Save responses are handled here even when the base class reports them as handled; other
		// types are handled only when it does not.
		if (!super.parseResponse(type, response) || (type == TYPE_SETRETAILERSERVICEITEM)) {
			// A null response is treated as a network failure, and the retry resends the same
			// request type.
			if (response == null) {
				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.question)
				.setTitle("因网络原因，操作失败。是否重试？")
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgress(null, getString(R.string.loading_data), null, null, true);
								sendRequest(CM_SetServicesItemActivity.this, type ,0);
							}
						}).setNegativeButton("取消", null).show();
				
			} else {

				SoapObject result = (SoapObject) response;

				switch (type) {
				//获取客户信息
				case TYPE_GETCLIENTINFO:					
					Gson gson = new Gson();
					java.lang.reflect.Type itemtType = new TypeToken<CMClient>() {
					}.getType();
					String Aesvalue = new AESProvider().decrypt(result
							.getProperty(0).toString());
					CMClient cm = gson.fromJson(Aesvalue, itemtType);
					itemlist = cm.getServiceItems();
					BindList();
					break;

				case TYPE_SETRETAILERSERVICEITEM:					
					// The reply is a numeric code: 0 and the two rejections -1 and -2 each show a
					// toast, and any other code shows nothing.
					int re = Integer.parseInt(result.getPropertyAsString(0));
					switch (re) {
					case 0:
						showShortToast("设置成功");
						break;
					case -1:
						showShortToast("至少要开通一个配送方式");
						break;
					case -2:
						showShortToast("至少要开通一个结算方式");
						break;
					default:
						break;
					}
					break;
				}

			}
		}

		return true;

	}

	/**
	 * Each row carries only the name, so the check state is read from itemlist every time getView
	 * runs.
	 */
	private void BindList() {
		

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (DicDataItem m : itemlist) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("Name", m.getName());

			data.add(temp);

		}

		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.cm_serveiceitem, new String[] { "Name" },

				new int[] { R.id.tv_item }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				CheckBox check = (CheckBox) view.findViewById(R.id.cbx_check);				
				// The listener is replaced before the checked state is set, so a reused view's old
				// listener cannot write this state onto another position; setChecked then fires
				// this listener, which writes the same value back.
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							itemlist.get(position).setValue("3");
						} else {
							itemlist.get(position).setValue("8");
						}
					}
				});
				// Only "8" and "3" set the box; with any other value the box keeps the state the
				// reused view already had.
				if (itemlist.get(position).getValue().equals("8")) {
					check.setChecked(false);
				}
				if (itemlist.get(position).getValue().equals("3")) {
					check.setChecked(true);
				}

				return view;
			}

		};

		lv_serviceitem.setAdapter(adapter);

	}

}

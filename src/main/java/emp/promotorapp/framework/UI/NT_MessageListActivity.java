/*
 * Shows the signed-in user's messages and routes a tapped message to a related screen. The message
 * list is requested through sendRequest with the GetMyMessageListJson method, and the first
 * property of the SOAP reply is AES-decrypted into JSON that Gson turns into Message objects for
 * BindList. Tapping an unread message stores its id in MsgID before calling sendRequest, so
 * getRequestContent can add it to the SetMessageRead call. A reply of 0 lowers the shared
 * MCNotification.MessageCount. KeyType 10, 20 or 30 opens the notice, order or member screen, with
 * KeyValue passed as the key.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.MCNotification;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Message;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_MessageListActivity extends BaseHttpActivity {
	private Button funBtn;
	private ListView listmessage;
	private final static int TYPE_GETMYMESSAGELISTJSON = 0;
	private final static int TYPE_SETMESSAGEREAD = 1;
	/**
	 * Stays null until the list reply parses to a non-null list; the adapter and the click handler
	 * both index into it by list position.
	 */
	List<Message> messagelist;
	/**
	 * Id of the message being marked read. It is written in the item click handler just before
	 * sendRequest, and getRequestContent reads it back.
	 */
	private int MsgID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		initView();
		showProgress(null, getString(R.string.loading_data),
				null, null, true);
		sendRequest(this, TYPE_GETMYMESSAGELISTJSON, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Back to login when the key is missing or the app was idle for more than 15 minutes
		long lastactivetime = util.getLongValue("LastActiveTime");
		// Minutes come from integer division, so a 15 min 59 s gap gives 15 and passes, while
		// 960000 ms gives 16 and forces login. A stored time of 0 or less skips the idle check.
		if(TextUtils.isEmpty(MCApplication.getInstance().CryptAESKey) || (lastactivetime>0 && ((System.currentTimeMillis()-lastactivetime)/1000/60)>15)){
			// Clears the RSA keys held on the application object before the login screen opens.
			MCApplication.getInstance().rsakeys = null;
			openActivity(LoginBaseActivity.class);
		}
	}

	private void initView() {
		TextView txtT = (TextView) findViewById(R.id.txtTitle);
		txtT.setText("我的消息");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		listmessage = (ListView) findViewById(R.id.listmessage);

		listmessage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only unread ("N") messages send SetMessageRead. The icon and the local
						// flag change at once, without waiting for the server's result.
						if (messagelist.get(position).getIsRead()
								.equals("N")) {
							// Must be set before sendRequest, because the request parameters are
							// built from this field.
							MsgID = messagelist.get(position)
									.getMsgID();
							sendRequest(NT_MessageListActivity.this,
									TYPE_SETMESSAGEREAD, 0);
							messagelist.get(position).setIsRead("Y");
							((ImageView) view.findViewById(R.id.iv_message))
									.setImageResource(R.drawable.weidu1);// 改图标
						}

						// A KeyType that is not a number, or a KeyValue that is not a number for
						// types 10 and 20, throws inside this try, and the screen stays where it
						// is.
						try {
							if (!TextUtils.isEmpty(messagelist
									.get(position).getKeyType())) {
								Bundle bundle = new Bundle();
								switch (Integer.parseInt(messagelist.get(
										position).getKeyType())) {
								case 10:// 通知
									bundle.putSerializable("NoticeID", Integer
											.parseInt(messagelist.get(
													position)
													.getKeyValue()));
									openActivity(
											NT_NoticeDetailBaseHttpActivity.class,
											bundle);
									break;
								case 20:// 订单
									bundle.putSerializable("OrderID", Integer
											.parseInt(messagelist.get(
													position)
													.getKeyValue()));
									openActivity(
											OrderDetailActivity.class,
											bundle);
									break;
								case 30:// 会员
									// For members the KeyValue is passed unparsed as a string
									// under the key "MebmerPhone".
									bundle.putString("MebmerPhone",
											messagelist.get(position).getKeyValue());
									openActivity(
											MB_MemberTabActivity.class,
											bundle);
									break;
								}
							}
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * Turns messagelist into one map per row holding SendTime and the Content HTML rendered by
	 * Html.fromHtml. SimpleAdapter binds these to the two text views, and getView then adds
	 * per-row state from the Message at the same position.
	 */
	private void BindList() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = null;
		for (Message m : messagelist) {
			item = new HashMap<String, Object>();
			item.put("SendTime", m.getSendTime());
			item.put("Content", Html.fromHtml(m.getContent()));
			data.add(item);
		}

		SimpleAdapter ba = new SimpleAdapter(this, data, R.layout.messageitem,
				new String[] { "SendTime", "Content" }, new int[] {
						R.id.txt_InsertTime, R.id.txt_message }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				// Each state is set in both directions because SimpleAdapter reuses row views, and
				// a reused row would otherwise keep the icon or visibility of the row it last
				// showed.
				if (messagelist.get(position).getIsRead().equals("N")) {
					((ImageView) view.findViewById(R.id.iv_message))
							.setImageResource(R.drawable.yidu);
				}
				if (messagelist.get(position).getIsRead().equals("Y")) {
					((ImageView) view.findViewById(R.id.iv_message))
							.setImageResource(R.drawable.weidu1);
				}
				// The detail area shows only when the message carries a KeyValue.
				if (!TextUtils.isEmpty(messagelist.get(position).getKeyValue())) {
					view.findViewById(R.id.ll_detail).setVisibility(
							View.VISIBLE);
				}
				if (TextUtils.isEmpty(messagelist.get(position).getKeyValue())) {
					view.findViewById(R.id.ll_detail).setVisibility(View.GONE);
				}
				// The info area is hidden first and shown again only for KeyType 10, 20 or 30,
				// which are the types the click handler can open.
				view.findViewById(R.id.ll_info).setVisibility(View.GONE);
				try {
					if (!TextUtils.isEmpty(messagelist.get(position)
							.getKeyType())) {
						switch (Integer.parseInt(messagelist.get(position)
								.getKeyType())) {
						case 10:// 通知
						case 20:// 订单
						case 30:// 会员
							view.findViewById(R.id.ll_info).setVisibility(
									View.VISIBLE);
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
				}
				int[] colors = { 0xFFFFFFFF, 0xFFDBEEF4 };
				// Rows alternate colours by position: row 0 is white, row 3 gives 3 % 2 = 1 and
				// takes the second colour.
				view.setBackgroundColor(colors[position % 2]);
				return view;
			}
		};

		listmessage.setAdapter(ba);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	// ////////////////////////////////数据请求处理//////////////////////////////////////
	@Override
	public RemoteProcessCall getRequestContent(int type) {

		// A request built by the base class wins. Only when it returns null does this screen build
		// its own call.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null)
			return rpc;

		rpc = new RemoteProcessCall();
		rpc.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;

		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_GETMYMESSAGELISTJSON:
			rpc.Method = "GetMyMessageListJson";
			params.put("AuthKey", AuthKey);
			break;
		case TYPE_SETMESSAGEREAD:
			rpc.Method = "SetMessageRead";
			params.put("AuthKey", AuthKey);
			params.put("MsgID", MsgID);
			break;
		default:
			break;
		}
		rpc.Params = params;
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The progress dialog is dismissed before anything else, so it closes even when the base
		// class consumes the reply.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response)) {
			return true;
		}
		SoapObject soap = (SoapObject) response;
		switch (type) {
		case TYPE_GETMYMESSAGELISTJSON:

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Message>>() {
			}.getType();
			String Aesvalue = soap.getProperty(0).toString();
			Aesvalue = new AESProvider().decrypt(Aesvalue);
			messagelist = gson.fromJson(Aesvalue, listType);
			// If the JSON parses to null, the previous list and adapter stay as they are.
			if (messagelist != null) {
				BindList();
			}

			break;
		case TYPE_SETMESSAGEREAD:
			int result = Integer.parseInt(soap.getPropertyAsString(0));
			if (result == 0) {
				// The shared unread count drops only when the server answers 0. The row icon and
				// the IsRead flag were already changed on tap, whatever the answer.
				MCNotification.MessageCount--;
			}
			break;
		}
		return true;
	}
}

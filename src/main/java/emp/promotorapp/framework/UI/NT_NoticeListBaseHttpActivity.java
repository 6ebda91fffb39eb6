/*
 * Lists the user's notices and opens the detail screen for a tapped one. GetMyNoticeListJson is
 * sent on create. Its first SOAP property is AES-decrypted and parsed by Gson into Notice objects,
 * and the unread ones are counted into MCApplication.noticeCount before BindList fills the
 * ListView. A tap passes the whole Notice as the "notice" extra, so the detail screen renders it
 * without another request.
 */
package emp.promotorapp.framework.UI;

import android.graphics.Color;
import android.os.Bundle;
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

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Notice;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeListBaseHttpActivity extends BaseHttpActivity {
	private Button funBtn;
	private LinearLayout rightFunLL;
	private ListView listnotice;
	/**
	 * Stays null until a list reply parses. The adapter and the click handler index into it by
	 * position.
	 */
	List<Notice> noticelist;
	private final static int TYPE_GETMYNOTICELIST = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nt_noticelist);
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETMYNOTICELIST, 0);

	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		TextView txtT = (TextView) findViewById(R.id.txtTitle);
		txtT.setText("公告列表");

		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		listnotice = (ListView) findViewById(R.id.lv_notice);

		listnotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// putSerializable requires Notice to be Serializable. The detail screen reads this
				// object back under the same key.
				bundle.putSerializable("notice", noticelist.get(position));
				openActivity(NT_NoticeDetailBaseHttpActivity.class,
						bundle);
			}
		});
	}

	private void BindList() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = null;

		for (Notice m : noticelist) {
			item = new HashMap<String, Object>();
			item.put("Topic", m.getTopic());
			// HasRead is shown as a yes or no label rather than a boolean.
			item.put("HasRead", m.getHasRead() ? "是" : "否");
			data.add(item);
		}

		SimpleAdapter ba = new SimpleAdapter(this, data, R.layout.noticeitem,
				new String[] { "Topic", "HasRead" }, new int[] { R.id.txt_Topic,
						R.id.txt_HasRead }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				// Unread rows are blue and read rows black. Both colours are set explicitly
				// because SimpleAdapter reuses row views.
				if (!noticelist.get(position).getHasRead()) {
					((TextView) view.findViewById(R.id.txt_Topic))
							.setTextColor(Color.BLUE);
					((TextView) view.findViewById(R.id.txt_HasRead))
							.setTextColor(Color.BLUE);
				}
				if (noticelist.get(position).getHasRead()) {
					((TextView) view.findViewById(R.id.txt_Topic))
							.setTextColor(Color.BLACK);
					((TextView) view.findViewById(R.id.txt_HasRead))
							.setTextColor(Color.BLACK);
				}
				int[] colors = { 0xFFFFFFFF, 0xFFDBEEF4 };
				view.setBackgroundColor(colors[position % 2]);
				return view;
			}
		};

		listnotice.setAdapter(ba);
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
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null)
			return rpc;

		// Only TYPE_GETMYNOTICELIST builds a call. For any other type the base returned null, so
		// null is returned.
		switch (type) {
		case TYPE_GETMYNOTICELIST:
			rpc = new RemoteProcessCall();
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;

			rpc.Method = "GetMyNoticeListJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			rpc.Params = params;
			break;
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response)) {
			return true;
		}
		// A failure in the cast, decryption, parsing or binding is caught here and shown as a
		// generic error dialog.
		try {
			SoapObject soap = (SoapObject) response;
			switch (type) {
			case TYPE_GETMYNOTICELIST:

				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Notice>>() {
				}.getType();
				String Aesvalue = soap.getProperty(0).toString();
				Aesvalue = new AESProvider().decrypt(Aesvalue);
				noticelist = gson.fromJson(Aesvalue, listType);
				if (noticelist != null) {
					int count = 0;
					for (Notice m : noticelist) {
						if (!m.getHasRead())
							count++;
					}
					// The unread count replaces the shared value rather than adding to it; notices
					// read false, true, false give 2. The detail screen later lowers it by one for
					// each notice it marks read.
					MCApplication.getInstance().noticeCount = count;
					BindList();
				}
				break;
			}
		} catch (Exception ex) {
			showError("错误", "信息获取失败");
		}
		return true;
	}
}

/*
 * Lists the client's product-publish records from the web service and opens the detail screen to
 * view, edit or create one. onCreate loads the user, then requests the list; parseResponse
 * decrypts the JSON reply into publishlist, and BindList turns each record into a labelled row.
 * Tapping a row passes that record to the detail screen for a result, and a returned State above 0
 * triggers a reload.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import emp.promotorapp.framework.entity.ProductPublish;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 辅销产品上架
 *
 */
public class CM_ProductPublishListActivity extends BaseHttpActivity {
	// 重传类型
	private final int TYPE_GETPRODUCTPUBLISHLIST = 1;
	private ListView lv_publishlist;
	UserInfo user;
	private ArrayList<ProductPublish> publishlist = new ArrayList<ProductPublish>();
	// 按钮容器
	private LinearLayout rightFunLL;
	private Button funBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_productpublishlist);
		initView();
		// The user must be loaded before the request below, because getRequestContent reads its
		// client ID.
		user = (UserInfo) util.GetObjectValue("UserInfo");
		// 获取产品上架列表
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETPRODUCTPUBLISHLIST, 0);

	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtTitle)).setText("产品上架列表");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("新增");
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		lv_publishlist = (ListView) findViewById(R.id.lv_publishlist);
		lv_publishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This screen's own intent is reused with the record added; the position indexes
				// publishlist directly because BindList builds rows in the same order.
				Intent intent = getIntent();
				intent.putExtra("ProductPublish", publishlist.get(position));
				intent.setClass(CM_ProductPublishListActivity.this, CM_ProductPublishDetailActivity.class);
				// Request code 4; onActivityResult does not check it.
				startActivityForResult(intent, 4);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			// A missing State defaults to 0; only the detail screen's successful update returns 1
			// and causes a reload.
			int State = bundle.getInt("State", 0);
			if (State > 0) {
				// 进行刷新了
				showProgress(null, getString(R.string.loading_data), null, null,
						true);
				sendRequest(this, TYPE_GETPRODUCTPUBLISHLIST, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.funBtn:
			// Opened without a ProductPublish extra, so the detail screen starts a new record.
			openActivity(CM_ProductPublishDetailActivity.class);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		// A call is built only when the base class returns null; any other type returns that null.
		if (remoteProcessCall == null) {
			switch (type) {
			// 获取产品上架列表
			case TYPE_GETPRODUCTPUBLISHLIST:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetProductPublishListJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("ClientID", user.getClientID());
				remoteProcessCall.Params = params;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type,response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GETPRODUCTPUBLISHLIST:
				Gson gson = new Gson();
				Type typeToken = new TypeToken<ArrayList<ProductPublish>>() {
				}.getType();
				String Aesvalue = new AESProvider().decrypt(soapObject
						.getProperty(0).toString());
				// The list is replaced wholesale, so later row taps index the newly loaded
				// records.
				publishlist = gson.fromJson(Aesvalue, typeToken);
				BindList();
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 绑定Map集合
	 */
	private void BindList() {
		// Each record becomes a map whose keys line up, in order, with the view IDs given to the
		// SimpleAdapter; a label is put in front of each value.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (ProductPublish item : publishlist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Topic", "标题:" + item.getTopic());
			map.put("BeginTime", "开始日期:" + item.getBeginTime());
			map.put("EndTime", "截止日期:" + item.getEndTime());
			map.put("TypeName", "目录类型:" + item.getTypeName());
			map.put("StateName", "上架状态:" + item.getStateName());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.cm_publishitem, new String[] { "Topic", "BeginTime",
						"EndTime", "TypeName", "StateName" }, new int[] {
						R.id.tv_Topic, R.id.tv_BeginTime, R.id.tv_EndTime,
						R.id.tv_TypeName, R.id.tv_StateName });
		lv_publishlist.setAdapter(adapter);
	}
}

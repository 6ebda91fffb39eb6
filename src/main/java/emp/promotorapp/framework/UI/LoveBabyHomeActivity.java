/*
 * Fetches a list of notices for catalog 201 from the remote notice service, shows it in a list,
 * and opens a notice detail screen when a row is tapped. onCreate builds the views, shows a
 * progress dialog and sends request id 0; getRequestContent builds the SOAP call for that id, and
 * parseResponse handles its reply. The reply's first property is AES-decrypted, parsed from JSON
 * into the noticelist field, and bound to the ListView through LoveBabyAdapter. The row click
 * handler reads noticelist, so taps only work once a reply has filled it.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.LoveBabyAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Notice;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LoveBabyHomeActivity extends BaseHttpActivity {
	private static final int TYPE_GETNOTICELISTBYCATALOGJSON = 0;
	private Button funBtn;
	private ListView listnotice;
	ArrayList<Notice> noticelist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lovebabyhome);
		
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETNOTICELISTBYCATALOGJSON, 0);
	}
	
	private void initView(){
		((TextView) findViewById(R.id.txtTitle)).setText("爱婴家园");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);	
		findViewById(R.id.navBack).setOnClickListener(this);
		listnotice=(ListView)findViewById(R.id.lv_notice);
		listnotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// The tapped position indexes noticelist directly, which holds because the adapter
				// is built from that same list.
				bundle.putSerializable("notice",noticelist.get(position));
				bundle.putString("title","爱婴家园");
				openActivity(NT_NoticeDetailBaseHttpActivity.class, bundle);
			}
		});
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

	@Override
	public RemoteProcessCall getRequestContent(int requestId) {
		// The base class gets the first chance to build the call; a non-null result means it owns
		// this request id.
		RemoteProcessCall remoteCall = super.getRequestContent(requestId);
		if (remoteCall != null)
			return remoteCall;

		switch (requestId) {
		case TYPE_GETNOTICELISTBYCATALOGJSON: {
			remoteCall = new RemoteProcessCall();
			remoteCall.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;
			remoteCall.Method = "GetNoticeListByCatalogJson";//要处理的方法名称
			Map<String, Object> paramap = new HashMap<String, Object>();//传递给服务器的参数
			paramap.put("AuthKey", AuthKey);
			// The catalog number is fixed, so every request asks for the same catalog.
			paramap.put("Catalog", 201);
			remoteCall.Params = paramap;
			break;
		}
		}
		return remoteCall;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int requestId, Object response) {		
		// The dialog is dismissed before any branching, so it closes whether the base handles the
		// reply, parsing succeeds or an exception is caught.
		removeDialog(DIALOG_PROGRESS);
		// A true result means the base class already consumed this reply, so local parsing is
		// skipped.
		if(super.parseResponse(requestId, response)){
			return true;
		}	
		
			try{
			switch (requestId) {
			case TYPE_GETNOTICELISTBYCATALOGJSON:
				Gson gson = new Gson();				
				Type type = new TypeToken<ArrayList<Notice>>(){}.getType(); 				
				SoapObject soap = (SoapObject) response;
				AESProvider aes = new AESProvider();
				//获取当前SOAP响应的结果集中的第一项数据值，然后解密
				String Aesvalue = aes.decrypt(soap.getProperty(0).toString());
				//将传递过来的JSON数据转换为实体类
				 noticelist = gson.fromJson(Aesvalue, type);
				 // If the decrypted JSON yields no list, no adapter is set and the ListView keeps
				 // whatever it showed before.
				 if(noticelist!=null){
					    // The icon folder is the external storage root joined with the ImagePath
					    // string resource, handed to the adapter for loading images.
					    String loadIcon=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+getResources().getString(R.string.ImagePath);
					    LoveBabyAdapter adapter=new LoveBabyAdapter(this,noticelist,loadIcon);
					    listnotice.setAdapter(adapter);
					}
				break;				
			}
			}catch(Exception e){
				// Any failure in the cast, decryption or JSON parsing ends up here as one generic
				// error dialog.
				showError("错误", "信息获取失败");
			}
		
		// Returns true even after an error, so the reply always counts as handled.
		return true;
	}
}

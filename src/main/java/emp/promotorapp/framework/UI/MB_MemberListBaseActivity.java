/*
 * Shows the members of the logged-in user's retailer in a paged pull-to-refresh list. onCreate
 * clears the shared "Member" slot, loads "UserInfo" and fetches page 0 when the account type is 2
 * or more. onRefresh resets curpage and onLoadMore advances it, and getRequestContent reads
 * curpage to build the FindMemberByRegistRetailerJson_Page call. parseResponse decrypts the AES
 * JSON page and replaces or extends the list. Tapping a row stores that member under "Member" and
 * opens MB_MemberTabActivity, and onResume writes changed points from that slot back into the row.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.business.MemberViewAdapter;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 会员列表
 */
public class MB_MemberListBaseActivity extends BaseHttpActivity implements XListView.IXListViewListener{
	
	private UserInfo user;
	private XListView lv;
	/**
	 * The adapter holds this same list object, so clear and addAll in parseResponse show up once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<Member> listMember = new ArrayList<Member>();
	private MemberViewAdapter adapter = null;
	private final int FINDMEMBERBYREGISTRETAILERJSON_PAGE = 1;//查询会员分页
	
	/**
	 * Zero-based page index, sent as PageIndex with a page size of 20.
	 */
	private int curpage = 0; 
	private LinearLayout rightFunLL;
	private Button funBtn;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberlist);
				
		initView();
		// This is cleared so onResume finds no member until a row has been tapped.
		util.setObjectValue("Member", null);
		
		user 	= (UserInfo)util.GetObjectValue("UserInfo");
		// Accounts below type 2 get no first load, so the list stays empty until a pull to
		// refresh.
		if(user.getAccountType()>=2)	// 查询会员操作权限
		{
			//获取会员列表
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, FINDMEMBERBYREGISTRETAILERJSON_PAGE, 0);
		}
	}

	private void initView() {
		lv = (XListView)findViewById(R.id.lv_member);
		lv.setOnItemClickListener(itemclicklistener);
		rightFunLL = (LinearLayout)findViewById(R.id.rightFunLL);
		((TextView)findViewById(R.id.txtTitle)).setText("查找会员");
		funBtn = (Button)findViewById(R.id.funBtn);
		funBtn.setOnClickListener(clicklistener);
		funBtn.setText("查找");
		findViewById(R.id.navBack).setOnClickListener(clicklistener);
		rightFunLL.setVisibility(View.VISIBLE);
		adapter = new MemberViewAdapter(MB_MemberListBaseActivity.this, listMember);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// Load-more starts off, and parseResponse enables it only after a full page.
		lv.stopLoadMore();
	}
	@Override
	public RemoteProcessCall getRequestContent(int type){
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null){
			switch(type){

			case FINDMEMBERBYREGISTRETAILERJSON_PAGE:			
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "FindMemberByRegistRetailerJson_Page";//具体要调用的方法
				Map<String, Object> params = new HashMap<String, Object>();				
				params.put("AuthKey", this.AuthKey);
				params.put("Retailer", String.valueOf(user.getClientID()));
				// The value 20 must match the size checks in parseResponse that decide whether
				// more pages exist.
				params.put("PageSize", 20);
				params.put("PageIndex", this.curpage);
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
		if (!super.parseResponse(type, response)){
			try{
				
				SoapObject soapObject = (SoapObject)response;
				switch(type){
				case FINDMEMBERBYREGISTRETAILERJSON_PAGE:
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ArrayList<Member>>() {
					}.getType();

					// The first property is encrypted JSON; it is decrypted and then parsed by
					// Gson into a list of Member.
					String Aesvalue = new AESProvider().decrypt(soapObject.getProperty(0).toString());
					ArrayList<Member>  newlistMember = gson.fromJson(Aesvalue, typeToken);
				
					// Page 0 replaces the list and later pages append to it. For example, a first
					// page of 20 enables load-more, and a second page of 7 brings the list to 27
					// and disables it.
					if (curpage == 0) {
						listMember.clear();
						listMember.addAll(newlistMember);
						adapter.notifyDataSetChanged();
						lv.setPullLoadEnable(newlistMember.size() == 20);
					} else {
						listMember.addAll(newlistMember);
						lv.setPullLoadEnable(newlistMember.size() == 20);
						adapter.notifyDataSetChanged();
					}
					if(listMember==null)
					{
						Toast.makeText(this,"未获取到相应会员信息。", 10000)
						.show();
					}
					break;
				
				}
			}
			catch (Exception e) {
				// The page that failed is asked for again by the next load-more.
				if (curpage > 0)
					curpage -= 1;
				showShortToast("未获取到相应会员信息。");
			}
		}
		return true;
	}
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表首项为下拉刷新头部，需减一
			Member _member = adapter.getItem(position - 1);

			// The tapped member goes into the shared "Member" slot before MB_MemberTabActivity
			// starts, and onResume reads the same slot back.
			if (_member != null) {
				util.setObjectValue("Member", _member);

				Intent is = new Intent(MB_MemberListBaseActivity.this,
						MB_MemberTabActivity.class);
				startActivity(is);
			}
		}
	};
	//获取会员列表
		private void GetMemberList()
		{
			showProgress(null, getString(R.string.loading_data1), null, null, true);
			Manager.getInstatince().FindMemberByRetailer(AuthKey, String.valueOf(user.getClientID()),new UICallback(){
				@Override
				public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
					if(errcode == DONERESULT.ERRORCODE.SUCCESS)
					{
						// A successful callback swaps in a new list and a new adapter, so the
						// adapter built in initView no longer backs the view.
						listMember 	= (ArrayList<Member>)obj;						
						adapter 	= new MemberViewAdapter(MB_MemberListBaseActivity.this, listMember);
						lv.setAdapter(adapter);
					}
					else 
					{
						Toast.makeText(MB_MemberListBaseActivity.this,"未获取到相应会员信息。", 10000)
						.show();
					}
					removeDialog(DIALOG_PROGRESS);
				}
				
				@Override
				public void onDownloadSize(int size) {
				}
			});
	
		}	
	//查找与返回
	private View.OnClickListener clicklistener = new View.OnClickListener(){
		public void onClick(View v)
		{
			Button btn = (Button)(v);
			switch (btn.getId())
			{
			// Opens MainTabActivity with the extra Mcode set to 5.
			case R.id.funBtn:
				Intent findIntent= new Intent(MB_MemberListBaseActivity.this,MainTabActivity.class);
				findIntent.putExtra("Mcode",5);
				startActivity(findIntent);
				
				break;

			case R.id.navBack:
				onBackPressed();
				break;
			}
		}
	};
	@Override
	protected void onResume()
	{
		super.onResume();
		Member member=(Member)util.GetObjectValue("Member");
		if(member!=null)
		{
			if(adapter!=null)
			{
				int position=adapter.Contain(member.getID());
				// Contain gives a row position or a negative value. The row is replaced only when
				// the IDs match and the points differ, for example when the stored member now has
				// 150 points while the row shows 120.
				if(position>=0 && adapter.getItem(position).getID()==member.getID() && adapter.getItem(position).getMemberPoints()!=member.getMemberPoints())
				{
					adapter.modify(position,member);
					
				}
			
			}
		}
	}	
	
	@Override
	public void onRefresh() {
		// The page is reset before sendRequest because getRequestContent reads curpage when it
		// builds the call.
		curpage = 0;
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, FINDMEMBERBYREGISTRETAILERJSON_PAGE, 0);// 获取会员列表
		// onLoad stops the header and footer animations right after sending, not when the reply
		// arrives, and the progress dialog covers the wait.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// If this page fails, the catch in parseResponse steps curpage back, so the next load-more
		// asks for the same page again.
		curpage += 1;
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, FINDMEMBERBYREGISTRETAILERJSON_PAGE, 0);// 获取会员列表
		onLoad();
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Tools.getTime());
	}

}

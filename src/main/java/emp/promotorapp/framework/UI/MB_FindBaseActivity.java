/*
 * Looks up a member by telephone number and opens the member tab screen on success, while the
 * header button opens the member detail screen with an MMcode of 2001. onClick rejects an empty
 * search field with a toast before calling GetMember. GetMember shows a progress dialog and passes
 * AuthKey and the typed number to Manager's FindMemberByTeleNum. On success the callback stores
 * the Member under the key "Member" through util before starting MB_MemberTabActivity. Any other
 * error code shows a not-found toast.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Member;

public class MB_FindBaseActivity extends BaseActivity {
	private TextView ev_searchTele;
	private Button funBtn;  
	private LinearLayout rightFunLL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberfind);
		initView();
	}

	private void initView(){
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		((TextView) findViewById(R.id.txtTitle)).setText("查找会员");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setText("新增");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_Find).setOnClickListener(this);	
		// The right-hand function area is made visible so the "新增" button can be seen and tapped.
		rightFunLL.setVisibility(View.VISIBLE);
		ev_searchTele=(TextView)findViewById(R.id.ev_searchTele);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.funBtn:
			Intent iaddmember=new Intent(MB_FindBaseActivity.this,MB_MemberDetailActivity.class);
			iaddmember.putExtra("MMcode", 2001);
			startActivity(iaddmember);
			break;		
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_Find:
			// Only an empty string is rejected, so input made only of spaces still triggers a
			// lookup.
			if(TextUtils.isEmpty(ev_searchTele.getText().toString())){
				Toast.makeText(this, "请录入查询电话号码。", Toast.LENGTH_LONG).show();
			}else{
				GetMember();
			}
			break;
		}
	}
	
	private void GetMember(){
		showProgress(null, getString(R.string.loading_data), null, null, true);
		Manager.getInstatince().FindMemberByTeleNum(AuthKey, ev_searchTele.getText().toString(), new UICallback() {
    		@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
    			if(errcode==DONERESULT.ERRORCODE.SUCCESS){
    			  // The result object is cast to Member only on SUCCESS, so a failed lookup never
    			  // reaches this cast.
    			  Member member=(Member)obj;
    			  util.setObjectValue("Member", member);
    			  Intent is = new Intent(MB_FindBaseActivity.this, MB_MemberTabActivity.class);
    			  startActivity(is);
    			}else{
    			  Toast.makeText(MB_FindBaseActivity.this, "未查询到符合条件的会员", Toast.LENGTH_LONG).show();
    			}
    			// The dialog is removed after both branches, so it closes whether or not a member
    			// was found.
    			removeDialog(DIALOG_PROGRESS);
			}
			
			// Download progress is not used by this lookup, so the size is ignored.
			@Override
			public void onDownloadSize(int size) {

			}
		});
	}
}

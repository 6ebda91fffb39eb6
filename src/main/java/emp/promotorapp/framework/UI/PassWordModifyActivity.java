/*
 * Lets a logged-in user change their password. The old, new and confirmation fields are checked on
 * the device first. Both passwords are then encrypted with AESProvider and sent with the AuthKey
 * through Manager. The numeric reply code decides which toast is shown, and exitFinish sends the
 * user to the login screen.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;

public class PassWordModifyActivity extends BaseActivity{

	private EditText oldPWET, newPWET, confirmNewPWET;
	private Button submit;

	AESProvider aes;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordmodify);
		// One AESProvider instance encrypts both passwords before they leave the device.
		aes=new AESProvider();
		
		TextView tv_navTitle = (TextView)findViewById(R.id.txtTitle);
		tv_navTitle.setText("密码修改");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		 
		oldPWET = (EditText)findViewById(R.id.oldPWET);
		newPWET = (EditText)findViewById(R.id.newPWET);
		confirmNewPWET = (EditText)findViewById(R.id.confirmNewPWET);
		 
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()){
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.submit:
			modifyPassWord();
			break;
		}
	}
	
	private void modifyPassWord(){
		 
		final String oldPW,newPW,confrmPW;
		// Inputs are trimmed, so leading or trailing spaces never count toward the password or its
		// length.
		oldPW = oldPWET.getText().toString().trim();
		newPW = newPWET.getText().toString().trim();
		confrmPW = confirmNewPWET.getText().toString().trim();
		 
		// The checks run in order and only the first failure is reported. For example, a
		// five-character new password that also differs from the confirmation shows only the
		// length message.
		if(TextUtils.isEmpty(oldPW)){
			Toast.makeText(this, "请输入原密码!", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(newPW)){
			Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
		} else if(newPW.length()<6){
			Toast.makeText(this, "密码长度需大于等于6!", Toast.LENGTH_SHORT).show();
		} else if(!newPW.equals(confrmPW)){
			Toast.makeText(this, "两次输入的新密码不符!", Toast.LENGTH_SHORT).show();
		} else{
			showProgress(null,getString(R.string.commiting_data),null ,null,true);
			// Only the old and new passwords are sent. The confirmation is used only for the local
			// match.
			Manager.getInstatince().ChangePassword(PassWordModifyActivity.this.AuthKey
					, aes.encrypt(oldPW), aes.encrypt(newPW),new UICallback(){
			 
				
				@Override
				public void onDownloadSize(int size) {
					 
				}

				@Override
				public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
					removeDialog(DIALOG_PROGRESS);
					// Only a SUCCESS callback is parsed. Failed calls and reply codes other than
					// -1, 1 and -100 only close the progress dialog.
					if(errcode == DONERESULT.ERRORCODE.SUCCESS){
						int rerultCode = Integer.parseInt(obj.toString());
						switch(rerultCode){
						case -1:
							Toast.makeText(PassWordModifyActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(PassWordModifyActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
							break;
						case -100:
							Toast.makeText(PassWordModifyActivity.this, "用户需重新登录!", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			});
		}
		
	}
	
	@Override
	public void exitFinish(){
		// After the base exit handling, the login screen is started.
		super.exitFinish();
		Intent loginIntent = new Intent(PassWordModifyActivity.this, LoginBaseActivity.class);
		startActivity(loginIntent);
	}
}

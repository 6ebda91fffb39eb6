/*
 * Base screen that the app's activities extend, built on ActivityGroup. onCreate registers the
 * activity with MCApplication, loads AuthKey and UserInfo from the "MCSPreferences" store, checks
 * connectivity and reuses or creates the RSA key pair held by MCApplication. onStart, onCreate and
 * onRestart send the user to LoginBaseActivity when the application's AES key is missing, and to
 * InitActivity when its AES IV is missing or the recorded LastActiveTime is more than ten minutes
 * old. showError and showProgress put their text in fields and then call showDialog, and
 * onCreateDialog reads those fields and clears them. Helpers cover toasts, navigation, a
 * detail-list dialog and turning scanned barcode text into a product code.
 */
package emp.promotorapp.framework.UI;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.ScanCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.RSAProvider;
import emp.promotorapp.framework.entity.UserInfo;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

@SuppressLint({"ShowToast","ShowToast" })
@SuppressWarnings("deprecation")
public class BaseActivity extends ActivityGroup implements View.OnClickListener {
	
	/**错误Dialog*/
	public static final int DIALOG_ERROR = 0;
	/**正常Dialog*/
	public static final int DIALOG_PROGRESS = 2;
	public static final int DIALOG_VERIFY = 3;
	// Message.what codes that BaseHttpActivity's response handler uses to tell a returned reply
	// from a failed request.
	public static final int RESPONSE_NEW_INTERFACE = 13;
	public static final int RESPONSE_Error = 14;
    // Read from preferences in onCreate; UnConnectInternet treats an empty value as not logged in.
    protected String AuthKey="";
    protected UserInfo user;
    // Shared through MCApplication so every screen uses one key pair; its public parts go to the
    // server and its private key decrypts the reply.
    protected RSAProvider.RSAKeys rsakeys;
    protected SharePreferenceUtil util;
	public TelephonyManager tm;
	protected Location c_location;
	// Handoff fields: showError and showProgress write them, and onCreateDialog reads them and
	// then nulls them, so they only hold text between the two calls.
	private String progressMsg = "Unkown progress";
	protected String errorMsg = "Unkown Error";
	protected String titleMsg = "";
	// Whether Back may cancel the progress dialog; it is applied in onCreateDialog.
	private boolean mDialogCancel;
	private String textButtonPositive;
	// Only the most recently built dialog, dismissed in onDestroy.
	private Dialog mDialog;
	
	protected Rect rect;
	protected DisplayMetrics metric;
	
	// Up to three decimal places with no trailing zeros, e.g. 2.5 gives "2.5" and 1.23456 gives
	// "1.235".
	protected DecimalFormat formatter =new DecimalFormat("#.###");

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new SharePreferenceUtil(this,
				"MCSPreferences");
		try{
		// The contains check keeps one instance from being registered twice; any exception is
		// ignored.
		if(!MCApplication.getInstance().mList.contains(this)) MCApplication.getInstance().addActivity(this);
		}catch(Exception er){}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if(!isConnectInternet())
		{
			UnConnectInternet();
		}
		// onCreate keeps running after this even if it called finish(), so the fields below are
		// still set on a finishing activity.
		checkAppState(); 
		metric=new   DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		rect = new   Rect();     
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    // setSoftInputMode replaces the whole mode, so this pan setting overrides the resize and
	    // hidden-state flags set at the start of onCreate.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		AuthKey = util.getStringValue("AuthKey");
		user = (UserInfo) util.GetObjectValue("UserInfo");
	    tm = (TelephonyManager)getSystemService (Context.TELEPHONY_SERVICE);	
		try{
		// The first activity to get here generates the pair, and later ones reuse it. On failure
		// the stack trace is printed and rsakeys stays null.
		if(MCApplication.getInstance().rsakeys==null)
		{
			rsakeys = RSAProvider.initKey();
			MCApplication.getInstance().rsakeys=rsakeys;
		}
		else 
			rsakeys = MCApplication.getInstance().rsakeys;
		
		}catch(Exception er)
		{er.printStackTrace();}
	}
    
    protected void hideKeyboard(){  	
    	InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    	// HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
    	m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}  
    
    
	// Safe to call from a worker thread because showDialog is posted to the UI thread; nothing
	// happens once the activity is finishing.
	public void showError(String title, String error) {
		errorMsg = error;
		titleMsg = title;			
		if (!isFinishing()) 
			runOnUiThread(new Runnable() {
				public void run() {showDialog(DIALOG_ERROR);}
			});
	}
	public void showProgress(String title, String progress,String positiveBtntxt,
			android.view.View.OnClickListener positiveClickListener, boolean canCancel) {	
	    progressMsg = progress;
		titleMsg = title;
		mDialogCancel = canCancel;
		textButtonPositive =positiveBtntxt;
		if (!isFinishing()) 
			runOnUiThread(new Runnable() {
				public void run() {showDialog(DIALOG_PROGRESS);	}
			});
	}
	
	// showDialog builds a dialog here only the first time for an id until removeDialog is called
	// for it, so callers must remove DIALOG_PROGRESS before a new message can appear.
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids, including DIALOG_VERIFY, fall through and return this plain empty Dialog.
		Dialog dialog = new Dialog(this);
		switch (id) {
	        case DIALOG_ERROR://错误Dialog
		        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			    mBuilder.setMessage(errorMsg);
			    mBuilder.setTitle(titleMsg);	 
			    mBuilder.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ERROR);
					  }
				   });
			    mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					    public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ERROR);
					  }
				   });
			    // The texts are cleared after being read, and a cached dialog keeps its old text;
			    // OK and Back remove it so the next showError builds a fresh one.
			    errorMsg = null;
			    titleMsg = null;
			    dialog = mBuilder.create();
			    break;
			case DIALOG_PROGRESS://正常Dialog
				 // The dialog is shown here as well as by showDialog, because setContentView must
				 // run on its window before it is displayed.
				 Dialog ad = new Dialog(this); 
                 ad.requestWindowFeature(Window.FEATURE_NO_TITLE); 
                 ad.setCancelable(mDialogCancel);   
                 View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_progress,null,false);  
                 TextView txtTips = (TextView)contentView.findViewById(R.id.txtTips);
                 txtTips.setText(progressMsg);	
					titleMsg = null;
		    		progressMsg = null;
		    		textButtonPositive = " ";
		            if (ad != null && !ad.isShowing()) {
		            	// ColorDrawable(0) is fully transparent, so only the inflated layout is
		            	// visible.
		            	ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		         	ad.getWindow().setContentView(contentView);
		         	ad.show();
		            }
		            dialog = ad;
			    break;
            default:
		    break;
	    }
	    mDialog = dialog;
	    return dialog;
	}
    
	protected void UnConnectInternet()
	{
		// Tab host screens skip the warning dialog.
		if(getLocalClassName().indexOf("MB_MemberTabActivity")<0&&getLocalClassName().indexOf("MainTabActivity")<0)
		{
			new AlertDialog.Builder(this)
			    .setMessage("对不起，您未连接到稳定的网络，请稍后再试！")
			    .setNeutralButton("确定",
					 new DialogInterface.OnClickListener() 
					 {
				          public void onClick(DialogInterface dialog, int which) 
				          {
	                            long lastactivetime = util.getLongValue("LastActiveTime");	
					 			// Goes to login when there is no AuthKey or when the idle time is
					 			// longer than the application's limit in minutes. The division
					 			// truncates to whole minutes: with a limit of 30, 45 minutes idle
					 			// gives 45 > 30 and goes to login. A LastActiveTime of 0 means no
					 			// time was recorded, so only the AuthKey test applies.
					 			if("".equals(AuthKey) || (lastactivetime>0 && (System.currentTimeMillis()-lastactivetime)/1000/60>MCApplication.getInstance().GetMaxUnlinkedTime()))
					 			{
					 			// Resetting the time and clearing the AES key makes onStart on
					 			// later screens send the user to login as well.
					 			util.setLongValue("LastActiveTime",0);
					 			MCApplication.getInstance().CryptAESKey = null;
					 			Intent applogin=new Intent(BaseActivity.this, LoginBaseActivity.class);
			                    startActivity(applogin);
					 			}
				          }//end OnClick()
					 }//end DialogInterface 
				)//end new 
			    .show();
			}
    }
	
	// Returns true as soon as any reported network is in the CONNECTED state; otherwise, or when
	// no network info is returned, it returns false.
	public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = conManager.getAllNetworkInfo();
        if(info!=null){
            for(int i=0;i<info.length;i++){
                if(info[i].getState() == NetworkInfo.State.CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }
	
	private void checkAppState() 
	{
	if(util==null)util = new SharePreferenceUtil(this,"MCSPreferences");
	// A missing IV means the encryption handshake has not run in this process, so the app restarts
	// at InitActivity with the activities above it cleared.
	if(MCApplication.getInstance().CryptAESIV==null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESIV))
	{
	 Intent intent = new Intent();
     intent.setClass(this, InitActivity.class);
     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 startActivity(intent);
     Tools.saveInfo2File("base checkAppState----InitActivity"+getLocalClassName());
	 finish();
	 return;
	}
	else
	{
		long lastactivetime = util.getLongValue("LastActiveTime");
	  // Whole minutes again: 660000 ms gives 11 > 10 and restarts, while 10 min 59 s truncates to
	  // 10 and passes.
	  if(lastactivetime>0 && (System.currentTimeMillis()-lastactivetime)/1000/60>10)
	  {
		  // The timestamp is refreshed before the restart so the next check measures from now.
		  util.setLongValue("LastActiveTime", System.currentTimeMillis());
		  openActivity(InitActivity.class);
	      Tools.saveInfo2File("base checkAppState2----InitActivity");
		  finish();
	      return;
	  }
      
	}
	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the checks when the user returns to a stopped screen, since onCreate does not
		// run again.
		checkAppState();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly. Other keys return false without calling the
		// superclass handler.
		boolean isOk = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			isOk = false;
		}
		return isOk;
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Dismissing here keeps a showing dialog from outliving its window.
	    if (mDialog != null && mDialog.isShowing()) {
	    	mDialog.dismiss();
	    	mDialog = null;
	    }
	}

	public void onClick(View view) {
	    switch(view.getId()) {
	        // Subclasses that set this activity as a button's listener get the navBack behavior.
	        case R.id.navBack:
		        onBackPressed();
		        break;
		    default:
		        break;
		   }
    }

    //显示明细数据界面
  	public void ShowDetail(final SimpleAdapter adapter,String title,int viewid)
  	{
  	 final Dialog ad = new Dialog(this); 
     ad.requestWindowFeature(Window.FEATURE_NO_TITLE); 
     ad.setCancelable(true);   
     View contentView = LayoutInflater.from(this).inflate(viewid,null,false); 
     TextView txtTitle = (TextView)contentView.findViewById(R.id.txtTitle);	      
     txtTitle.setText(title);	      
     ListView lv_detailList = (ListView)contentView.findViewById(R.id.lv_detailList);
     lv_detailList.setAdapter(adapter); 
     Button bt_Close = (Button)contentView.findViewById(R.id.bt_Close);
     bt_Close.setOnClickListener(new View.OnClickListener() {  
          @Override  
          public void onClick(View v) {  
        	  ad.dismiss(); 
          }  
     });	          
     if (ad != null && !ad.isShowing()) {
    	ad.getWindow().setContentView(contentView);
    	ad.show();
     }
  	}
  	
  	/**
	 * 退出程序
	 */
	public void exitFinish() {
		MCApplication.getInstance().exit();
		this.finish();
	}
	
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}  
	
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
    
    protected void openintentActivity(Class<?> pClass,Intent intent)
    {
    	intent.setClass(this, pClass);
        startActivity(intent);
    }
    
	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}	
	
	@Override
	protected void onStart() 
	{
		super.onStart(); 
		
		// Login and init screens are exempt, or they would redirect to themselves.
		if(!this.isFinishing()&&getLocalClassName().indexOf("LoginBaseActivity")<0&&getLocalClassName().indexOf("InitActivity")<0)
		{
			// Any other screen that starts without an AES key goes to login and finishes, so a key
			// cleared anywhere takes effect on the next visible screen.
			if(MCApplication.getInstance().CryptAESKey==null || TextUtils.isEmpty(MCApplication.getInstance().CryptAESKey))
			{
				MCApplication.getInstance().CryptAESKey=null;
			    openActivity(LoginBaseActivity.class);
	            Tools.saveInfo2File("base onStart----LoginBaseActivity"+getLocalClassName());
				finish();
				return;
			}
		}
	}
	
	// Maps each character back to one byte through ISO-8859-1 and decodes the bytes as UTF-8. It
	// keeps that result if it contains Chinese characters or the raw text contains special
	// characters; otherwise it decodes the same bytes as GB2312. A result longer than 16
	// characters that is not all digits is cut to its last 16, so 20 letters keep the final 16
	// while 20 digits stay whole.
	private String getProductCode(String resultStr)
	{
		String UTF_Str="";
    	String GB_Str="";
    	boolean is_cN=false;
		try {
			UTF_Str = new String(resultStr.getBytes("ISO-8859-1"),"UTF-8");
		    System.out.println("这是转了UTF-8的"+UTF_Str );
		    is_cN=Tools.isChineseCharacter(UTF_Str);
		    boolean isSpecial=Tools.isSpecialCharacter(resultStr);
		    if(isSpecial)is_cN=true;
		    System.out.println("是为:"+is_cN);
		    
		    if(!is_cN)
		    {
		      GB_Str = new String(resultStr.getBytes("ISO-8859-1"),"GB2312");
		      System.out.println("这是转了GB2312的"+GB_Str);
		    }
		    
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
    	if(!is_cN)UTF_Str=GB_Str;
    	
    	if(UTF_Str.length()>16&&!TextUtils.isDigitsOnly(UTF_Str))
		{
    		return UTF_Str.substring(UTF_Str.length()-16);
		}
    	else 
    		return UTF_Str;
	}
	
    protected void getProductCode(String resultStr,ScanCallback callback) {
    	
    	callback.execute(getProductCode(resultStr));
		
	}
    
    
    // 扫码输入监听：未手工输入且长度达到16位时回调条码
    protected class myTextWatcher implements TextWatcher
	{
        Boolean isinput=false;
        ScanCallback _callback=null; 
        
        public myTextWatcher(ScanCallback callback) { 
      	  _callback = callback; 
        } 
        public void afterTextChanged(Editable s) {
        }
    	
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    	}

    	/**
    	 * A length of exactly 1 only appears when text arrives one character at a time, as with
    	 * typing, and marks the input as manual. A scanner that inserts the whole code at once
    	 * skips that length.
    	 */
    	public void onTextChanged(CharSequence s, int start, int before, int count) {

      		if(s.length()==1)
      		{
      			isinput =true;
      		}
      		
      		// isinput is never reset, so one manual keystroke stops this watcher for good. Each
      		// later change while the text is 16 or more characters fires the callback again.
      		if(!isinput)
      		if(s.length()>=16)
      		{
      			_callback.execute(getProductCode(s.toString()));
      		}
    		
    	}
    	
	}
	
}

/*
 * Collects point codes for the stored member, either typed in or scanned, and submits them as one
 * points charge. Codes gather in productcodes with no code listed twice, and every addition
 * rebuilds the PointsViewAdapter and resets the list's height. Submitting first asks for
 * confirmation; doCharge then sends the comma-joined codes with the client and member IDs. A
 * successful charge returns an ID, which a second request uses to fetch the result rows; these
 * fill the result list, raise the member's stored balance and swap the product panel for the
 * result panel. A failure leads to a retry prompt or a message.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.business.PointsChargeResultViewAdapter;
import emp.promotorapp.framework.business.PointsViewAdapter;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.ScanCallback;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.Points;
import emp.promotorapp.framework.entity.RetailerSellOutDetailResut;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PointsChargeBaseActivity extends BaseActivity {

	private Button bt_addproduct;
	private EditText ev_productcode;
	private Button funBtn;
	private ListView lv_products;
	private ListView listpointresults;
	
	private Button bt_scancode;
	private LinearLayout ll_PointProducts;
	private LinearLayout ll_PointResult;
	
	private TextView tv_membername;
	private TextView tv_memberphone;
	private TextView tv_memberpoints;
	
	private Member member;
	private LinearLayout rightFunLL;
	
	/**
	 * Codes collected since the last charge, unique by code; doCharge sends all of them, and the
	 * list must be non-empty to submit.
	 */
	ArrayList<Points> productcodes = new ArrayList<Points>();
	
	/**
	 * Both IDs are read once in initView and reused for every charge.
	 */
	int MemberID=0;
	int ClientID=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointscharge);
		initView();
	}
	
	private void initView() {
		bt_addproduct = (Button) findViewById(R.id.bt_AddCode);
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
		lv_products = (ListView)findViewById(R.id.listproducts);
		listpointresults = (ListView)findViewById(R.id.listpointresults);
		bt_scancode = (Button)findViewById(R.id.bt_scancode);
		ll_PointProducts = (LinearLayout)findViewById(R.id.ll_PointProducts);
		ll_PointResult = (LinearLayout)findViewById(R.id.ll_PointResult);
		tv_membername = (TextView) findViewById(R.id.tv_membername);
		tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		bt_addproduct.setOnClickListener(clicklistener);
		bt_scancode.setOnClickListener(clicklistener);
		
		// Requires a Member already stored under "Member"; ClientID comes from the inherited user.
		member = (Member) util.GetObjectValue("Member");
		ClientID = user.getClientID();
		MemberID = member.getID();
		tv_membername.setText(member.getName());
        tv_memberphone.setText(member.getMobile());
        tv_memberpoints.setText(String.valueOf(member.getMemberPoints())+"分");
        rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
        
        ((TextView) findViewById(R.id.txtTitle)).setText("会员积分");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this.clicklistener);
        findViewById(R.id.bt_sumibt).setOnClickListener(this.clicklistener);
        findViewById(R.id.navBack).setOnClickListener(this);
        // When the watcher's callback fires, the field's current text is added as a scanned code.
        ev_productcode.addTextChangedListener(new myTextWatcher(new ScanCallback() {

			public void execute(Object obj) {
				setProductCodes();
			}
		}));
	}
	/**
	 * Null until the first code is added. Every addition replaces it with a new adapter over
	 * productcodes, so it is set whenever doCharge gets past its empty check.
	 */
	PointsViewAdapter adapter=null;
	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view registered with this listener must be a Button, or this cast throws
			// ClassCastException.
			Button btn = (Button) v;
			// A fresh Points dated today is built on each click, but only the add-code branch uses
			// it.
			Points point = new Points();
			
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String strdate = formatter.format(curDate);
			point.setAddDate(strdate);
			switch (btn.getId()) {
				case R.id.bt_scancode:{
					ll_PointProducts.setVisibility(View.VISIBLE);
			    	ll_PointResult.setVisibility(View.GONE);
					Intent i = new Intent(PointsChargeBaseActivity.this,
							CaptureActivity.class);
					// The scanned code comes back through onActivityResult.
					startActivityForResult(i, CaptureActivity.RESULT_SCAN);}
					break;
				case R.id.bt_AddCode:
					if (!ev_productcode.getText().toString().equals("")) {
						point.setAddType("录入");
						point.setPintCode(ev_productcode.getText().toString());
						// A code that is already listed makes the click do nothing; the return
						// leaves onClick entirely, so the panels stay as they are.
						for (Points p:productcodes){
							if (p.getPintCode().equals(ev_productcode.getText().toString()))
						         return ;
						}
						productcodes.add(point);
						adapter = new PointsViewAdapter(PointsChargeBaseActivity.this,productcodes);
						lv_products.setAdapter(adapter);
						ListViewUtility util = new ListViewUtility();
						util.setListViewHeightBasedOnChildren(lv_products);
						ll_PointProducts.setVisibility(View.VISIBLE);
				    	ll_PointResult.setVisibility(View.GONE);
				    }
					break;
				case R.id.navBack:
					onBackPressed();
					break;
				case R.id.bt_sumibt:
					try{
					ll_PointProducts.setVisibility(View.VISIBLE);
			    	ll_PointResult.setVisibility(View.GONE);
					// Dialogs are shown only while the activity is not finishing, so none is
					// attached to a window that is going away.
					if (ActivityIsRuning()){
					new AlertDialog.Builder(PointsChargeBaseActivity.this)
					.setIcon(R.drawable.question)
					.setTitle("是否确定提交")
					.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								
								// The charge runs only after the user confirms.
								doCharge();
							}
					}).setNegativeButton("取消", null).show();}
					}catch(Exception e){
						// Any exception while building the prompt ends in this note, which asks
						// the user to check the balance to see whether the points went through.
						showShortToast("执行过程中遇到错误，请查询积分判断是否已积成功.");
					}	
					break;
			
				default:
					break;
				}
		}
	};
	/**
	 * 积分
	 */
	private void doCharge() {
		String products = "";
		// An empty list skips the request and asks the user to enter a code instead.
		if (productcodes.size()!=0){
		for(Points point:productcodes){
			products+=point.getPintCode()+",";
			MCLog.v("products", products);
		}
		// Drops the trailing comma: codes X1 and X2 build "X1,X2," and become "X1,X2".
		products = products.substring(0, products.length()-1);
		final ProgressDialog progressDialog = ProgressDialog.show(PointsChargeBaseActivity.this, "请稍候片刻...", "数据提交中...", true);
		// Cancelable, but every branch of both callbacks still dismisses it, so it cannot stay
		// open after a reply.
		progressDialog.setCancelable(true);
		Manager.getInstatince().PointsCharge(AuthKey,products, ClientID, MemberID, new UICallback() {
			@Override
			public void onDownloadSize(int size) {

			}

			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {

				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					// On success obj must hold an integer, which Integer.valueOf parses and passes
					// on as the ID for fetching the charge's result rows; a non-numeric value
					// throws here.
					Manager.getInstatince().GetRetailerSellOutDetailResultJson(AuthKey,
							Integer.valueOf(obj.toString()), new UICallback() {
								@Override
								public void onDownloadSize(int size) {

								}

								@SuppressWarnings("unchecked")
								@Override
								public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
									if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
										progressDialog.dismiss();
										ArrayList<RetailerSellOutDetailResut> _listresults = (ArrayList<RetailerSellOutDetailResut>) obj;
										PointsChargeResultViewAdapter _resultAdapter = Manager.getInstatince().GetPointsChargeResultViewAdapter(PointsChargeBaseActivity.this, _listresults);
										listpointresults.setAdapter(_resultAdapter);
										ListViewUtility util = new ListViewUtility();
										util.setListViewHeightBasedOnChildren(listpointresults);
										// The new balance is worked out locally by adding the
										// result sum, so 120 stored plus 30 earned gives 150. It
										// is then written back under "Member", the key
										// PointsChangeListBaseActivity reads in onCreate.
										member.setMemberPoints(_resultAdapter.getSumPoint()+member.getMemberPoints());
										PointsChargeBaseActivity.this.util.setObjectValue("Member", member);
										tv_memberpoints.setText(String.valueOf(member.getMemberPoints())+"分");
								    	if (ActivityIsRuning()){
								    		new AlertDialog.Builder(PointsChargeBaseActivity.this).setMessage(" 本次积分:"+_resultAdapter.getSumPoint()+"分，积分余额为"+tv_memberpoints.getText()).setNeutralButton("确定", 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													// Only after the user acknowledges are the entered
													// codes cleared and the product panel swapped for
													// the result panel.
													adapter.ClearItems();
													ll_PointProducts.setVisibility(View.GONE);
											    	ll_PointResult.setVisibility(View.VISIBLE);
												}
										}).show();	
								    	}
									}else{
										// If fetching the result rows fails, the dialog just
										// closes with no message, although the charge itself has
										// already succeeded.
										progressDialog.dismiss();
									}
								}

							});
					} else {
						progressDialog.dismiss();
						// A null obj is treated as a network failure. The retry resends the same
						// productcodes through doCharge, since nothing was cleared.
						if (obj == null){
							new AlertDialog.Builder(PointsChargeBaseActivity.this)
							.setIcon(R.drawable.question)
							.setTitle("因网络原因，提交失败。是否重试？")
							.setPositiveButton("重试", 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										
										doCharge();
									}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try{
									// Cancelling clears the entered codes; any exception from the
									// clear is ignored.
									adapter.ClearItems();}catch(Exception e){}
								}
							}).show();
						}
						else {
							try{
							String mesage = "对不起，积分失败";
							// A "-101" result gets the message that the warehouse is being
							// counted, and any other value gets the generic failure text; the
							// entered codes are cleared either way.
							if (obj.toString().equals("-101")){
								mesage = "仓库为盘库状态，不可进行当前操作！";
							}
							Toast.makeText(PointsChargeBaseActivity.this, mesage, Toast.LENGTH_LONG).show();
							adapter.ClearItems();}catch(Exception e){}
						}
							
					}
				}
			});}
		else Toast.makeText(PointsChargeBaseActivity.this, "请录入积分码", Toast.LENGTH_LONG).show();
	}
	/**
	 * True while the activity is not finishing.
	 */
	private Boolean ActivityIsRuning(){
		if (!PointsChargeBaseActivity.this.isFinishing())
   		 return true;
		else
			return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any result that returns RESULT_SCAN is read as a
		// scan carrying a "ponitcode" extra.
		if (resultCode == CaptureActivity.RESULT_SCAN) {
			String ponitcode = data.getExtras().getString("ponitcode");
			// Setting the text may also trigger the text watcher; the duplicate check in
			// setProductCodes keeps the code from being added twice.
			ev_productcode.setText(ponitcode);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			setProductCodes();
		}
	}
	
	/**
	 * Adds the field's text as a "扫描" (scanned) entry dated today unless that code is already
	 * listed. Unlike the add button, it does not switch panels.
	 */
	private void setProductCodes(){
		Points point = new Points();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String strdate = formatter.format(curDate);
		point.setAddDate(strdate);
		point.setAddType("扫描");
		point.setPintCode(ev_productcode.getText().toString());
		for (Points p:productcodes){
			if (p.getPintCode().equals(ev_productcode.getText().toString()))
		         return ;
		}
		productcodes.add(point);
		adapter = new PointsViewAdapter(PointsChargeBaseActivity.this,productcodes);
		lv_products.setAdapter(adapter);
		ListViewUtility util = new ListViewUtility();
		util.setListViewHeightBasedOnChildren(lv_products);
	}
}

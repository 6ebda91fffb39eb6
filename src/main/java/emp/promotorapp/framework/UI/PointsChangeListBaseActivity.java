/*
 * Shows one member's points-change history between two chosen dates. onCreate fills the member
 * header from the "Member" object and the AuthKey kept in the inherited util store, and sets both
 * date fields to today. Touching a date field opens a picker that writes the chosen day back as
 * yyyy-MM-dd. The search button sends both date strings and the member ID to Manager, and on
 * success binds the returned list to the ListView through a new adapter.
 */
package emp.promotorapp.framework.UI;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.PointsChangeListViewAdapter;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.PointsChangeDetail;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PointsChangeListBaseActivity extends BaseActivity implements View.OnTouchListener {
	private LinearLayout rightFunLL;
	private Button funBtn;
	
	private TextView ev_BeginDate,ev_EndDate;
	private Button bt_Search;
	
	private ListView lv_changelist;
	
	private Member member;
	
	/**
	 * Same yyyy-MM-dd form that onTouch builds by hand, so the starting dates and the picked dates
	 * look alike and are passed to the search unchanged.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointschargedetail);
		TextView tv_membername = (TextView) findViewById(R.id.tv_membername);
		TextView tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		TextView tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		
		
		// Both fields start at today, so a search made without touching them sends today as both
		// the begin and the end date.
		String dataString = sdf.format(Calendar.getInstance().getTime());
		ev_BeginDate = (TextView)findViewById(R.id.ev_BeginDate);
		ev_EndDate = (TextView)findViewById(R.id.ev_EndDate);
		
		ev_BeginDate.setText(dataString);
		ev_EndDate.setText(dataString);
		
		
		bt_Search = (Button)findViewById(R.id.bt_Search);
		lv_changelist = (ListView)findViewById(R.id.lv_changelist);
		
		ev_BeginDate.setOnTouchListener(this);
		ev_EndDate.setOnTouchListener(this);
		bt_Search.setOnClickListener(clicklistener);
		
		
		// A Member must already be stored under "Member", because its fields are read at once
		// below.
		member = (Member) util.GetObjectValue("Member");
		AuthKey = util.getStringValue("AuthKey");
        tv_membername.setText(member.getName());
        tv_memberphone.setText(member.getMobile());
        tv_memberpoints.setText(String.valueOf(member.getMemberPoints())+"分");
        
        ((TextView) findViewById(R.id.txtTitle)).setText("积分变动明细");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(clicklistener);
        // The back arrow uses this activity as its click listener, so it is handled by the
        // inherited listener and not by clicklistener.
        findViewById(R.id.navBack).setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        final Calendar cd = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        cd.setTime(date);
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                new DatePickerDialog(PointsChangeListBaseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) { 
                        // The picker's month is zero-based, hence the +1, and month and day are
                        // padded to two digits, so monthOfYear 2 and dayOfMonth 5 give "-03-05".
                        String time = String.valueOf(year)+"-"+(String.valueOf(monthOfYear+1).length()==1?("0"+String.valueOf(monthOfYear+1)):String.valueOf(monthOfYear+1))+"-"+(String.valueOf(dayOfMonth).length()==1?("0"+String.valueOf(dayOfMonth)):String.valueOf(dayOfMonth));
                        // v is the touched field, so this one listener serves both date views and
                        // writes only the field that was touched.
                        switch (v.getId()) {
                        case R.id.ev_BeginDate:
                            ev_BeginDate.setText(time);
                            break;
                        case R.id.ev_EndDate:
                            ev_EndDate.setText(time);
                            break;
                        }
                    }
                }, 
                 cd.get(Calendar.YEAR),  
                 cd.get(Calendar.MONTH),  
                 cd.get(Calendar.DAY_OF_MONTH)).show();
             break;
            }
            return true;
	}
	
	/**
	 * 按钮监听事件
	 */
	protected View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// funBtn closes the screen through the normal back handling.
			case R.id.funBtn:
				onBackPressed();
				break;
			case R.id.bt_Search:
				
				// Both dates must be non-empty; they are sent exactly as displayed, and their
				// order is not checked here.
				if(!ev_BeginDate.getText().toString().equals("")&&!ev_EndDate.getText().toString().equals("")){
					// Cancelable, so the user can close the dialog early; the request keeps
					// running and the callback can still bind the list.
					final ProgressDialog progressDialog = ProgressDialog.show(PointsChangeListBaseActivity.this, "请稍候片刻...", "数据提交中...", true);
					progressDialog.setCancelable(true);
					Manager.getInstatince().GetPointsChangeListJson(AuthKey,member.getID(), ev_BeginDate.getText().toString(), ev_EndDate.getText().toString(),new UICallback() {
						
						@Override
						public void onDownloadSize(int size) {
							
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
							// Dismissed before the result is checked, so a failed query just
							// closes the dialog and leaves the previous list on screen.
							progressDialog.dismiss();
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								// On success obj must be a list of PointsChangeDetail; the cast is
								// unchecked and would fail only when the list is used.
								ArrayList<PointsChangeDetail> _list = (ArrayList<PointsChangeDetail>)obj;
								PointsChangeListViewAdapter adapter = new PointsChangeListViewAdapter(PointsChangeListBaseActivity.this, _list);
								lv_changelist.setAdapter(adapter);
							}
						}
					});
				}else
					Toast.makeText(PointsChangeListBaseActivity.this, "请选择查询时间", Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Runs a network quality test against the app's server. A click checks for an active network, then
 * probes a download URL through MCSWebDownLoadProvider. If the probe succeeds, a one-second Timer
 * starts and "APPTest_GetData" requests go out one after another through HttpThread. Replies and
 * errors are posted to responseHandler, which counts attempts and successes, updates the views
 * and, after ten attempts, grades the network from successes, elapsed seconds and the last signal
 * strength from a phone-state listener. The timer, the handler and the click handler share the
 * counters and the ispause flag, and onStop unregisters the listener and cancels the timer.
 */
package emp.promotorapp.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT.ERRORCODE;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.dialog.MyPhoneStateListener.OnSignalStrengthsChangedListener;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.http.HttpThread;
import emp.promotorapp.framework.http.IJson;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements IJson so that HttpThread can report each GetData result or error back to this dialog.
 */
public class NetTestDialog extends Dialog implements OnClickListener,IJson{

	private Context dcontext;
	/**
	 * Serves both as the request type and as the handler message code; timer ticks use 100, and -1
	 * means ignore the message.
	 */
	private static final int TYPE_GETDATA = 2;
	private TextView tv_title,tv_netType;
	private TextView tv_lj,tv_zb,tv_second,tv_ISP;
	private ProgressBar bp_lj,pb_zb;
	/**
	 * zbcount counts GetData replies and errors handled in the current run and stops at 10;
	 * succescount counts the successful ones; second counts timer ticks since the run began.
	 */
	private int zbcount = 0;
	private int succescount = 0;
	private int second = 0;
	/**
	 * Counts failed link probes; after the second failure TestLink stops retrying.
	 */
	private int testlinkcount = 0;
	/**
	 * While true, timer ticks post nothing, so the seconds counter stops.
	 */
	private Boolean ispause = false;
	
	private TelephonyManager Tel;
	private MyPhoneStateListener MyListener;
	/**
	 * Latest signal level in dBm from the listener, read by the final grading.
	 */
	private int SignalStrength = 0;
	/**
	 * Allows at most one extra resend per click when a run is slow.
	 */
	private int linkrepet = 0;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nettest);
		
		tv_ISP = (TextView)findViewById(R.id.tv_ISP);
		TextView tv_xh = (TextView)findViewById(R.id.tv_xh);
		TextView tv_deviceID = (TextView)findViewById(R.id.tv_deviceID);
		
		try {
			TelephonyManager tm = (TelephonyManager)dcontext.getSystemService(Context.TELEPHONY_SERVICE);
			tv_deviceID.setText(tm.getDeviceId()); 
			dismiss();
		} catch (Exception e) {
		}
		
		tv_lj = (TextView)findViewById(R.id.tv_lj);
		tv_zb= (TextView)findViewById(R.id.tv_zb);
		tv_second= (TextView)findViewById(R.id.tv_second);
		tv_title= (TextView)findViewById(R.id.tv_title);
		pb_zb= (ProgressBar)findViewById(R.id.bp_zb);
		bp_lj= (ProgressBar)findViewById(R.id.bp_lj);
		tv_netType= (TextView)findViewById(R.id.tv_netType);
		
		tv_ISP.setText(Tools.getNetTypeName(dcontext));
		tv_netType.setText(Tools.getNetMode(dcontext));
		
			// Converts the reported asu to dBm with 2*asu-113, e.g. asu 20 gives -73 dBm. On a
			// CDMA network a value above 50 is read as a dBm magnitude instead, e.g. 85 gives -85
			// dBm and asu (-85+113)/2 = 14.
			MyListener = new MyPhoneStateListener(new OnSignalStrengthsChangedListener(){
				@Override
				public void getGsmSignalStrength(String asu) {
					try {
						int zasu = Integer.valueOf(asu);
						
						if(tv_netType.getText().toString().toUpperCase().indexOf("CDMA")>=0&&zasu>50){
							SignalStrength = -zasu;
							zasu = (SignalStrength+113)/2;
						}else{
							SignalStrength = zasu*2-113;
						}
						// Above -90 dBm shows 优, above -100 shows 良, and anything lower shows 差. A
						// string that does not parse as a number is shown unchanged.
						if(SignalStrength>-90)
							tv_xh.setText("优"+SignalStrength+"dBm "+zasu+"asu");
						else if(SignalStrength>-100) 
							tv_xh.setText("良"+SignalStrength+"dBm "+zasu+"asu");
						else 
							tv_xh.setText("差"+SignalStrength+"dBm "+zasu+"asu");
						}catch (Exception e) {
							tv_xh.setText(asu);
					}
				}
			});
				
			Tel = (TelephonyManager)dcontext.getSystemService(Context.TELEPHONY_SERVICE); 
			// Must be undone in onStop, or the listener keeps writing to this dialog's views.
			Tel.listen(MyListener ,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		findViewById(R.id.bt_test).setOnClickListener(this);
	}
	/**
	 * Closing the dialog ends its signal listener and its timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 自定义构造函数
	 * @param context
	 */
	public NetTestDialog(Context context)
	{
		super(context);
		dcontext = context;
	} 
	
	/**
	 * Returns true if any network that ConnectivityManager lists is CONNECTED, and false when the
	 * list is null or empty.
	 */
	private Boolean isConnected(){
		Boolean isCONNECTED = false;
		ConnectivityManager conManager = (ConnectivityManager) dcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		if (info != null) {
			    for (int i = 0; i < info.length; i++) {
			        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
			        	isCONNECTED = true;
			        }
			    }
		return isCONNECTED;
	    }
		return isCONNECTED;
	}
	
	/**
	 * For TYPE_GETDATA the call asks for DataLen 3; any other type sends an empty parameter map.
	 */
	public RemoteProcessCall getRequestContent(int type){
		RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
		remoteProcessCall.Method = "APPTest_GetData";
		Map<String,Object> Params = new HashMap<String,Object>();
		switch (type) {
		case TYPE_GETDATA:
			Params.put("DataLen",3);
			break;
		}
		remoteProcessCall.Params = Params;
		return remoteProcessCall;
	}
	
	/**
	 * Each request runs on a new HttpThread, so requests are not queued behind each other here.
	 */
	private void sendRequest(IJson json, int type, int time) {
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type,time);
	}
	
	/**
	 * Hands the response to responseHandler with arg1 = 1 to mark success, so the views are only
	 * touched on the handler's thread.
	 */
	public void onParseResponse(int type, SoapObject response) {
		Message msg = Message.obtain(responseHandler, type, 1, 1, response);
		responseHandler.sendMessage(msg);
	}
	/**
	 * Switches the server IP, then posts TYPE_GETDATA with arg1 = 0, so a failure still counts as
	 * one of the ten attempts.
	 */
	public void onHttpError(String error) {
		Tools.SetServerIP(dcontext);
		Message msg = Message.obtain(responseHandler, TYPE_GETDATA, 0, 0, null);
		responseHandler.sendMessage(msg);
	}
	
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		  try{
			
			int what = msg.what;
			
			// Losing the network stops the run display with a failure message.
			if(!isConnected()){
				tv_lj.setText("未能连接到服务器");
				pb_zb.setVisibility(View.GONE);
				tv_second.setVisibility(View.GONE);
				tv_zb.setText("未能连接到服务器");
				bp_lj.setVisibility(View.GONE);
				tv_title.setText("未能连接到服务器,网络状态极差");
				return;
			}
			
			try{
				// Once the dialog is hidden, this pauses the timer and turns the message into -1,
				// so no view is updated.
				if(!isShowing()){
					ispause = true;
					what = -1;
				}
			}catch (Exception ee) {
			}
			
			switch (what) {
			case -1:
				break;
			case 100:
				second = second + 1;
				tv_second.setText(String.valueOf(second));
				
				tv_ISP.setText(Tools.getNetTypeName(dcontext));
				tv_netType.setText(Tools.getNetMode(dcontext));
				
				// A slow run gets one resend, e.g. at tick 31 with zbcount 1 and linkrepet 0,
				// which raises linkrepet to 1.
				if(linkrepet < 1 && zbcount < 2 && second>30){
					linkrepet = linkrepet + 1;
					sendRequest(NetTestDialog.this, TYPE_GETDATA, 0);
				}
				break;
			case TYPE_GETDATA:
				
				// arg1 is 1 when a response arrived and 0 when HttpThread reported an error.
				if(msg.arg1>0){
					tv_lj.setText("已连接");
					succescount = succescount + 1; 
				}else{
					bp_lj.setVisibility(View.GONE);
				}
				
				bp_lj.setVisibility(View.GONE);
				// Each handled reply sends the next request until ten are counted; the cap keeps
				// the summary at 10.
				zbcount = zbcount + 1; 
				if(zbcount>10)
					zbcount = 10;
				if(zbcount<10){
					tv_zb.setText("第" + zbcount +"次获取数据");
					sendRequest(NetTestDialog.this, TYPE_GETDATA, 0);
				}else{
				
					if(succescount>10)
						succescount = 10;
					
					ispause = true;
					pb_zb.setVisibility(View.GONE);
					tv_second.setVisibility(View.GONE);
					tv_zb.setText("获取数据"+zbcount+"次，成功接收" + succescount + "次,耗时"+second+"秒");
					
					// Nine or more successes within 5 s give 优. Over 30 s with a signal above
					// -100, or under 6 successes in under 15 s, gives 差. Over 30 s with a signal
					// below -100 gives 极差. Anything else gives 良, e.g. 8 successes in 12 s.
					if(succescount>=9&&second <= 5){
						SpannableString ss = new SpannableString("网络检测结果:【优】");
						// Index 7 is just past "网络检测结果:", so only the bracketed grade is coloured.
						ss.setSpan(new ForegroundColorSpan(dcontext.getResources().getColor(R.color.blue)), 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_title.setText(ss);
					}else{
						if((second > 30 && SignalStrength >-100) || (succescount < 6 && second<15)){
							SpannableString ss = new SpannableString("网络检测结果:【差】");
							ss.setSpan(new ForegroundColorSpan(dcontext.getResources().getColor(R.color.red)), 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_title.setText(ss);
						}else if(second > 30 && SignalStrength <-100){
							SpannableString ss = new SpannableString("网络检测结果:【极差】");
							ss.setSpan(new ForegroundColorSpan(dcontext.getResources().getColor(R.color.red)), 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_title.setText(ss);
						}else{
						SpannableString ss = new SpannableString("网络检测结果:【良】");
						ss.setSpan(new ForegroundColorSpan(dcontext.getResources().getColor(R.color.black)), 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_title.setText(ss);
						}
					}
				}
				break;
			}
		  }catch (Exception e) {
			   MCLog.v("nettest", e.toString());
		  }
		  super.handleMessage(msg);
		}
	};


	/**
	 * Points the update URL at whichever of the intranet or outside IP currently matches ServerIP,
	 * then probes it with a 5-second timeout.
	 */
	private void TestLink(){
		String urlAddr = APIWEBSERVICE.RMAPK_UpdateURL;
		String outnetip = MCApplication.getInstance().outnetip;
		String IntranetIP = MCApplication.getInstance().IntranetIP;
		if(MCApplication.getInstance().ServerIP.equals(IntranetIP))
			urlAddr = urlAddr.replaceFirst(outnetip, IntranetIP);
		else
			urlAddr = urlAddr.replaceFirst(IntranetIP, outnetip);
		Attachment att = new Attachment();
		att.setAttName(urlAddr);
		att.setExtName("apk");
		att.setGUID("YSLPMAPP");
		MCSWebDownLoadProvider.getInstatince().TestHttpState("", att,5*1000,new MODCallback() {
			@Override
			public void onDownloadSize(int size) {
				
			}
			
			@Override
			public void execute(ERRORCODE errcode, Object obj) {
				
				// The timer is created only once and reused by later runs, because a
				// java.util.TimerTask can be scheduled only once.
				if (errcode == ERRORCODE.SUCCESS){
					tv_zb.setText("第1次获取数据");
					tv_lj.setText("已连接");
					pb_zb.setVisibility(View.VISIBLE);
					tv_second.setVisibility(View.VISIBLE);
					tv_second.setText("0");
					if (timer==null){
						timer = new Timer(true);
						timer.schedule(task, 1000, 1000);
					}
					ispause = false;
					sendRequest(NetTestDialog.this, TYPE_GETDATA, 0);
					bp_lj.setVisibility(View.GONE);
				}else{
					Tools.SetServerIP(dcontext);
					testlinkcount = testlinkcount + 1; 
					if(testlinkcount>1){
						tv_lj.setText("未能连接到服务器");
						bp_lj.setVisibility(View.GONE);
						tv_title.setText("未能连接到服务器，网络状态极极差");
					}
					else{
						tv_lj.setText("未能连接服务器，重试中...");
						bp_lj.setVisibility(View.VISIBLE);
						TestLink();
					}
				}
			}
		});
	}
	
	Timer timer;
	/**
	 * Posts message 100 every second after a one-second delay, unless ispause is set.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if(!ispause){
				Message message = new Message(); 
				message.what = 100;
				responseHandler.sendMessage(message); 
			}
		}
	};
	
	/**
	 * If the link label is not yet "已连接", the server is probed first; otherwise the counters are
	 * reset and a new run starts at once on the existing timer.
	 */
	public void onClick(View v) {
		linkrepet = 0;//默认又要重新尝试机制
		if(!isConnected()){
			tv_lj.setText("未能连接到服务器");
			pb_zb.setVisibility(View.GONE);
			tv_second.setVisibility(View.GONE);
			tv_zb.setText("未能连接到服务器");
			bp_lj.setVisibility(View.GONE);
			tv_title.setText("未能连接到服务器,网络状态极差");
			return ;
		}else{
			tv_title.setText("");
		}
		
		if(!tv_lj.getText().toString().equals("已连接")){
			bp_lj.setVisibility(View.VISIBLE);
			TestLink();
		}else{
			zbcount = 0;
			succescount = 0;
			second = 0;
			sendRequest(NetTestDialog.this, TYPE_GETDATA, 0);
			pb_zb.setVisibility(View.VISIBLE);
			ispause = false;
			tv_second.setVisibility(View.VISIBLE);
			tv_zb.setText("第1次获取数据");
		}
	}

	@Override
	public void onHttpError(String error, int type) {
		onHttpError(error);
	}


}

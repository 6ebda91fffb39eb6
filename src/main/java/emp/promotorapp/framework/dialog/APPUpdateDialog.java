/*
 * Shows the installed version beside the server version read from shared preferences, and lets the
 * user update, postpone, or force a download from the intranet or public address. Downloads go
 * through MCSWebDownLoadProvider while a reused ProgressDialog shows status. Failed attempts retry
 * by recursion and switch between intranet and public hosts, counted in PVDown and PBDown. Once
 * both counts reach three, showDownFaild offers a fresh retry. On success the system installer is
 * started and the application exits.
 */
package emp.promotorapp.framework.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.entity.AppVersion;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;

public class APPUpdateDialog extends Dialog implements android.view.View.OnClickListener{

	//更新版本要用到的一些信息
	private TextView tv_Cversion;
	private TextView tv_Sversion;
	private TextView txt_about;
	private TextView tv_upMessage;
	
	private Button bt_noupdate;
	
	private SharePreferenceUtil util;
	private AppVersion appversion;
	
	private SelectedListener mListener;//回调对象
	private Context dcontext;
	/**
	 * Only this constructor sets mListener; with the other one the "later" button just closes the
	 * dialog.
	 */
	public    APPUpdateDialog(Context context, SelectedListener listener){
		super(context);
		dcontext = context;
		this.mListener = listener;
	}
	private ProgressDialog mydownDialog;
	public    APPUpdateDialog(Context context){
		super(context);
		dcontext = context;
	}
	/**
	 * 回调接口
	 */
	public interface SelectedListener{
		/**
		 * 设置是否更新
		 */
		public void SetIsUpdate(Boolean isUpdate);
	}
	
	/**
	 * Attempt counters for the intranet (PVDown) and public (PBDown) hosts; only showDownFaild
	 * sets them back to zero.
	 */
	private int PVDown = 0;
	private int PBDown = 0;
	private String RMAPK_IntraUpdateURL = APIWEBSERVICE.RMAPK_UpdateURL;
	/**
	 * Built by replacing the first match of IntranetIP with outnetip; replaceFirst reads
	 * IntranetIP as a regular expression, so its dots match any character.
	 */
	private String RMAPK_OutUpdateURL = APIWEBSERVICE.RMAPK_UpdateURL.replaceFirst(MCApplication.getInstance().IntranetIP, MCApplication.getInstance().outnetip);
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView installs the layout, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioninfo);
		
		try {
			this.dismiss();
		} catch (Exception e) {}
		
		util = new SharePreferenceUtil(dcontext, "MCSPreferences");
		// Stays null when nothing was stored under this key; initView then shows the "unknown"
		// texts.
		appversion = (AppVersion) util.GetObjectValue("ServerVerison");
		initView();
	}
	private void initView() {
		tv_Cversion = (TextView) findViewById(R.id.tv_Cversion);
		tv_Sversion = (TextView) findViewById(R.id.tv_Sversion);
		txt_about = (TextView) findViewById(R.id.txt_about);
		tv_upMessage = (TextView) findViewById(R.id.tv_upMessage);
		
		//添加监听
		this.findViewById(R.id.bt_update).setOnClickListener(this);
		bt_noupdate=(Button) this.findViewById(R.id.bt_noupdate);
		bt_noupdate.setOnClickListener(this);
		this.findViewById(R.id.bt_OuterDown).setOnClickListener(this);
		this.findViewById(R.id.bt_InterDown).setOnClickListener(this);
		
		try {
			PackageInfo packageInfo = dcontext.getApplicationContext()
										 	  .getPackageManager()
										 	  .getPackageInfo(dcontext.getPackageName(), 0);
			int localVersion = packageInfo.versionCode;//获取本地版本
			
			//获取本地版本号
			tv_Cversion.setText("V"+packageInfo.versionName);
			if(appversion != null){
				tv_Sversion.setText("V"+appversion.getVersionName());//设置服务器版本
				// Only the server's current version code is compared for colouring; versionName is
				// used just for display.
				if (appversion.getCurrentVersion() > localVersion) {
					//设置字体颜色为红色
					tv_Sversion.setTextColor(dcontext.getResources().getColor(R.color.red));
				}
				
				//显示版本的一些说明
				txt_about.setText(appversion.getPublishRemark());
				
				// Example with local versionCode 5: server current 7 and mini 6 make the update
				// mandatory and hide the later button; mini 4 only offers the update.
				if (appversion.getMiniVersion() > localVersion 
					&& appversion.getCurrentVersion() > localVersion) {
					tv_upMessage.setText("本版本为必须更新版本，请及时下载更新。");
					//不显示稍微再说
					bt_noupdate.setVisibility(View.GONE);
				}
				else if(appversion.getCurrentVersion() > localVersion){
					tv_upMessage.setText("发现新版本，是否下载更新？");
				}
				//本地版本不低于服务器版本时 提示可重新下载安装包
				if(localVersion >= appversion.getCurrentVersion()){
					tv_upMessage.setText("暂无新版本发布,是否需要重新下载安装包更新APP？");
				}
			}else{
				tv_Sversion.setText("未知");
				txt_about.setText("服务器版本信息未知");
				tv_upMessage.setText("未能获取服务器版本信息，是否手动下载？");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		try{
			// Every button closes this dialog before acting; any download continues in the
			// progress dialog.
			this.dismiss();
		}catch (Exception e) {}

		switch(v.getId())
		{
			case R.id.bt_update://更新
				if(appversion!=null)
				{
					updateApk(appversion.getAppDownloadURL());
				}
				else	//已服务器校验信息获取最新更新，如果获取为空，则下载写死的
				{
					// With no stored server info, the fixed intranet package URL is used.
					updateApk(RMAPK_IntraUpdateURL);
				}
				break;
			case R.id.bt_noupdate://不更新 关闭对话框
				if(mListener!=null)
				{
					mListener.SetIsUpdate(false);
				}
				break;
			case R.id.bt_InterDown:
				// Manual download buttons start with a 100 ms delay, while the update button
				// passes 10000.
				DownAPP(RMAPK_IntraUpdateURL,100);
				break;
			case R.id.bt_OuterDown:
				DownAPP(RMAPK_OutUpdateURL,100);
				break;
		}
	}
	
	/**
	 * Set by the progress dialog's cancel button and never cleared, so every later download
	 * callback returns early.
	 */
	private Boolean ISCanCel = false;
	/**
	 * 更新Apk
	 * @param urlAddr
	 */
	protected void updateApk(String urlAddr) {
		//切换成区域地址[[如果是公网到内网]]
		if(urlAddr.indexOf(MCApplication.getInstance().ServerIP)<0)
		{
			String outnetip = MCApplication.getInstance().outnetip;
			String IntranetIP = MCApplication.getInstance().IntranetIP;
			if(MCApplication.getInstance().ServerIP.equals(IntranetIP))
			{
				urlAddr = urlAddr.replaceFirst(outnetip, IntranetIP);
			}
		}
		util.setIntValue("IsShowUPdateDialog", 1);
		
		if(mydownDialog!=null){
			if(!mydownDialog.isShowing()){
				mydownDialog.show();
			}
		}
		DownAPP(urlAddr, 10000);
	}
	
	/**
	 * Kept in a field so the cancel button cancels the attachment of the download currently
	 * running.
	 */
	Attachment att;
	private void DownAPP(final String urlAddr,int delayTime)
	{
		try {
			util.setIntValue("IsShowUPdateDialog", 1);
			//在下载之前先判断一下内网和公网的下载次数 均达到3次则直接提示失败
			if(PVDown >= 3 && PBDown >= 3){
				showDownFaild(urlAddr);
			}else{
				//内网与公网地址
				final String outnetip = MCApplication.getInstance().outnetip;
				final String IntranetIP = MCApplication.getInstance().IntranetIP;
				// Created once and reused by every retry, so the status text carries over from one
				// attempt to the next.
				if(mydownDialog == null){
					mydownDialog = new ProgressDialog(dcontext);
					mydownDialog.setTitle("软件升级中");
					mydownDialog.setMessage("下载准备中...");
					mydownDialog.setCancelable(false);
					mydownDialog.setButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ISCanCel = true;
							MCSWebDownLoadProvider.getInstatince().CancelDownApp(att);
						}
					});
				}
				if(!mydownDialog.isShowing()){
					mydownDialog.show();
				}
				
				if(urlAddr.indexOf(IntranetIP)>=0)
				{
					if(PVDown == 0){
						mydownDialog.setMessage("专网连接中...");
					}
				}else if(urlAddr.indexOf(outnetip)>=0){
					if(PBDown == 0){
						mydownDialog.setMessage("公网连接中...");
					}
				}
				
				// Each attempt builds a new Attachment with the same GUID and extension; only the
				// URL differs.
				att = new Attachment();
				att.setAttName(urlAddr);
				att.setExtName("apk");
				att.setGUID("YSLPMAPP");
				//构建下载的APP地址
				final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meichis";
				
				util.setIntValue("ISDownAPPIng", 1);
				
				MCSWebDownLoadProvider.getInstatince().DownLoadAPP(dir, att,delayTime,
													new MODCallback() {
														@Override
														public void execute(DONERESULT.ERRORCODE errcode, Object data) {
															// Copied so a host swap below changes only the URL
															// of the next attempt, not urlAddr used for the
															// retry message.
															String downpath = urlAddr;
															//如果是点击取消则不做处理
															if (errcode == DONERESULT.ERRORCODE.CANCEL || ISCanCel)
																return;
															if(errcode == DONERESULT.ERRORCODE.SUCCESS)
															{
																util.setIntValue("ISDownAPPIng", 0);
																mydownDialog.dismiss();
																Intent intent = new Intent(Intent.ACTION_VIEW);
																//打开下载好的安装包进行安装
																File f = new File(data.toString());
																intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");

																// The downloaded file path arrives in data and is
																// opened with the package-archive MIME type.
																dcontext.startActivity(intent);

																MCApplication.getInstance().exit();
															}
															else
															{

																// With no network, retries stop at once and the
																// failure prompt appears.
																if(!Tools.isConnected(dcontext)){
																	showDownFaild(urlAddr);
																}else{
																	// Trace from an intranet start: retries raise PVDown
																	// to 1, 2, 3; then the public URL is tried with
																	// PBDown 1, retried at 2 and 3; then the intranet
																	// URL with PVDown 4. That next DownAPP call sees
																	// both counts at or above three and shows the
																	// failure prompt.
																	if(downpath.indexOf(IntranetIP)>=0)
																	{
																		if(PVDown < 3){
																			PVDown++;
																			DownAPP(downpath,2000);
																		}else{
																			//内网访问三次启用公网 进行访问 并累加公网访问次数
																			downpath = downpath.replaceFirst(IntranetIP,
																					outnetip);
																			PBDown++;
																			DownAPP(downpath,10000);
																		}
																	}
																	else
																	{
																		if(PBDown<3){
																			PBDown++;
																			DownAPP(downpath,2000);
																		}else{
																			//公网访问三次启用内网 进行访问 并累加内网访问次数
																			downpath = downpath.replaceFirst(outnetip,
																					IntranetIP);
																			PVDown++;
																			DownAPP(downpath,10000);
																		}
																	}
																}
																// Chooses the label from the original urlAddr, so
																// after a host swap it names the host of the failed
																// call, not the next one.
																if(urlAddr.indexOf(IntranetIP)>=0){
																	mydownDialog.setMessage("专网连接第"+PVDown+"次重试");
																}else if(urlAddr.indexOf(outnetip)>=0){
																	mydownDialog.setMessage("公网连接第"+PBDown+"次重试");
																}
															}
														}

														@Override
														public void onDownloadSize(int size) {
															// The provider's size value is shown as a
															// percentage.
															util.setIntValue("ISDownAPPIng", 1);
															mydownDialog.setMessage("已下载："+size+"%");
														}
							
													});
			}
		} catch (final Exception e) {
		}
	}
	private void showDownFaild(final String urlAddr){
		try{
			// Resetting both counters lets a retry from the prompt start again with the full three
			// attempts on each host.
			PVDown = 0;
			PBDown = 0;
			try{
				util.setIntValue("ISDownAPPIng", 0);
				mydownDialog.setMessage("下载中断");
			}catch(Exception e){}
			mydownDialog.dismiss();
			//提示下载中断 可选择重新下载
			new AlertDialog.Builder(dcontext)
			   //对话框标题
			   .setTitle("下载中断")
			   //对话框显示信息
			   .setMessage("下载已中断，需要重试吗？")
			   //添加确定按钮 重新下载
			   .setNeutralButton("确定", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   // The retry uses the URL of the attempt that failed, with the long 10000
					   // delay.
					   DownAPP(urlAddr,10000);
				   }
			   })
			   //添加取消按钮 并设置取消事件
			   .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				   public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				   }
			   //显示对话框                                                  
			   }).show();
		}catch(Exception e){}
	}
}

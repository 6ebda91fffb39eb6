/*
 * Downloads files over HTTP on one background thread and reports the results through MODCallback.
 * The constructor starts DownLoadTransport, whose Looper thread creates rpcHandler and sets
 * bInitialized. The public request methods wrap their arguments in a RemoteProcessCallObject and
 * post it to rpcHandler, so requests run one at a time in the order they arrive. The worker
 * fetches the URL held in the attachment's name and writes the body to a file. It then posts
 * WebServiceReturn objects to UIHandler, which calls execute for a final result or onDownloadSize
 * for progress. CancelDownApp shares isCancel and CancelAtt with the worker's read loop so it can
 * stop a running download.
 */
package emp.promotorapp.framework.model.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.entity.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class MCSWebDownLoadProvider {
	private static MCSWebDownLoadProvider  instance;
	
	private Boolean isCancel=false;
	
	private Attachment CancelAtt=new Attachment(); 
	
	/**
	 * Creates the single instance on the first call. That call also runs the constructor that
	 * builds UIHandler, so the first caller's thread decides where every callback runs.
	 */
	public static MCSWebDownLoadProvider getInstatince(){
		if(instance==null)  instance=new MCSWebDownLoadProvider(); 
		return instance;
	}
	/**
	 * Set to true only by the worker thread, once its Looper and rpcHandler exist. Request methods
	 * called before then fail at once with FAILED_WEBSERVICE_INITIALIZED.
	 */
	private Boolean bInitialized=false;

	/**
	 * Carries a value from the worker thread to UIHandler: Errcode and OValue are read for message
	 * 1, and downSize for message 2.
	 */
	private class WebServiceReturn
	{
		MODCallback  callback; 
		DONERESULT.ERRORCODE  Errcode;
		Object                OValue;  
		int                   downSize;
	}
	
	/**
	 * One queued request. A delayTime of zero or less leaves the HTTP client's default connection
	 * timeout in place.
	 */
	private class RemoteProcessCallObject
	{
		String			Dir;//本次下载文件所存放的位置
		Attachment		att;
		MODCallback		callback;
		int				delayTime;//联网超时限制
	}
	
	/**
	 * Reports SUCCESS on both branches and does not wait for the worker thread, so bInitialized
	 * may still be false after the callback.
	 */
	public void Init(MODCallback callback)
	{
		if (bInitialized){
			callback.execute(DONERESULT.ERRORCODE.SUCCESS,null);
			return;			
		}
		callback.execute(DONERESULT.ERRORCODE.SUCCESS,null);
	}
	
	public void Deinit()
	{

	}
	
	public void DownLoadFile(String dir,Attachment att,MODCallback callback)
	{
		if (!bInitialized){
			callback.execute(DONERESULT.ERRORCODE.FAILED_WEBSERVICE_INITIALIZED,null);
			return;			
		}
		// Rewrites the host in the attachment's name before queuing. The two placeholder hosts
		// become ServerIP, then the intranet and outside addresses are swapped to match whichever
		// one ServerIP is. For example, when ServerIP equals IntranetIP, the first occurrence of
		// outnetip becomes IntranetIP. The caller's Attachment is changed in place.
		String outnetip=MCApplication.getInstance().outnetip;
		String IntranetIP=MCApplication.getInstance().IntranetIP;
		att.setAttName(att.getAttName().replaceFirst("hy.portal.example", MCApplication.getInstance().ServerIP));
		att.setAttName(att.getAttName().replaceFirst("vip.portal.example", MCApplication.getInstance().ServerIP));
		if(MCApplication.getInstance().ServerIP.equals(IntranetIP)){
			att.setAttName(att.getAttName().replaceFirst(outnetip, IntranetIP));//内网下替换成内网IP
		}else{
			att.setAttName(att.getAttName().replaceFirst(IntranetIP, outnetip));//外网下替换成外网IP
		}

		RemoteProcessCallObject rpcObj=new RemoteProcessCallObject();
		rpcObj.att=att;
		rpcObj.callback=callback;
		rpcObj.Dir=dir;
		rpcObj.delayTime=-1;

		Message msg=Message.obtain();
		// Code 100 falls to the default branch of the worker handler, which performs a full file
		// download.
		msg.what=100;
		msg.obj=rpcObj;
		rpcHandler.sendMessage(msg);
	}
	public void DownLoadFile(String dir,String guidStr,MODCallback callback)
	{
		Attachment  att=new Attachment();

		// The request URL is DownLoadUrl followed by the GUID, and the saved file will be named
		// after the GUID with a jpg extension.
		att.setAttName(MCApplication.getInstance().DownLoadUrl+guidStr);
		att.setExtName("jpg");
		att.setGUID(guidStr);
		DownLoadFile(dir,att,callback);
	}
	/**
	 * @param dir	本次下载app文件所存放的位置
	 * @param att	下载的app
	 * @param delayTime 联网超时时间限制，-1表示使用默认的超时时间
	 * @param callback	
	 */
	public void DownLoadAPP(String dir, Attachment att, int delayTime, MODCallback callback)
	{
		if (!bInitialized){
			callback.execute(DONERESULT.ERRORCODE.FAILED_WEBSERVICE_INITIALIZED,null);
			return;			
		}
		RemoteProcessCallObject rpcObj=new RemoteProcessCallObject();
		rpcObj.att=att;
		rpcObj.callback=callback;
		rpcObj.Dir=dir;
		rpcObj.delayTime=delayTime;
		Message msg=Message.obtain();
		msg.what=100;
		msg.obj=rpcObj;
		rpcHandler.sendMessage(msg);
	}

	/**
	 * Only the download whose Attachment is this very object, compared by reference, stops. The
	 * worker checks the flag after each chunk it reads.
	 */
	public void CancelDownApp(Attachment att){
		CancelAtt=att;
		isCancel=true;
	}
	
	/**
	 * 测试http连接是否通同 
	 * @param dir　目录（测试时不使用）
	 * @param att　要请求的地址
	 * @param delayTime　等待返回时间限制
	 * @param callback
	 */
	public void TestHttpState(String  dir,Attachment att,int delayTime,MODCallback callback)
	{
		if (!bInitialized){
			callback.execute(DONERESULT.ERRORCODE.FAILED_WEBSERVICE_INITIALIZED,null);
			return;			
		}
		
		RemoteProcessCallObject rpcObj=new RemoteProcessCallObject();
		rpcObj.att=att;
		rpcObj.callback=callback;
		rpcObj.Dir=dir;
		rpcObj.delayTime=delayTime;
		Message msg=Message.obtain();
		// Code 1001 makes the worker check only for status 200 and report SUCCESS, without writing
		// anything to disk.
		msg.what=1001;
		msg.obj=rpcObj;
		rpcHandler.sendMessage(msg); 
	}	 
	 
	private Handler rpcHandler;
	private Handler UIHandler;

	public MCSWebDownLoadProvider(){
		// Handler() binds to the Looper of the constructing thread, so that thread must have one,
		// and both results and progress run there.
		if(UIHandler==null){
			UIHandler=new Handler(){
				public void handleMessage(Message msg){
					WebServiceReturn wsr=(WebServiceReturn) msg.obj;
					switch (msg.what)
					{
					case 1:
						wsr.callback.execute(wsr.Errcode, wsr.OValue);
						break;
					case 2:
						wsr.callback.onDownloadSize(wsr.downSize);
						break;
					}
				}
			};
		}
		transport = new DownLoadTransport();
		transport.start();
	}

	private DownLoadTransport transport = null;
	/**
	 * Runs its own Looper, so rpcHandler handles the queued requests serially on this thread.
	 */
	private class DownLoadTransport extends Thread{
		public DownLoadTransport(){
			
		}
		private Looper thisLooper=null;
		
		public void run(){
			Looper.prepare();
			thisLooper=Looper.myLooper();
			bInitialized=true;			
			rpcHandler=new Handler()
			{
				public void handleMessage(Message msg)
				{							
					System.setProperty("http.keepAlive","false");
					RemoteProcessCallObject rpcObj=(RemoteProcessCallObject)msg.obj;

					//返回httpresponse成功后写入文件
					
					//进度通知的步长（百分比）
					final  int  progressStep=2;  
					
					Attachment   matt=rpcObj.att;

					// A new client is built for every request, so the timeout set here applies
					// only to this one.
					HttpClient client=new DefaultHttpClient();
					if (rpcObj.delayTime>0){
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, rpcObj.delayTime);
					}
					
					HttpGet get=new HttpGet(matt.getAttName());
					try{
						switch (msg.what)
						{
						case 1001:
							HttpResponse response=client.execute(get);
							int statusCode=response.getStatusLine().getStatusCode();
							// A non-200 status is turned into an exception, so the catch block
							// reports FAILED_UPDATEAPP.
							if(200==statusCode){
								WebServiceReturn wsr=new WebServiceReturn();
								wsr.callback=rpcObj.callback;
								wsr.Errcode=DONERESULT.ERRORCODE.SUCCESS;

								Message  toIUI=UIHandler.obtainMessage();
								toIUI.obj=wsr;
								toIUI.what=1;
								UIHandler.sendMessage(toIUI);
							}else{
								throw new Exception("HTTP "+statusCode);
							}
							break;
						default:
							HttpResponse response1=client.execute(get);
							if(200!=response1.getStatusLine().getStatusCode()){
								throw new Exception("HTTP "+response1.getStatusLine().getStatusCode());
							}
							WebServiceReturn wsr=new WebServiceReturn();
							HttpEntity entity=response1.getEntity();
							String   filename=matt.getGUID()+"."+matt.getExtName();
							String   dir=rpcObj.Dir;
							File filepath=new File(dir);
							if(!filepath.exists()){
								filepath.mkdirs();
							}
							long     length=entity.getContentLength();
							// When the server sends no length, the attachment's file size times
							// 1024 is used instead. If that is also zero, no progress is reported.
							if (length<=0)  length=matt.getFileSize()*1024;
							InputStream  is=entity.getContent();
							FileOutputStream fileOutputStream;
							if(is!=null){
								File file = new File(dir, filename);
								// Passing false truncates any existing file with the same GUID and
								// extension.
								fileOutputStream = new FileOutputStream(file, false);
								byte[] buf=new byte[1024];
								long count=0;  int  updateCount=0;
								boolean canceled=false;
								while(true){
									int  ch=is.read(buf);
									if(ch==-1) {
										break;
									}
									if(isCancel==true&&matt==CancelAtt){
										canceled=true;
										break;
									}
									fileOutputStream.write(buf, 0, ch);
									count+=ch;
									if (length>0){									
										// The first chunk always reports 2. After that, a report
										// fires when the percentage done minus the step reaches
										// the last reported value, and updateCount grows by only 2
										// per report. Example: with length 10000 and count 400,
										// 100*400/10000 - 2 = 2, which is at least 2, so 4 is
										// reported.
										if (updateCount==0||(100*count/length-progressStep)>=updateCount){
											updateCount+=progressStep;
											wsr.callback=rpcObj.callback;
											wsr.downSize=updateCount;

											Message  toIUI=UIHandler.obtainMessage();
											toIUI.obj=wsr;
											toIUI.what=2;
											UIHandler.sendMessage(toIUI);
										}
									}
								}
								if(canceled){
									//下载被取消，关闭连接并通知取消
									try{
										is.close();
										fileOutputStream.close();
										get.abort();
										wsr.callback=rpcObj.callback;
										wsr.Errcode=DONERESULT.ERRORCODE.CANCEL;
										wsr.OValue=file.getPath();
										// The partial file is deleted only when the process exits,
										// so it stays on disk until then, and the CANCEL result
										// still carries its path.
										file.deleteOnExit();

										Message  toIUI=UIHandler.obtainMessage();
										toIUI.obj=wsr;
										toIUI.what=1;
										UIHandler.sendMessage(toIUI);
									}catch(Exception e){
									}
									// Leaves the switch, so the success result below is never sent
									// for a cancelled download.
									break;
								}
								fileOutputStream.flush();
								if(fileOutputStream!=null){
									fileOutputStream.close();
									wsr.callback=rpcObj.callback;
									wsr.Errcode=DONERESULT.ERRORCODE.SUCCESS;
									wsr.OValue=file.getPath();

									Message  toIUI=UIHandler.obtainMessage();
									toIUI.obj=wsr;
									toIUI.what=1;
									UIHandler.sendMessage(toIUI);
								}
							}else{
								wsr.callback=rpcObj.callback;
								wsr.Errcode=DONERESULT.ERRORCODE.FAILED_UPDATEAPP;
								wsr.OValue=null;

								Message  toIUI=UIHandler.obtainMessage();
								toIUI.obj=wsr;
								toIUI.what=1;
								UIHandler.sendMessage(toIUI);
							}
							break;
						}	
					}catch(Exception e){
						// Network, file and status errors all end here and reach the callback as
						// FAILED_UPDATEAPP with a null value, for both tests and downloads.
						e.printStackTrace();
						WebServiceReturn wsr=new WebServiceReturn();
						wsr.callback=rpcObj.callback;
						wsr.Errcode=DONERESULT.ERRORCODE.FAILED_UPDATEAPP;
						wsr.OValue=null;

						Message  toIUI=UIHandler.obtainMessage();
						toIUI.obj=wsr;
						toIUI.what=1;
						UIHandler.sendMessage(toIUI);
					}finally{
						// Aborting after every request releases the connection, including after
						// requests that succeeded.
						if(get!=null)
							get.abort();
					} 

				}
			};
			Looper.loop();
		}	
		/**
		 * Returns null until run has prepared the Looper on the worker thread.
		 */
		public Looper  getLooper(){
			return  thisLooper;
		}
	};
}

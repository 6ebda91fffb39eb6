/*
 * Runs the app's home screen. Without an auth key it shows the login and register panel; with one
 * it asks the server for the user's notices and shows how many are unread. It also runs an
 * advertisement carousel: ads come from a cached list or a server request, each ad becomes an
 * image page in a ViewPager, and a background thread moves to the next page every three seconds
 * through a Handler on the UI thread. Ad images load per page from the memory cache, then a file
 * under imageDir, then a download. Requests go out through the base class's sendRequest, are built
 * in getRequestContent and are answered in parseResponse.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Advertisement;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Notice;
import emp.promotorapp.framework.entity.UserInfo;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;
import emp.promotorapp.framework.widget.AdvViewPager;
import emp.promotorapp.framework.widget.MCSImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MainInfoActivity  extends  BaseHttpActivity
{

	        /**
	         * advlist and advs stay index-aligned: page i of advs shows the image of
	         * advlist.get(i), which AdvAdapter.instantiateItem relies on.
	         */
	        private ArrayList<Advertisement> advlist = new ArrayList<Advertisement>();//首页的广告条集合
	        
			/**
			 * Rebuilt on every setadv call; the adapter reads its size as the page count.
			 */
			private List<View> advs;    //存放广告条的集合
			/**
			 * Created and started by the first setadv call only, and interrupted in onDestroy to
			 * end its loop.
			 */
			private Thread carouselthread; // 轮播广告的线程
			/**
			 * Shared by all pages and download callbacks; it holds the bitmap most recently taken
			 * from the cache or decoded.
			 */
			private Bitmap image;
			private String imageDir;
			/**
			 * Maps a page position to its image URL while that image is downloading; setGifImage
			 * returns early for a position found here.
			 */
			private HashMap<Integer, String> doanloadadGuids = new HashMap<Integer, String>();
			private AdvAdapter advadapter = new AdvAdapter();// 广告条适配器

			private RelativeLayout rlAdv;
			private RelativeLayout funBtnsLL;
			private Button mainLogin; 
			private Button mainRegister; 
			private RelativeLayout msgLL; 
			private TextView txt_noticecount;
			private LinearLayout unLL4;
			/**
			 * Page index moved forward by the carousel thread and wrapped back to 0 after the last
			 * page.
			 */
			private int currentPage = 0;

			/**
			 * Request type codes passed to sendRequest and read back in getRequestContent and
			 * parseResponse.
			 */
			private static final int TYPE_GETMYNOTICELIST = 0;
			private static final int TYPE_GETBALANCE = 1;
			private static final int TYPE_GetAdvertisementList = 100; 
			
			/**
			 * Loaded from util only on the logged-in path of onCreate; it stays null otherwise.
			 */
			UserInfo user; 
			
			private int keyBackClickCount = 0; 

	
//==============================================================================================================================================
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before initView, which looks up views in it.
			setContentView(R.layout.maininfo); 
			initView();  
			
			if(TextUtils.isEmpty(AuthKey)){ 
				funBtnsLL.setVisibility(View.VISIBLE); 
				Toast.makeText(MainInfoActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				
			}else{
				funBtnsLL.setVisibility(View.GONE); 

				// A logged-in session with no stored UserInfo closes the screen before any notice
				// or ad work starts.
				user = (UserInfo)util.GetObjectValue("UserInfo");
				if(user == null){ 
					this.finish();
					return;
				}
				sendRequest(this, TYPE_GETMYNOTICELIST, 0);
			}
			
			
			// A cached ad list is shown at once; with no cache, a fetch is requested and the
			// stored fetch time is removed.
			advlist = (ArrayList<Advertisement>)util.GetObjectValue("AdvertisementList");
			if(advlist != null){
				try {
					setadv();
				} catch (Exception e) {}
			}else{  
				sendRequest(this, TYPE_GetAdvertisementList, 0);
				util.Remove("GetPDTInfoTime");
			}
			
			// The list is fetched again when no fetch time is stored or the last fetch is over 10
			// minutes old. The integer division truncates: 660000 ms gives 11 and fetches, while
			// 10 min 59 s gives 10 and does not.
			long lastactivetime = util.getLongValue("GetPDTInfoTime");
			if(lastactivetime == 0 || (System.currentTimeMillis() - lastactivetime)/1000/60 > 10){
				sendRequest(this, TYPE_GetAdvertisementList, 0);
			}
			
			
			

		}
		
		/**
		 * Builds one clickable image view per ad into a new advs list, attaches the shared adapter
		 * and starts the carousel. Both callers catch and ignore any exception it throws.
		 */
		private void setadv() {
			//绑定ViewPager以及设置各种监听器
			final AdvViewPager vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv); 
			vpAdv.setBackgroundResource(R.color.white); 
			ViewGroup vg = (ViewGroup) rlAdv.findViewById(R.id.viewGroup);
			vg.removeAllViews();

			// 每少一个页面将new的图片增加到advs中,然后通知Adapter更新ViewPager
			advs = new ArrayList<View>();
			if (advlist != null) {
				for (final Advertisement m:advlist) { 
					MCSImageView iv = new MCSImageView(MainInfoActivity.this); 
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
				    // A placeholder until setGifImage supplies the real bitmap when the page is
				    // instantiated.
				    iv.setImageResource(R.drawable.loading_01);
				    
				    iv.setOnClickListener(new View.OnClickListener() { 
						@Override 
						public void onClick(View v) { 
							if(m.getNoticeID() != 0){
								Bundle pBundle = new Bundle();
								pBundle.putInt("NoticeID", m.getNoticeID());
								openActivity(NT_NoticeDetailBaseHttpActivity.class,pBundle);
							}else if(!TextUtils.isEmpty(m.getURL())){
								 Uri uri = Uri.parse(m.getURL().indexOf("?")>0?(m.getURL()+"&AuthKey="+ AuthKey):(m.getURL() + "?AuthKey=" + AuthKey));
								 startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						} 
			        });  
					advs.add(iv); 
				} 
			}

			// Setting the adapter again makes the ViewPager read the count from the new advs list.
			vpAdv.setAdapter(advadapter);
			vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
				@Override
				public void onPageSelected(int position) 
				{	 
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) { 
				}
			});

			// 每3秒钟切换一个广告栏
			final Handler handler = new Handler() {
				@Override

				public void handleMessage(Message msg) {
					// msg.what carries the target page index, so the ViewPager is changed on the
					// UI thread that created this Handler.
					vpAdv.setCurrentItem(msg.what);
					super.handleMessage(msg);
				}
			};

			// Later calls leave the running thread alone. It keeps using the handler from the
			// first call but reads the current advs size on every tick.
			if (carouselthread == null) {
				carouselthread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) { 
							try { 
								Thread.sleep(3000);
								currentPage++;
								// With three ads the index runs 1, 2, 0, 1 and so on.
								if (currentPage > advs.size() - 1) {
									currentPage = 0;
								}
								handler.sendEmptyMessage(currentPage);
							} catch (InterruptedException e) {
								e.printStackTrace();
								// Interrupted when the screen is destroyed.
								break;
							}
						}
					}
				});
				carouselthread.start();
			}
		}
		
		
		

//==============================================================================================================================================

	
	@Override 
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the request, and local types are built
		// only when it returns null. A type matched by no case returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);  	
	    if (remoteProcessCall == null){
	    	  switch (type){  
	    		case TYPE_GetAdvertisementList: //广告列表 
			    	  remoteProcessCall = new RemoteProcessCall(); 
					  remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
					  remoteProcessCall.Method = "GetAdvertisementListJson"; 
					  Map<String, Object> Params = new HashMap<String, Object>(); 
					  Params.put("AuthKey", AuthKey);
					  remoteProcessCall.Params = Params;
			    	  break; 
	    		case TYPE_GETMYNOTICELIST: //个人公告 
			    	  remoteProcessCall = new RemoteProcessCall(); 
					  remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;
					  remoteProcessCall.Method = "GetMyNoticeListJson"; 
					  Map<String, Object> Params1 = new HashMap<String, Object>(); 
					  Params1.put("AuthKey", AuthKey);
					  remoteProcessCall.Params = Params1;
			    	  break;
	    		case TYPE_GETBALANCE: //查询余额
			    	  remoteProcessCall = new RemoteProcessCall(); 
			    	  remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
					  remoteProcessCall.Method = "GetRetailerBalance"; 
					  Map<String, Object> Params2 = new HashMap<String, Object>(); 
					  Params2.put("AuthKey", AuthKey); 
					  // Needs user, which is set only when AuthKey was present in onCreate.
					  Params2.put("ClientID",user.getClientID());
					  remoteProcessCall.Params = Params2;
			    	  break;
	    	  }
	    }
	    return remoteProcessCall;
	}
	
	   
		@Override
		public boolean parseResponse(int type, Object response) { 
			// The progress dialog is dismissed for every response before it is parsed.
			removeDialog(DIALOG_PROGRESS);
			
			// Responses the base class does not handle are read as a SoapObject whose first
			// property carries the payload; the method always returns true.
			if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response; 
			switch (type) { 
	    	 case TYPE_GetAdvertisementList: {  
	    		 String strvalue = soapObject.getPropertyAsString(0); 
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Advertisement>>() {}.getType();
					// An empty or unreadable list keeps the advertisements shown, so advlist
					// always matches the pages in advs.
					ArrayList<Advertisement> newadvlist = null;
					try 
					{
						// A JSON parse failure is caught and leaves newadvlist null.
						newadvlist = gson.fromJson(strvalue, listType);
					} catch (Exception e) {} 
					// Only a non-empty list replaces the current one; it is cached together with
					// the current time, which onCreate's freshness check reads.
					if(newadvlist != null && newadvlist.size() > 0){
						advlist = newadvlist;
						util.setObjectValue("AdvertisementList", advlist);
						util.setLongValue("GetPDTInfoTime", System.currentTimeMillis());
						try {
							setadv();
						} catch (Exception e) {} 
					} 
	        	break;
	        } 
	        case TYPE_GETMYNOTICELIST:{  
				Gson gson = new Gson();
				Type typeToken = new TypeToken<ArrayList<Notice>>() {}.getType();
				// The notice payload is AES-encrypted; a null result from decrypt skips the count
				// entirely.
				String Aesvalue = new AESProvider().decrypt(soapObject.getProperty(0).toString());
				if(Aesvalue != null){
					ArrayList<Notice> noticelist = gson.fromJson(Aesvalue, typeToken); 
					if(noticelist != null){
						int count = 0;
			        	 // Counts notices whose getHasRead is false: 5 notices with 2 read give 3.
			        	 // With 0 unread, the banner and the application count are left untouched.
			        	 for (Notice m : noticelist) { 
							 if(!m.getHasRead()) count++;
						}
			        	 if(count > 0){
			        		 MCApplication.getInstance().noticeCount = count;
			        		 
			        		 unLL4.setVisibility(View.VISIBLE);
							 txt_noticecount.setText("您有"+String.valueOf(count) + "条公告未读");
			        	 }
			        	 // Only the count is kept, so the parsed list is emptied after counting.
			        	 noticelist.clear(); 
					} 
				}
	        	break;
	        }  
	         
	        } 
			}
			return true;
		}
		 

	     
		
		/**
		 * Finds the views and registers this activity as the click listener for the login, more
		 * and notice-banner views and the function tiles; onClick dispatches on view ID.
		 */
		private void initView() {  
 
			funBtnsLL = (RelativeLayout)findViewById(R.id.funBtnsLL);
			mainLogin = (Button)findViewById(R.id.mainLogin);
			mainRegister = (Button)findViewById(R.id.mainRegister);
			mainLogin.setOnClickListener(this);
			mainRegister.setOnClickListener(this); 
			
			
			findViewById(R.id.bt_more).setOnClickListener(this);
	        unLL4 = (LinearLayout)findViewById(R.id.unLL4);
	        txt_noticecount = (TextView)findViewById(R.id.txt_noticecount);
			unLL4.setOnClickListener(this);
			
			rlAdv = (RelativeLayout)findViewById(R.id.rlAdv); 
			// Downloaded ad images are stored in, and looked up from, this directory under the
			// external storage root.
			imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ getResources().getString(R.string.HDImagePath); 

			// Each tile pairs a button with its surrounding clickable area and its pressed and
			// normal images.
			getButton(R.id.bt_search,R.id.ll_search,R.drawable.searchmb_press,R.drawable.searchmb);  
			getButton(R.id.bt_add,R.id.ll_add,R.drawable.addmember_press,R.drawable.addmember);  
			getButton(R.id.bt_addpoint,R.id.ll_addpoint,R.drawable.icon_1_n_press,R.drawable.icon_1_n);  
			getButton(R.id.bt_Exchangedetail,R.id.ll_Exchangedetail,R.drawable.tab_product_press,R.drawable.tab_product);  

			/*盘点*/
			getButton(R.id.bt_getgift,R.id.ll_getgift,R.drawable.searchsellout_press,R.drawable.searchsellout); 
			getButton(R.id.bt_inventscanin,R.id.ll_inventscanin,R.drawable.inventscanin_press,R.drawable.inventscanin); 
			getButton(R.id.btn_inventhistory,R.id.ll_inventhistory,R.drawable.invent_press,R.drawable.invent); 
			
			getButton(R.id.bt_sellout,R.id.ll_sellout,R.drawable.searchsellout_press,R.drawable.searchsellout); 
		} 

		
		/**
		 * 
		 * @param button     ：按钮ID
		 * @param ll	     : 点击区域：LL
		 * @param FocusedBG  : Pressed图片 
		 * @param NormalBG   : Normal图片
		 */ 
		private void getButton(int button,int ll,int FocusedBG,int NormalBG){   
			// Only the surrounding area gets the click and touch listeners; the touch listener
			// changes the button's look, so onClick matches the area IDs, not the button IDs.
			Button btn = (Button)findViewById(button);
			 
			findViewById(ll).setOnClickListener(this);
			findViewById(ll).setOnTouchListener(new MCS_LLStyleOnTouchListener(btn,FocusedBG,NormalBG));  
		} 
		
		@Override
		public void onClick(View v) {
			// The base class sees every click first.
			super.onClick(v);
			switch (v.getId())  
			{     
			case R.id.unLL4:
				openActivity(NT_NoticeListBaseHttpActivity.class);
				break;   
			case R.id.mainLogin:
				Intent loginIntent = new Intent(this, LoginBaseActivity.class);
				startActivity(loginIntent);
				break;   
			case R.id.bt_more:
	    	    openActivity(MoreActivity.class); 
	    	    break;  
			// These tiles all open the same search screen.
			case R.id.ll_giftscan: 
			case R.id.ll_search: 
			case R.id.ll_addpoint:  
			case R.id.ll_Exchangedetail: { 
				 Intent findIntent = new Intent(this,MB_FindBaseActivity.class);  
	        	 startActivity(findIntent);
	        	 break;
			} 
			case R.id.ll_add: { 
				Intent iaddmember = new Intent(this, MB_MemberDetailActivity.class);
	    		iaddmember.putExtra("MMcode", 2001);
	    		startActivity(iaddmember);  
	    		break;
			} 
			
			
			case R.id.ll_getgift:
				openActivity(PDT_FeebieRuleActivity.class);  
				break;     
			case R.id.ll_inventhistory:
				openActivity(Inventory_CheckHistoryActivity.class);  
				break;   
			case R.id.ll_inventscanin: {
				Intent i_putin = new Intent(this, Inventory_PutInBaseActivity.class); 
			    startActivity(i_putin); 
	        	break; 
			} 
			case R.id.ll_sellout: {
				Intent i_searchsellout = new Intent(this, CM_SellOutListActivity.class); 
				startActivity(i_searchsellout);  
	        	break;
			} 
		}
	}
		 
		
		/**
		 * 加载网络图片到本地
		 * @param position      广告位置
		 * @param gisImageView  显示图片的ImageView
		 * @param imageGUID     图片地址
		 */ 
		private void setGifImage(int position,ImageView gisImageView, String imageGUID) { 
			 // A recycled shared bitmap makes every page fall back to the logo background.
			 // Otherwise the order is memory cache, then skip if a download is in flight, then
			 // local file, then download.
			 if(image != null && image.isRecycled()){
				 gisImageView.setBackgroundResource(R.drawable.company_logo); 
			 }else{
				 image = null;  
				 image = MCApplication.getInstance().cachImages.getBitmapFromMemoryCache(imageGUID); 
				 if(image == null){ 
					 // 该位置的图片正在下载中
					 if(doanloadadGuids.containsKey(position)){
						 return;
					 }
					 File localImageFile = new File(imageDir,imageGUID.substring(imageGUID.lastIndexOf("/")+1));   
					 if (localImageFile.exists()) {   
						 try { 
							image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath()); 
					        if(image != null){
					        	MCApplication.getInstance().cachImages.addBitmapToMemoryCache(imageGUID, image);
					        	gisImageView.setImageBitmap(image); 
					        }else{ 
					        	 // A file that fails to decode is deleted and downloaded again.
					        	 localImageFile.delete(); 
					        	 downloadImage2(gisImageView,imageGUID,position);
					        } 
						 } catch (OutOfMemoryError e) {
							 e.printStackTrace(); 
						 } catch(Exception e){ 
							 e.printStackTrace();
						 } 
					 }else{  
						 downloadImage2(gisImageView,imageGUID,position);
			        } 
				 }else{   
				     gisImageView.setImageBitmap(image);  
				 }
			 } 
		}  
		
		
		/**
		 * Records the position before starting, so a page instantiated again during the download
		 * does not start a second one.
		 */
		private void downloadImage2(final ImageView gisImageView, final String imageUrl,final int position) {
			  try {
				  //本地不存在，从网络下载 
				 doanloadadGuids.put(position, imageUrl);
				 
				 Attachment att = new Attachment(); 
				 att.setAttName(imageUrl);
				 att.setExtName(imageUrl.substring(imageUrl.lastIndexOf(".")+1));
				 att.setGUID(imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.lastIndexOf(".")));
			
				 // On success obj holds the saved file path: the file is decoded, cached under its
				 // URL and shown. On failure the position stays recorded, so setGifImage keeps
				 // returning early for it.
				 MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {
					 
					@Override 
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) { 
						// Update ImageView 
						 image = null;
						if(errcode == DONERESULT.ERRORCODE.SUCCESS){    
							 try {
								image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
								doanloadadGuids.remove(position); 
								MCApplication.getInstance().cachImages.addBitmapToMemoryCache(imageUrl, image);  
								gisImageView.setImageBitmap(image);  
						     } catch (OutOfMemoryError e) {
						    	e.printStackTrace();
						     } catch(Exception e){
						    	e.printStackTrace();
						     }  				
						} 
					}

					@Override
					public void onDownloadSize(int size) {}
				 });  
			  	}catch (Exception e) {
					 e.printStackTrace();
			} 
		} 
		
		/** 
		 * 广告适配器
		 * 
		 */
		class AdvAdapter extends PagerAdapter {
			/**
			 * Supplies the pages from advs and loads each page's image only when it is
			 * instantiated.
			 */
			@Override
			public int getCount() {
				return advs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			/**
			 * The view is removed from the pager but kept in advs, so instantiating it again
			 * reuses the same view and loads its image again.
			 */
			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager) container).removeView(advs.get(position));
			}

			@Override
			public Object instantiateItem(View container, final int position) {
				((ViewPager) container).addView(advs.get(position));
				// Uses advlist at the same position as advs, so the two lists must have matching
				// entries.
				setGifImage(position,(ImageView)advs.get(position),advlist.get(position).getImageURL());  
				
				return advs.get(position);
			}
		}

		@Override
		protected void onResume() {  
			super.onResume();
			// Clears the back-press counter whenever the screen returns to the foreground.
			keyBackClickCount = 0; 
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (carouselthread != null) {
				// Ends the carousel loop through the InterruptedException thrown in its sleep.
				carouselthread.interrupt();
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) { 
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed and shows an exit confirmation instead of closing the screen;
				// other keys go to the base class.
				Tools.ShowFinishMessage(MainInfoActivity.this, "请确认是否退出应用？");
				return true;
			}  
			return super.onKeyDown(keyCode, event);
		} 
		 
		  
		
}

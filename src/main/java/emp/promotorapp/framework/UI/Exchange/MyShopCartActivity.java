/*
 * Shows the logged-in member's points-exchange cart. It loads the member's cart rows from a local
 * database on a background task and lists them with quantity controls and delete buttons, keeping
 * a running points total. The points balance comes from the launching intent or, when absent, from
 * a remote balance call; checkout compares it with the cart total before opening the address
 * screen. Gift pictures are looked up in a soft-reference memory cache, then as files in an
 * external-storage folder, then through a remote call for a download URL followed by a file
 * download. Request keys link these steps: a fixed negative key for the balance, and
 * position-plus-one keys for images, each mapped to a GUID while its request is pending.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.ShopCard;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;
import emp.promotorapp.framework.widget.ChangeNumView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyShopCartActivity extends BaseHttpActivity {

	
	private static final String LOG_TAG = MyShopCartActivity.class.getSimpleName();

	private TextView myshopcart_userName;

	private TextView myshopcart_userPoint;

	private TextView myshopcart_cartallPoint;

	private Button myshopcart_goon;

	private Button myshopcart_payoff;

	private ListView myshopcart_list;

	private ShopCardDBProvider mShopCardDBProvider;

	List<ShopCard> shopCards;

	private int customerId;// 用户id

	GiftAdapter mOrderAdapter;
	Member member;
	
	//异步请求标记keys
	private static final int TYPE_GETPOINTSBALANCE = -1000;
	/**
	 * Image request keys are list position plus one, so they start here and stay positive; that
	 * keeps them apart from the negative balance key in the reqType checks.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;

	/**
	 * Soft references let the garbage collector reclaim decoded bitmaps under memory pressure; a
	 * cleared entry is treated as a cache miss in setGifImage.
	 */
	private HashMap<String,SoftReference<Bitmap>> cachImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds request key to GUID for image requests still in flight; setGifImage checks its values
	 * so the same GUID is not requested twice, and the download callback removes the key.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	private double balancePoints;
	private String imageDir;
	/**
	 * Cart total from the last showTotalPoints run, compared against balancePoints at checkout.
	 */
	private int allPoints = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.myshopcart);
		
		((TextView)this.findViewById(R.id.txtTitle)).setText("会员积分兑换");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		
		// Downloaded and cached gift images live in this external-storage folder, named by GUID.
		imageDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(getResources().getString(R.string.ImagePath)).toString();
		
		Intent intent = getIntent();
		// 当前用户名称
		member = (Member) util.GetObjectValue("Member");
		
		String userdc = member.getName();
		//当前积分余额
		String  balancePointstemp = intent.getStringExtra("balancePoints");
		// Without a balance from the caller the field stays 0 until the remote balance reply
		// arrives and updates the label.
		if( balancePointstemp == null){
			sendRequest(this,TYPE_GETPOINTSBALANCE, 0);
		}else{
			balancePoints = Double.parseDouble(balancePointstemp);
		}		
		// 客户id
		customerId = member.getCRMID();
		// finish() only schedules closing, so the rest of onCreate still runs and sets up the
		// views.
		if (customerId == 0) {
			finish();
		}
		myshopcart_userName = (TextView) this.findViewById(R.id.myshopcart_userName);
		myshopcart_userPoint = (TextView) this.findViewById(R.id.myshopcart_userPoint);

		myshopcart_userName.setText(userdc);
		myshopcart_userPoint.setText(" 积分余额"+formatter.format(balancePoints)+"分");

		
		
		myshopcart_list = (ListView) this.findViewById(R.id.myshopcart_list);
		mOrderAdapter = new GiftAdapter(this);
		myshopcart_list.setAdapter(mOrderAdapter);
		
		myshopcart_cartallPoint = (TextView) this.findViewById(R.id.myshopcart_cartallPoint);
		myshopcart_goon = (Button) this.findViewById(R.id.myshopcart_goon);
		myshopcart_goon.setOnClickListener(this);

		myshopcart_payoff = (Button) this.findViewById(R.id.myshopcart_payoff);
		myshopcart_payoff.setOnClickListener(this);
	
		
		// The provider must exist before filleShocartList, because the task captures it at
		// construction.
		mShopCardDBProvider = new ShopCardDBProvider(this);
		
		filleShocartList();
	}

	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.myshopcart_goon: { // 继续购物
			Intent is = new Intent(this, MB_MemberTabActivity.class);
			// CLEAR_TOP returns to an existing member tab screen instead of stacking a new one;
			// the extra selects its second tab.
			is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			is.putExtra("TAB", "tab2");
			startActivity(is);
			finish();
			break;
		}
		case R.id.myshopcart_payoff: // 结算
			// Starts a fresh asynchronous reload; the balance check below runs immediately with
			// the current allPoints.
			filleShocartList();
			//积分余额小于消耗积分
			if (balancePoints < allPoints) {
				Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
			} else {
				Bundle bundle = new Bundle();
				// The balance is passed on as a string, the same form this screen reads from its
				// own intent extra.
				bundle.putString("balancePoints", String.valueOf(balancePoints));
				this.openActivity(OrderAddAddressActivity.class,bundle);
			}
			break;
		default:
			break;
		}
	}
	
	private void filleShocartList() {
		// A new task each time, since an AsyncTask instance can be executed only once.
		LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(mShopCardDBProvider);
		loadShopCardAsyncTask.execute();
	}

	class LoadShopCardAsyncTask extends AsyncTask<Void, Void, List<ShopCard>> {

		ShopCardDBProvider shopCardDBProvider;

		public LoadShopCardAsyncTask(ShopCardDBProvider shopCardDBProvider) {
			this.shopCardDBProvider = shopCardDBProvider;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(null, getString(R.string.loading_data), null, null, true);
		}

		@Override
		protected List<ShopCard> doInBackground(Void... params) {
			
			List<ShopCard> shopCards = new ArrayList<ShopCard>();
			Cursor c = null;
			try {
				// The query result becomes the global cart badge count below, so the count
				// reflects the database rather than local edits.
				c = shopCardDBProvider.queryMyshopCart(customerId, 1);
				int count = c.getCount();
				Log.d("cody", "shopcard size:" + count);
				MCApplication.shopcartNum = count;
				if (count > 0) {
					// moveToFirst is only reached when count is positive, so the do-while always
					// starts on a valid row.
					c.moveToFirst();
					do {
						ShopCard shopCard = new ShopCard();
						shopCard.set_id(c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
						shopCard.setMemberId(c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_MEMBERID)));
						shopCard.setGiftID(c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
						shopCard.setGiftName(c.getString(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
						shopCard.setGiftPoint(c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
						shopCard.setGiftIconGUID(c.getString(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
						shopCard.setBuyNumber(c.getInt(c.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
						shopCards.add(shopCard);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed even after an exception; it is null only if the query
				// itself threw.
				if (c != null) {
					c.close();
				}
			}
			return shopCards;
		}
		@Override
		protected void onPostExecute(List<ShopCard> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so replacing the list and notifying the adapter here is
			// ordered with getView calls.
			shopCards = result;
			mOrderAdapter.notifyDataSetChanged();
			showTotalPoints();
			removeDialog(DIALOG_PROGRESS);
		}
		
	}
	
	private void showTotalPoints() {
		if (shopCards != null) {
			int totalPoints = 0;
			for (ShopCard shopCard : shopCards) {
				// Sums points times quantity, e.g. one gift at 100 points bought 3 times plus one
				// at 50 bought once gives 350.
				totalPoints = (int) (totalPoints + shopCard.getGiftPoint() * shopCard.getBuyNumber());
			}
			myshopcart_cartallPoint.setText("消费总积分：" + totalPoints
					+ "分");
			allPoints = totalPoints;
		}
	}

	public RemoteProcessCall getRequestContent(int reqType) {
		// The base class gets the first chance to build the call; only request types it does not
		// handle fall through to this screen's keys.
		RemoteProcessCall rpc = super.getRequestContent(reqType);
		if (rpc != null) {
			return rpc;
		}
		if (reqType == TYPE_GETPOINTSBALANCE) {

			rpc = new RemoteProcessCall();
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			rpc.Method = "GetMemberPointsBalance";

			Map<String, Object> Params = new HashMap<String,Object>();// 参数队列
			Params.put("AuthKey", AuthKey);
			Params.put("MemberID", member.getID());
			rpc.Params = Params;

		} else if (reqType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
			String guidStr = doanloadGuids.get(reqType);
			rpc = new RemoteProcessCall();
			// Download URLs are fetched from the login endpoint, not the one used for the balance.
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
			rpc.Method = "GetAttachmentDownloadURL";

			Map<String, Object> Params = new HashMap<String, Object>();// 参数队列
			Params.put("Guid", guidStr);
			rpc.Params = Params;
		}
		return rpc;
	}
	@Override
	public boolean parseResponse(int reqType, Object rsp) {

		// The progress dialog is dismissed before the base class sees the response, so it is
		// cleared whether or not the base class handles it.
		removeDialog(DIALOG_PROGRESS);
		boolean returnValue = super.parseResponse(reqType, rsp);
		if (returnValue) {
			return true;
		}
		SoapObject gybResult = (SoapObject) rsp;

		if (reqType == TYPE_GETPOINTSBALANCE) {// 积分余额

			// The balance is read as the first property of the reply and parsed as a double.
			balancePoints = Double.parseDouble(gybResult.getPropertyAsString(0));
			myshopcart_userPoint.setText(" 积分余额" + formatter.format(balancePoints) + "分");
			
		} else if (reqType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {// 下载图像
			String urlStr = String.valueOf(gybResult.getProperty("GetAttachmentDownloadURLResult"));
			// An empty URL shows a re-login error and stops; a literal "null" string is skipped
			// silently.
			if( TextUtils.isEmpty(urlStr) ){
				showError("错误", "非法，请重新登录");
				return 	true;	
			}
			if( "null".equalsIgnoreCase(urlStr)){
				return true;
			}
			downloadImage(reqType, urlStr);
		}
		return true;
	}
	
	//下载图像
	private void downloadImage(final int guidKey,String imageUrl) {
		final String guidStr = doanloadGuids.get(guidKey);
		Attachment att = new Attachment();
		// The preview flag is appended to the returned URL, so the URL is expected to carry a
		// query string already.
		att.setAttName(imageUrl+"&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		//开始下载
		Manager.getInstatince().DownLoadFile(imageDir, att, new UICallback() {
			
			@Override
			public void onDownloadSize(int size) {
			}
			@Override
			public void execute(DONERESULT.ERRORCODE retcode, Object reobj) {
				// The key is removed whatever the outcome, so a later getView for that row can try
				// again after a failed download.
				doanloadGuids.remove(guidKey);
				if( retcode ==  DONERESULT.ERRORCODE.SUCCESS){
					// On success the callback object is the downloaded file's path, which is
					// decoded and cached under the GUID before the list is redrawn.
					Bitmap image = ImageLoader.decodeSampledBitmapFromResource(reobj.toString());
					SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(image);
					cachImages.put(guidStr, softReference);
					//通知列表刷新
					mOrderAdapter.notifyDataSetChanged();
				}
			}
		});	
	}
	
	private void setGifImage(final int position,ImageView gisImageView, String imageGUID) {
		SoftReference<Bitmap> imageReference = cachImages.get(imageGUID);
		
		Bitmap image = null;
		if( imageReference != null){
			
			image = imageReference.get();
			
		}
		// A miss in memory leads to disk, then network; while a request for this GUID is pending
		// the row shows the launcher icon as background.
		if( image == null ){
			
			if ( !doanloadGuids.containsValue(imageGUID)){
				
				File localImageFile = new File(imageDir, imageGUID+".jpg");
				// Files are looked up first with a .jpg extension, then with .JPEG.
				if(!localImageFile.exists())
				{
					  localImageFile = new File(imageDir, imageGUID+".JPEG");
					
				}
				if( localImageFile.exists() ){	
					image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());		
					if( image!= null){
						SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(image);
						cachImages.put(imageGUID, softReference);
						gisImageView.setImageBitmap(image);
					}
					else
					{
						//由于本地异常导致的删除掉
						localImageFile.delete();
						// A file that exists but cannot be decoded is deleted and downloaded again
						// under this row's key.
						requestImage(position+1 , imageGUID);
					}
				}
				else{
					requestImage(position+1 , imageGUID);
				}
			} else {
				gisImageView.setBackgroundResource(R.drawable.ic_launcher);
			}
		}else{
			gisImageView.setImageBitmap(image);
		}
	}
	
	private void requestImage(final int guidKey,String imageGUID){
		//没有正在请求
		doanloadGuids.put(guidKey, imageGUID);
		sendRequest(this,guidKey, 0);
	}

	private class GiftAdapter extends BaseAdapter {
		Context context;

		public GiftAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return shopCards == null ? 0 : shopCards.size();
		}

		public Object getItem(int position) {
			return shopCards.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if(convertView == null){
				 // New rows are inflated once and their child views kept in a ViewHolder tag, so
				 // recycled rows skip findViewById.
				 convertView = LayoutInflater.from(context).inflate(R.layout.shopcart_giftslist, null);
				 
				 viewHolder = new ViewHolder();
				 
				 viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
				 viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
				 viewHolder.giftActpoints = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
				 viewHolder.deleteGiftBtn = (ImageButton) convertView.findViewById(R.id.deleteGiftBtn);
				 viewHolder.giftNumChangeView = (ChangeNumView) convertView.findViewById(R.id.giftNumChangeView);
				 
				 convertView.setTag(viewHolder);
			}else{
				 viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final ShopCard shopCard = shopCards.get(position);
			
			viewHolder.giftName.setText(shopCard.getGiftName());
			viewHolder.giftActpoints.setText("兑换积分：" + shopCard.getGiftPoint());
			viewHolder.giftNumChangeView.setNum(shopCard.getBuyNumber());
			// Listeners are reattached on every bind so a recycled row acts on the card now at its
			// position.
			viewHolder.giftNumChangeView.setNumChangeListener(new ChangeNumView.NumChangeListener() {
				
				@Override
				public void onNumChange(int num) {
					// The database is updated first, then the in-memory card, so the total
					// recomputed from shopCards matches what is stored.
					mShopCardDBProvider.updateGiftNumber(shopCard.get_id(), num);
					shopCard.setBuyNumber(num);
					showTotalPoints();
				}
			});
			
			viewHolder.deleteGiftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int deleteNum = mShopCardDBProvider.deleteGiftById(shopCard.get_id());
					// Only a delete that removed exactly one row counts as success; any other
					// count leaves the list and badge as they were.
					if (deleteNum ==1) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
						// Counted down before the reload, which then sets the count from the database.
						MCApplication.shopcartNum--;
						LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(mShopCardDBProvider);
						loadShopCardAsyncTask.execute();
					}
				}
			});	
			
			String imageGUID = shopCard.getGiftIconGUID();
			// A recycled row must not keep another gift's picture.
			viewHolder.giftImage.setImageDrawable(null);
			
			// 只有不为空guid时才进行网络请求
			if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
				setGifImage(position,viewHolder.giftImage,imageGUID);
			}
			return convertView;
		}
	}

	static class ViewHolder{
		ImageView giftImage;
		TextView giftName;
        TextView giftActpoints;
        ImageButton deleteGiftBtn;
        ChangeNumView giftNumChangeView;
	}
}

/*
 * Lists the gifts of one catalog and loads each gift's picture lazily as rows are drawn. onCreate
 * reads the catalog id and name from the launching intent's extras and sends one list request.
 * parseResponse decrypts the reply with AESProvider, parses it into mGifts and refreshes the
 * adapter. For each row, setGifImage tries the shared memory cache, then a file under imageDir,
 * and otherwise asks the server for a download URL. That request is keyed in doanloadGuids by row
 * position plus 1000, so its reply can be matched back to the GUID. A finished download is
 * decoded, cached and redraws the list.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Gift;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeListActivity extends BaseHttpActivity {
	/**
	 * Parsed from the "id" extra and sent as the Catalog parameter of the list request.
	 */
	private int mGiftCatalogID;
	private static final String LOG_TAG = IntefralExchangeListActivity.class.getSimpleName();
	/**
	 * The list request uses type 0, and image requests use 1000 and above, so one
	 * getRequestContent/parseResponse pair serves both.
	 */
	private static final int TYPE_GETGIFTSBYCATALOG = 0;

	/**
	 * Directory on external storage, named by the ImagePath string resource, where setGifImage
	 * looks for saved images.
	 */
	private String imageDir;
	/**
	 * Image request types are position plus this base, e.g. row 3 gives 1003; any type at or above
	 * it is treated as a download-URL request.
	 */
	private final static int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1000;
	private OrderAdapter mOrderAdapter;
	/**
	 * Null until the list reply is parsed; getCount then reports zero rows.
	 */
	private ArrayList<Gift> mGifts;
	private ListView order_list;
	// request type (list position + TYPE_GET_ATTACHEMENT_DOWNLOADURL) -> image GUID being downloaded
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	private Button bt_couponcount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangelist);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without extras there is no catalog id or name to show, so the screen closes.
		if (b == null) {
			finish();
			return;
		}
		findViewById(R.id.iv_logo2).setVisibility(View.GONE);
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.ImagePath);
		@SuppressWarnings("unused")
		TextView view = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);

		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		// The badge is shown only for a positive global cart count; otherwise it keeps its layout
		// state until onRestart refreshes it.
		if (MCApplication.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(MCApplication.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}

		TextView textDirName = (TextView) findViewById(R.id.interfralexchangelist_dirName);
		textDirName.setText("商品目录：" + b.getString("name"));
		// If the "id" extra does not parse, onCreate returns before the list, adapter and click
		// listener are set up and before any request is sent.
		try {
			mGiftCatalogID = Integer.parseInt(b.getString("id"));
		} catch (Exception e) {
			MCLog.e(LOG_TAG, String.valueOf(e));
			return;
		}
		order_list = (ListView) findViewById(R.id.intefralexchangelist_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Gift gift = mGifts.get(position);
				// The activity's own intent is reused, so the extras that opened this screen
				// travel to the detail screen along with the gift.
				Intent intent = getIntent();
				intent.setClass(IntefralExchangeListActivity.this, IntefralExchangeDetailActivity.class);
				intent.putExtra("gift", gift);
				startActivity(intent);
			}
		});
		getExchangeList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.shopCardBtn:
				// Same reuse of the launching intent, so the cart screen receives this screen's
				// extras.
				Intent thisIntent = getIntent();
				thisIntent.setClass(IntefralExchangeListActivity.this, MyShopCartActivity.class);
				startActivity(thisIntent);
				break;
			default:
				break;
		}
	}

	private void getExchangeList() {
		// The dialog stays up until parseResponse removes it.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(IntefralExchangeListActivity.this, TYPE_GETGIFTSBYCATALOG, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets the first chance to build the call; this class builds one only when
		// that returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(requestType);
		if (remoteProcessCall == null) {
			if (requestType == TYPE_GETGIFTSBYCATALOG) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetGiftsByCatalogJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Catalog", mGiftCatalogID);
				remoteProcessCall.Params = Params;
			} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				// requestImage stored this GUID under the same request type before sending.
				String guidStr = doanloadGuids.get(requestType);
				remoteProcessCall = new RemoteProcessCall();
				// Image URLs come from the login endpoint with only the GUID, unlike the list
				// call, which sends AuthKey.
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", guidStr);
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// Removed for every reply, including image-URL replies, which never showed it.
		removeDialog(DIALOG_PROGRESS);
		// When the base class handles the reply, nothing here runs; either way the method returns
		// true.
		if (!super.parseResponse(requestType, response)) {
			SoapObject soapObject = (SoapObject) response;
			if (requestType == TYPE_GETGIFTSBYCATALOG) {
				String giftStr= String.valueOf(soapObject.getProperty("GetGiftsByCatalogJsonResult"));
				// An empty result is reported as a login error, while the literal text "null"
				// means the catalog has no gifts.
				if (TextUtils.isEmpty(giftStr)) {
					showError("错误", "非法，请重新登录");
				}else if ("null".equalsIgnoreCase(giftStr)) {
					Toast.makeText(this, "没有礼品!", Toast.LENGTH_SHORT).show();
				}else {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Gift>>() {}.getType();
					// The reply is encrypted, so it is decrypted before Gson builds the
					// ArrayList<Gift>, which replaces mGifts wholesale.
					mGifts = gson.fromJson(new AESProvider().decrypt(giftStr), listType);
					fillData();
				}
			} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String urlStr= String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
				if (TextUtils.isEmpty(urlStr)) {
					showError("错误", "非法，请重新登录");
				}else if (!"null".equalsIgnoreCase(urlStr)) {
					downloadImage( requestType,urlStr);
				} 
			}
		}
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * guidKey is the request type. The callback removes that entry whatever the outcome, so a
	 * failed download is requested again on a later redraw.
	 */
	private void downloadImage(final int guidKey ,String imageUrl) {
		final String guidStr= doanloadGuids.get(guidKey);
		Attachment att = new Attachment();
		// The URL, extended with the PreViewImage=Y parameter, goes to the downloader as the
		// attachment name, along with the GUID and jpg extension.
		att.setAttName(imageUrl + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(imageDir, att, new MODCallback() {
			@Override
			public void onDownloadSize(int size) {
			}

			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object data) {
				doanloadGuids.remove(guidKey);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					try {
						// data is used as a file path. After caching under the GUID,
						// notifyDataSetChanged redraws the rows, and getView then finds the bitmap
						// in the cache.
						Bitmap  image=ImageLoader.decodeSampledBitmapFromResource(data.toString());
						MCApplication.getInstance().cachImages.addBitmapToMemoryCache(guidStr,image);
						mOrderAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						MCLog.v("imageException", String.valueOf(e));
					}
				}
			}
		});
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads mGifts directly, so replacing that list and calling notifyDataSetChanged is all a
	 * refresh needs.
	 */
	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return (mGifts == null ? 0 : mGifts.size());
		}

		public Object getItem(int position) {
			return mGifts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.giftslist, null);
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
				viewHolder.giftDescription = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
				viewHolder.giftslist_chargepoints = (TextView) convertView.findViewById(R.id.giftslist_chargepoints);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every bound row forces the image view to 140 by 140 pixels.
			ViewGroup.LayoutParams para = viewHolder.giftImage.getLayoutParams();
			para.height = 140;
			para.width = 140;
			viewHolder.giftImage.setLayoutParams(para);
			Gift gif = mGifts.get(position);
			viewHolder.giftName.setText(gif.getName());
			viewHolder.giftDescription.setText("兑换分值:" + formatter.format(gif.getActPoints()) + "分 ");
			viewHolder.giftslist_chargepoints.setText(" 积分值:" + formatter.format(gif.getIntegralPoints()) + "分 ");
			// The integral-points line is hidden when zero. The else branch is needed because
			// recycled rows may have hidden it earlier.
			if (gif.getIntegralPoints() == 0.00f) {
				viewHolder.giftslist_chargepoints.setVisibility(View.GONE);
			} else {
				viewHolder.giftslist_chargepoints.setVisibility(View.VISIBLE);
			}

			final String imageGUID = gif.getImageGUID();
			try {
				if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
					setGifImage(position,viewHolder.giftImage, imageGUID);
				} else {
					viewHolder.giftImage.setImageResource(R.drawable.company_logo);
				}
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView giftName;
		TextView giftDescription;
		TextView giftslist_chargepoints;
		ImageView giftImage;
	}
	
	 /**
	  * Lookup order is memory cache, then GUID.jpg, then GUID.JPEG, then a download. For example,
	  * row 5 with no cached bitmap and no file calls requestImage(1005, guid).
	  */
	 private void setGifImage(final int position,final ImageView gisImageView, final String imageGUID){
	 	Bitmap  image = MCApplication.getInstance().cachImages.getBitmapFromMemoryCache(imageGUID);
	 	try {
			if(image==null){
				// A GUID already awaiting download shows the logo instead of sending a duplicate
				// request; the completed download redraws the row.
				if (!doanloadGuids.containsValue(imageGUID)) {
					File localImageFile = new File(imageDir, imageGUID + ".jpg");
					if (!localImageFile.exists()) {
						localImageFile = new File(imageDir, imageGUID + ".JPEG");
					}
					if (localImageFile.exists()) {
						try {
							image=ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
							if (image != null) {
								MCApplication.getInstance().cachImages.addBitmapToMemoryCache(imageGUID,image);
								gisImageView.setImageBitmap(image);
							}else{
								// unreadable local file: drop it and download again
								gisImageView.setImageResource(R.drawable.company_logo);
								// The unreadable file is deleted so the next lookup does not
								// decode it again.
								localImageFile.delete();
								requestImage(position+TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
							}
					 	} catch (Exception e) {
					 	}catch (OutOfMemoryError error){
					 		gisImageView.setImageResource(R.drawable.company_logo);
						}
					} else {
						requestImage(position+TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
					}
				}else {
					gisImageView.setImageResource(R.drawable.company_logo);
				}
			}else {
				gisImageView.setImageBitmap(image);
			}
		} catch (Exception e) {
			MCLog.v("imageException", String.valueOf(e));
		}
	 }
	 
	 /**
	  * The GUID is recorded before sending because getRequestContent and the download callback
	  * both look it up by request type.
	  */
	 private void requestImage(final int requestType , String imageGUID){
		 doanloadGuids.put(requestType, imageGUID);
		 sendRequest(this, requestType, 0);
	 }
	 
	 @Override
	protected void onRestart(){
		super.onRestart();
		// The badge is only shown when the count is positive, and hidden when it is zero.
		if (MCApplication.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(MCApplication.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		} else {
			bt_couponcount.setVisibility(View.GONE);
		}
	}
}

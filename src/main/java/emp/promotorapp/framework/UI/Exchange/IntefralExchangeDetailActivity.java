/*
 * Shows the detail page for one gift passed in the launching intent, where a member picks a
 * quantity and either adds the gift to a cart kept in a local database or goes straight to the
 * cart screen. onCreate fills the views from the Gift and starts a remote inventory request and,
 * when needed, an image URL request. Both go through sendRequest; the base activity then calls
 * getRequestContent to build the SOAP call and parseResponse to handle the reply, and each matches
 * on the request type ints. The gift image is read from an external storage directory first and
 * fetched remotely only when the file is missing or cannot be decoded. The cart badge reads and
 * updates the shopcartNum counter on the application instance, which other screens also change.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseHttpActivity;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Gift;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.ShopCard;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;
import emp.promotorapp.framework.widget.ChangeNumView;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDetailActivity extends BaseHttpActivity {
	/**
	 * Request type codes passed to sendRequest and matched again in getRequestContent and
	 * parseResponse, so the two values must stay distinct.
	 */
	private int TYPE_GETGIFTINVENTORY = 0;
	private int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;

	private Button bt_couponcount;// 购物车
	private ImageView giftImage;
	/**
	 * External storage directory that holds cached gift images named by GUID plus extension;
	 * onCreate sets it before setGifImage reads it.
	 */
	private String imageDir;

	private Gift mGift;
	private int mGiftID;
	private Member member;
	private TextView mGiftInventory;
	private TextView GiftCountTV;
	private ChangeNumView giftNumChangeView;
	private int customerId;
	/**
	 * Cart row for this gift as loaded by getgiftnum; stays null when the gift is not yet in the
	 * cart.
	 */
	private ShopCard shopCard = null;
	private TextView tv_desc ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangedetail);
		// The gift must arrive as the serializable extra "gift"; without it the screen closes and
		// nothing below runs.
		mGift = (Gift) getIntent().getSerializableExtra("gift");
		if (mGift == null) {
			this.finish();
			return;
		}
		// customerId from the stored member keys every cart query and insert in this screen.
		member = (Member) util.GetObjectValue("Member");
		customerId = member.getCRMID();
		if (customerId == 0) {// 没有加入会员
			IntefralExchangeDetailActivity.this.finish();
		}
		findViewById(R.id.iv_logo2).setVisibility(View.GONE);
		TextView userName = (TextView) findViewById(R.id.interfralexchangeDetail_userName);
		TextView userPoint = (TextView) findViewById(R.id.interfralexchangeDetail_userPoint);
		tv_desc = (TextView)findViewById(R.id.tv_desc);
		userName.setText(member.getName());
        ((TextView)findViewById(R.id.txtTitle)).setText("产品详情");   
        findViewById(R.id.navBack).setOnClickListener(this);

		// The external storage root joined with the ImagePath string resource.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ this.getResources().getString(R.string.ImagePath);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);
		findViewById(R.id.bt_detail).setOnClickListener(this);
		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		// The cart badge is only shown when the count is positive; onRestart hides it again once
		// the count is zero.
		if(MCApplication.getInstance().shopcartNum > 0){
			  bt_couponcount.setText(String.valueOf(MCApplication.getInstance().shopcartNum));
			  bt_couponcount.setVisibility(View.VISIBLE);
		}
		

		giftNumChangeView = (ChangeNumView) findViewById(R.id.NumChangeView);

		giftImage = (ImageView) findViewById(R.id.interfralexchangeDetail_image);
		TextView giftName = (TextView) findViewById(R.id.interfralexchangeDetail_name);
		TextView giftPoint = (TextView) findViewById(R.id.interfralexchangeDetail_point);
		TextView giftSpec = (TextView) findViewById(R.id.interfralexchangeDetail_standard);
		mGiftInventory = (TextView) findViewById(R.id.interfralexchangeDetail_count);
		//图片大小
		ViewGroup.LayoutParams pa = giftImage.getLayoutParams();
		// The image view is forced to a fixed 300 by 300 pixel box, whatever the layout declares.
		pa.width = 300;
		pa.height = 300;
		giftImage.setLayoutParams(pa);
		setDescription(mGift.getContent());
		tv_desc.setText(mGift.getDescription());//简介
		giftName.setText(mGift.getName());
		giftPoint.setText("兑换积分:" + formatter.format(mGift.getActPoints()) + "分");
		giftSpec.setText("商品规格:" + mGift.getSpec());
		TextView giftForage = (TextView) findViewById(R.id.interfralexchangeDetail_forage);
		giftForage.setText("适用年龄/阶段:" + mGift.getForage());
		// Same view id as mGiftInventory, so both fields refer to one TextView.
		GiftCountTV = (TextView) findViewById(R.id.interfralexchangeDetail_count);

		Button btnBuy = (Button) findViewById(R.id.interfralexchangeDetail_buy);
		btnBuy.setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buynow).setOnClickListener(this);
		mGiftID = mGift.getID();
		// The inventory request is sent before any image request, and both replies come back
		// through parseResponse.
		getGiftInventory();

		if (!mGift.getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
			setGifImage(mGift.getImageGUID());
		}
		getgiftnum();

	}

	/**
	 * Presets the quantity picker from the cart. If a row exists for this member and gift, its
	 * stored buy number is shown and kept in shopCard; with no row, or on any exception, the
	 * picker falls back to 1. The cursor is closed in finally on every path.
	 */
	private void getgiftnum() {
		// 判断礼品是否加入购物车
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
		Cursor shopCardCursor = null;
		int count = 0;
		try {
			shopCardCursor = shopCardDBProvider.queryShopcartById(customerId, mGift.getID());
			count = shopCardCursor.getCount();
			Log.d("cody", "shopcard size:" + count);
			if (count > 0) {
				// Only the first matching row is read when several exist.
				shopCardCursor.moveToFirst();
				shopCard = new ShopCard();
				shopCard.set_id(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
				shopCard.setMemberId(shopCardCursor.getInt(shopCardCursor
						.getColumnIndex(ShopCardDBProvider.COLUMN_MEMBERID)));
				shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
				shopCard.setGiftName(shopCardCursor.getString(shopCardCursor
						.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
				shopCard.setGiftPoint(shopCardCursor.getInt(shopCardCursor
						.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
				shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor
						.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
				shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor
						.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
				giftNumChangeView.setNum(shopCard.getBuyNumber());
			}else{
				giftNumChangeView.setNum(1);
			}

		} catch (Exception e) {
			giftNumChangeView.setNum(1);
			e.printStackTrace();
		} finally {
			if (shopCardCursor != null) {
				shopCardCursor.close();
			}
		}

	}

	private void setDescription(String content) {
		content.indexOf("src");
	}

	/**
	 * 获取商品对应的库存
	 */
	private void getGiftInventory() {
		// The progress dialog opened here stays up until parseResponse removes DIALOG_PROGRESS.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETGIFTINVENTORY, 0);
	}

	/**
	 * 查询图片
	 * 
	 * @param imageGUID
	 */
	private void setGifImage(String imageGUID) {
		// Tries the lowercase .jpg name first, then .JPEG, before deciding the image is absent.
		File localImageFile = new File(imageDir, imageGUID + ".jpg");
		if (!localImageFile.exists()) {
			localImageFile = new File(imageDir, imageGUID + ".JPEG");
		}
		// 如果本地图片存在则使用本地图片 否则从下载
		if (localImageFile.exists()) {
			Bitmap image = ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
			if (image != null) {
				giftImage.setImageBitmap(image);
			} else {// 如果本地图片不是可识别的图片则删除
				// The undecodable file is removed so the fresh download can take its place.
				localImageFile.delete();
				requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
			}
		} else {
			requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
		}
	}

	/**
	 * 从远程获取图片
	 * 
	 * @param requestType
	 * @param imageGUID
	 */
	private void requestImage(int requestType, String imageGUID) {
		// The request body is built later in getRequestContent, which reads the GUID from mGift.
		sendRequest(this, requestType, 0);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the ids below are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.interfralexchangeDetail_buy:// 加入购物车
			addShopcart(false);
			break;
		case R.id.interfralexchangeDetail_buynow:// 立即兑换
			addShopcart(true);
			break;
		case R.id.bt_detail:// 商品详细
			openintentActivity(IntefralGiftContentActivity.class,
					getIntent().putExtra("gift", mGift));
			break;
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.shopCardBtn://购物车
			openActivity(MyShopCartActivity.class, new Bundle());
			break;
		}
	}

	/**
	 * 添加商品到购物车
	 */
	private void addShopcart(boolean buynowflag) {
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(this);
		Cursor shopCardCurson = null;
		try {
			shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mGift.getID());
			int count = shopCardCurson.getCount();
			if (count == 1) {
				shopCardCurson.moveToFirst();
				int id = shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_ID));
				shopCardDBProvider.updateGiftNumber(id, giftNumChangeView.getNum());
				if(!buynowflag)
				showShortToast("已加入购物车!");

			} else {
				// insertGift returns -1 on failure, and that case is the only one that shows the
				// failure toast.
				long ret = shopCardDBProvider.insertGift(mGift, customerId, giftNumChangeView.getNum(), 1,  0);
				if (ret != -1) {
					if(!buynowflag)
					showShortToast("已加入购物车!");
					
					// The counter goes up only for new rows, so it counts distinct gifts, not
					// units.
					MCApplication.getInstance().shopcartNum++;
					 bt_couponcount.setText(String.valueOf(MCApplication.getInstance().shopcartNum));
					 bt_couponcount.setVisibility(View.VISIBLE);

				} else {
					Toast.makeText(this, "加入购物车失败!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			if (shopCardCurson != null) {
				shopCardCurson.close();
			}
		}
		// This runs after the finally block, so the cart opens even when the insert failed or an
		// exception was caught.
		if(buynowflag){//跳转购物车
			openintentActivity(MyShopCartActivity.class, getIntent());
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets the first chance to build the call; only a null result falls through
		// to the two types here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(requestType);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		} else {
			if (requestType == TYPE_GETGIFTINVENTORY) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetGiftInventory";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("GiftID", mGiftID);
				remoteProcessCall.Params = Params;
			} else if (requestType == TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				remoteProcessCall = new RemoteProcessCall();
				// The attachment call uses a different endpoint field from the inventory call and
				// sends no AuthKey.
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_LOGINURL;
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", mGift.getImageGUID());
				remoteProcessCall.Params = Params;
			}
		}
		// Any other request type leaves this null.
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The dialog is removed before any checks, so an image reply also dismisses it.
		removeDialog(DIALOG_PROGRESS);
		// The base class returns true when it has already handled the response; otherwise the
		// reply is treated as a SoapObject.
		if (!super.parseResponse(requestType, response)) {
			SoapObject so = (SoapObject) response;

			if (requestType == TYPE_GETGIFTINVENTORY) {// 库存
				// String.valueOf turns a missing or null property into the text "null", so that
				// case is tested apart from the empty string.
				String inventory = String.valueOf(so.getProperty("GetGiftInventoryResult"));
				if (TextUtils.isEmpty(inventory)) {
					showShortToast("未能获取礼品库存");
				} else {
					if ("null".equalsIgnoreCase(inventory)) {
						Toast.makeText(this, "没有库存!", Toast.LENGTH_SHORT).show();
					} else {
						mGiftInventory.setText("库存:" + inventory);
					}
				}

			} else if (requestType == TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String url = String.valueOf(so.getProperty("GetAttachmentDownloadURLResult"));
				if (TextUtils.isEmpty(url)) {
					showShortToast("未能获取礼品图片信息");
				} else {
					if(!"null".equalsIgnoreCase(url)){
						downloadImage(requestType, url);
					}
				}
			}
		}
		// Always reports the response as handled.
		return true;
	}

	/**
	 * 下载图片
	 * 
	 * @param guidKey
	 * @param imageUrl
	 */
	private void downloadImage(int guidKey, String imageUrl) {
		// The attachment carries the returned URL as its name, a "jpg" extension and the gift's
		// GUID for Manager's download into imageDir.
		Attachment att = new Attachment();
		att.setAttName(imageUrl);
		att.setExtName("jpg");
		att.setGUID(mGift.getImageGUID());
		Manager.getInstatince().DownLoadFile(imageDir, att, new UICallback() {

			@Override
			public void onDownloadSize(int size) {
			}

			@Override
			public void execute(DONERESULT.ERRORCODE errorCode, Object filePath) {
				// Only a successful download updates the image; other error codes change nothing
				// on screen.
				if (errorCode == DONERESULT.ERRORCODE.SUCCESS) {
					// filePath is the downloaded file. The decode may return null, and that
					// null is passed to setImageBitmap without a check.
					Bitmap image = ImageLoader.decodeSampledBitmapFromResource(filePath.toString());
					giftImage.setImageBitmap(image);
				}
			}
		});
	}

	/**
	 * shopcartNum may have changed on other screens while this one was stopped, so the badge is
	 * shown or hidden again from its current value.
	 */
	protected void onRestart() {
		super.onRestart();
		if(MCApplication.getInstance().shopcartNum > 0){
			  bt_couponcount.setText(String.valueOf(MCApplication.getInstance().shopcartNum));
			  bt_couponcount.setVisibility(View.VISIBLE);
		} else {
			  bt_couponcount.setVisibility(View.GONE);
		}
	};

	/**
	 * Parses the gift's HTML content in the background and loads each image source through a URL
	 * stream. A source that fails to load gives a null drawable for that image. onPostExecute only
	 * calls the superclass.
	 */
	class ImageAsync extends AsyncTask<String, Void, Spanned> {

		@Override
		protected Spanned doInBackground(String... params) {
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable draw;
					try {
						URL url = new URL(source);
						draw = Drawable.createFromStream(url.openStream(), "");
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					// Bounds at the intrinsic size are set because a drawable from a stream has
					// none to draw with.
					draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
					return draw;
				}
			};
			return Html.fromHtml(mGift.getContent(), imageGetter, null);
		}

		@Override
		protected void onPostExecute(Spanned result) {
			super.onPostExecute(result);
		}

	}
}

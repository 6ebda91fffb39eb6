/*
 * Shows the gift catalog list for points exchange. It fetches an encrypted JSON catalog over SOAP,
 * decrypts it with AESProvider and parses it with Gson into mGiftCatalogs, which OrderAdapter
 * renders. Each row's picture comes first from the shared memory cache, then from a .jpg or .JPEG
 * file in imageDir, and otherwise from a second remote call that returns a download URL.
 * doanloadGuids links each such request type to its GUID until the download succeeds and fills the
 * cache. onStart and onRestart keep the cart badge in step with MCApplication.shopcartNum.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.GiftCatalog;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDirActivity extends BaseHttpActivity {
	/**
	 * Request type for the catalog list; getRequestContent and parseResponse both branch on it.
	 */
	private final int TYPE_GETGIFCATALOGS = 0;
	// request types from this value up are image downloads keyed by list position + 1
	private final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;

	private ListView order_list;
	private OrderAdapter mOrderAdapter;

	/**
	 * Stays null until a catalog response parses; getCount treats null as an empty list.
	 */
	private ArrayList<GiftCatalog> mGiftCatalogs;
	private String balancePoints;

	/**
	 * When this is null, onStart skips the cart count and the badge keeps its layout state.
	 */
	Member member;
	private Button bt_couponcount;

	/**
	 * Downloaded pictures are saved here, and setGifImage looks here for files named by GUID
	 * before asking the server.
	 */
	private String imageDir;
	/**
	 * Maps a pending image request type to the GUID it fetches. requestImage adds entries and a
	 * successful download removes them; containsValue on this map stops a second request for a
	 * GUID already in flight.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangedir);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.shopCardBtn).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);

		order_list = (ListView) findViewById(R.id.order_list);
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + getResources().getString(R.string.ImagePath);
		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		mOrderAdapter = new OrderAdapter(this);

		order_list.setAdapter(mOrderAdapter);

		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mGiftCatalogs directly because the adapter's rows map one
				// to one onto list entries.
				GiftCatalog gif = mGiftCatalogs.get(position);
				// The activity's own intent is reused, so any extras it arrived with travel to the
				// item list along with the catalog name and id.
				Intent thisIntent = getIntent();
				thisIntent.setClass(IntefralExchangeDirActivity.this,
						IntefralExchangeListActivity.class);
				Bundle b = new Bundle();
				b.putString("name", gif.getName());
				b.putString("id", gif.getID());
				thisIntent.putExtras(b);
				startActivity(thisIntent);
			}
		});
		// Read before the catalog request so that onStart, which runs after onCreate, can count
		// this member's cart.
		member = (Member) util.GetObjectValue("Member");
		getGiftCatalogs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (member != null) {
			int crmId = member.getCRMID();
			Cursor cursor = null;
			try {
				ShopCardDBProvider mProvider = new ShopCardDBProvider(this);
				// Counts the current member's cart rows. The badge shows the count when it is above
				// zero and hides otherwise, and the cursor is closed even if the query throws.
				cursor = mProvider.queryMyshopCart(crmId, 1);

				MCApplication.shopcartNum = cursor.getCount();
				if (MCApplication.shopcartNum > 0) {
					bt_couponcount.setText(String
							.valueOf(MCApplication.shopcartNum));
					bt_couponcount.setVisibility(View.VISIBLE);
				} else {
					bt_couponcount.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shopCardBtn:
			super.openActivity(MyShopCartActivity.class, new Bundle());
			break;

		default:
			break;
		}
	}

	private void getGiftCatalogs() {
		// The dialog is removed at the start of parseResponse.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETGIFCATALOGS, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// A non-null request from the base class wins; only otherwise are the two kinds of request
		// built here.
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(requestType);
		if (remoteProcessCall == null) {
			if (requestType == TYPE_GETGIFCATALOGS) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "GetGiftCatalogsJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("SuperID", 1);
				remoteProcessCall.Params = Params;
			} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				// Request type n carries the GUID stored for it by requestImage; for example, the
				// row at position 4 sends request type 5, and this reads doanloadGuids.get(5).
				String guidStr = doanloadGuids.get(requestType);
				remoteProcessCall = new RemoteProcessCall();
				// Image URLs come from the login endpoint, not the catalog endpoint used above.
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
		// Closes the progress dialog for every response, including image URL responses that never
		// opened one.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestType, response)) {
			return true;
		}
		SoapObject soapObject = (SoapObject) response;
		if (requestType == TYPE_GETGIFCATALOGS) {
			// String.valueOf turns a null property into the text "null", which the next checks
			// tell apart from an empty string.
			String catalogStr = String
					.valueOf(soapObject.getProperty(0));

			if (TextUtils.isEmpty(catalogStr)) {
				showLongToast("未能获取礼品目录");
			} else if ("null".equalsIgnoreCase(catalogStr)) {
				Toast.makeText(this, "没有目录信息!", Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<GiftCatalog>>() {
				}.getType();
				// Any earlier list is replaced, and fillData then redraws every row from the new
				// one.
				mGiftCatalogs = gson.fromJson(new AESProvider()
						.decrypt(catalogStr), listType);
				fillData();
			}
		} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
			// A result of "null" is dropped without a message, and no download starts.
			String urlStr = String.valueOf(soapObject
					.getProperty("GetAttachmentDownloadURLResult"));
			if (TextUtils.isEmpty(urlStr)) {
				showLongToast("未能获取图片信息");
			} else if (!"null".equalsIgnoreCase(urlStr)) {
				// The request type is passed on as the key, so the callback can find the GUID and
				// remove it.
				downloadImage(requestType, urlStr);
			}
		}
		return true;
	}

	private void downloadImage(final int guidKey, String imageUrl) {
		try {
			// The GUID is read before the download starts because the success callback removes
			// this entry.
			final String guidStr = doanloadGuids.get(guidKey);
			Attachment att = new Attachment();
			att.setAttName(imageUrl);
			att.setExtName("jpg");
			att.setGUID(guidStr);
			Manager.getInstatince().DownLoadFile(imageDir, att,
					new UICallback() {
						@Override
						public void execute(
								emp.promotorapp.framework.common.DONERESULT.ERRORCODE errcode,
								Object obj) {
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								// Once cleared, the GUID can be requested again if its bitmap
								// later leaves the cache and no file is found.
								doanloadGuids.remove(guidKey);
								// obj.toString() is taken as the path of the saved file, which is
								// decoded and stored in the cache under the GUID.
								Bitmap image = ImageLoader
										.decodeSampledBitmapFromResource(obj
												.toString());

								MCApplication.getInstance().cachImages
										.addBitmapToMemoryCache(guidStr, image);
								// The redraw lets getView find the new bitmap in the memory cache.
								mOrderAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onDownloadSize(int size) {
						}
					});
		} catch (Exception e) {
			// An exception here leaves the entry in doanloadGuids, so containsValue in setGifImage
			// will skip that GUID.
			e.printStackTrace();
		}
	}

	private void fillData() {
		// The adapter reads mGiftCatalogs on each call, so a change notice is enough to show the
		// new list.
		mOrderAdapter.notifyDataSetChanged();
	}

	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be drawn before the catalog arrives.
			return mGiftCatalogs == null ? 0 : mGiftCatalogs.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftCatalogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, matching how onItemClick indexes mGiftCatalogs.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.giftcatalogslist, null);
				holder = new ViewHolder();
				holder.giftImage = (ImageView) convertView
						.findViewById(R.id.giftcatalogslist_image);
				holder.giftName = (TextView) convertView
						.findViewById(R.id.giftcatalogslist_name);
				holder.giftDescription = (TextView) convertView
						.findViewById(R.id.giftcatalogslist_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GiftCatalog gif = mGiftCatalogs.get(position);
			// The name is shown with a trailing colon, and the description follows in its own
			// view.
			holder.giftName.setText(gif.getName() + ":");
			holder.giftDescription.setText(gif.getDescription());
			String imageGUID = gif.getImageGUID();
			// A recycled row must not keep another catalog's picture while this one loads.
			holder.giftImage.setImageDrawable(null);
			if (!imageGUID.equals("00000000-0000-0000-0000-000000000000")) {
				setGifImage(position, holder.giftImage, imageGUID);
			} else {
				holder.giftImage.setImageResource(R.drawable.company_logo);
			}

			return convertView;
		}

		private void setGifImage(int position, ImageView gisImageView,
				String imageGUID) {
			// The memory cache is checked first, so a bitmap loaded once is shown without disk or
			// network work.
			Bitmap image = MCApplication.getInstance().cachImages.getBitmapFromMemoryCache(imageGUID);
			if (image == null) {
				// While a GUID is pending, the row stays blank; the download callback's redraw
				// fills it later.
				if (!doanloadGuids.containsValue(imageGUID)) {
					File localImageFile = new File(imageDir, imageGUID + ".jpg");
					if (!localImageFile.exists()) {
						// Falls back to the upper-case extension when no .jpg file exists.
						localImageFile = new File(imageDir, imageGUID + ".JPEG");
					}
					if (localImageFile.exists()) {
						image = ImageLoader.decodeSampledBitmapFromResource(localImageFile
										.getAbsolutePath());
						if (image != null) {
							MCApplication.getInstance().cachImages
									.addBitmapToMemoryCache(imageGUID, image);
							gisImageView.setImageBitmap(image);
						} else {
							// A file that cannot be decoded is deleted and fetched again, so it is
							// not read over and over.
							localImageFile.delete();
							// The key is position + 1, so position 0 maps to request type 1 and
							// stays clear of the catalog request type 0.
							requestImage(position + 1, imageGUID);
						}
					} else {
						requestImage(position + 1, imageGUID);
					}
				}
			} else {
				gisImageView.setImageBitmap(image);
			}
		}
	}

	private void requestImage(int requestType, String imageGUID) {
		// The GUID is stored before sending because getRequestContent looks it up by this request
		// type.
		doanloadGuids.put(requestType, imageGUID);
		sendRequest(this, requestType, 0);
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView giftName;
		ImageView giftImage;
		TextView giftDescription;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the badge using the count last stored; onStart, which follows, counts the cart
		// again and hides the badge when it is empty.
		if (MCApplication.shopcartNum > 0) {
			bt_couponcount.setText(String
					.valueOf(MCApplication.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}

	}
}

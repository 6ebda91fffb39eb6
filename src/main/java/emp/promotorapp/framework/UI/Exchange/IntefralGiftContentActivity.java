/*
 * Shows one gift's HTML content in a WebView and adds the gift to a cart stored in a local
 * database. onCreate requires the "gift" extra and the stored Member. It then adjusts the content
 * for the intranet, appends an image-shrinking script and loads the page, showing a progress
 * dialog between page start and finish. Both buy buttons go through addShopcart, which raises the
 * quantity of an existing cart row for this customer and gift or inserts a new one. "Buy now" then
 * opens the cart screen.
 */
package emp.promotorapp.framework.UI.Exchange;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.BaseActivity;
import emp.promotorapp.framework.entity.Gift;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.model.provider.database.ShopCardDBProvider;

public class IntefralGiftContentActivity extends BaseActivity {

	private Gift mGift;
	private WebView description;
	private Member member;
	private Button bt_couponcount;
	/**
	 * The member's CRM id; together with the gift id it identifies a cart row.
	 */
	private int customerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralgiftcontent);
		member=(Member) util.GetObjectValue("Member");
		mGift = (Gift) getIntent().getSerializableExtra("gift");
		if (mGift == null) {
			finish();
			return;
		}
		customerId = member.getCRMID();
		// finish() only schedules the close, so the view setup below still runs for a zero id.
		if (customerId == 0) {
			finish();
		}
		TextView view = (TextView) findViewById(R.id.txtTitle);
		view.setText("产品详情");
		findViewById(R.id.iv_logo2).setVisibility(View.GONE);
		description = (WebView) findViewById(R.id.interfralexchangeDetail_description);
		description.getSettings().setLoadsImagesAutomatically(true);
		description.getSettings().setBuiltInZoomControls(true);
		description.getSettings().setDefaultTextEncodingName("utf-8");
		description.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// on the intranet, point the public content hosts at the server address
		if (MCApplication.getInstance().ServerIP.equals(MCApplication.getInstance().IntranetIP)) {
			mGift.setContent(mGift.getContent().replaceAll("hy.shop-one.example", MCApplication.getInstance().ServerIP));
			mGift.setContent(mGift.getContent().replaceAll("vip.shop-one.example", MCApplication.getInstance().ServerIP));
		}
		// script that scales images wider than 300 down to fit
		StringBuilder jsstr = new StringBuilder();
		jsstr.append("<script type='text/javascript'>");
		jsstr.append("function ResizeImages() { ");
		jsstr.append("var myimg,oldwidth;");
		jsstr.append("var maxwidth=300;");
		jsstr.append("for(i=0;i <document.images.length;i++){");
		jsstr.append("myimg = document.images[i];");
		jsstr.append("if(myimg.width > maxwidth){");
		jsstr.append("oldwidth = myimg.width;");
		jsstr.append("myimg.style.width = maxwidth;");
		// For example, a 600 by 400 image gets width 300 and height 400 * (300/600) = 200.
		jsstr.append("myimg.style.height = myimg.height * (maxwidth/oldwidth);");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("ResizeImages();");
		jsstr.append("</script>");
		// The script follows the content, so it runs after the images it resizes are in the
		// document.
		description.loadData(mGift.getContent() + jsstr, "text/html; charset=UTF-8", null);
		RelativeLayout shopCardBtn = (RelativeLayout) findViewById(R.id.shopCardBtn);
		shopCardBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buy).setOnClickListener(this);
		findViewById(R.id.interfralexchangeDetail_buynow).setOnClickListener(this);

		bt_couponcount = (Button) findViewById(R.id.bt_couponcount);
		if (MCApplication.shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(MCApplication.shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		}
		description.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress dialog opened in onPageStarted is closed here; exceptions from
				// either dialog call are swallowed.
				try {
					super.onPageFinished(view, url);
					removeDialog(DIALOG_PROGRESS);
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					super.onPageStarted(view, url, favicon);
					showProgress(null, getString(R.string.loading_data), null, null, true);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.interfralexchangeDetail_buynow:
				addShopcart(true);
				break;
			case R.id.navBack:
				onBackPressed();
				break;
			case R.id.shopCardBtn:
				openintentActivity(MyShopCartActivity.class, getIntent());
				break;
			case R.id.interfralexchangeDetail_buy:
				addShopcart(false);
				break;
		}
	}

	/**
	 * When buynowflag is true, the success toasts are skipped and the cart screen opens
	 * afterwards.
	 */
	private void addShopcart(boolean buynowflag) {
		ShopCardDBProvider shopCardDBProvider = new ShopCardDBProvider(IntefralGiftContentActivity.this);
		Cursor shopCardCurson = null;
		try {
			// Rows for this customer and gift; exactly one row means the gift is already in the
			// cart.
			shopCardCurson = shopCardDBProvider.queryShopcartById(customerId, mGift.getID());
			int count = shopCardCurson.getCount();
			// 判断是否已点击加入购物车
			if (count == 1)// 如果已存在，则调用更新方法
			{
				// 数量加1更新
				shopCardCurson.moveToFirst();
				int _id = shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_ID));
				int number = shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER));
				// Only the quantity changes here; shopcartNum is left alone, as it rises only when
				// a new row is inserted.
				shopCardDBProvider.updateGiftNumber(_id, number + 1);
				if (!buynowflag) {
					Toast.makeText(IntefralGiftContentActivity.this, "已加入购物车!", Toast.LENGTH_SHORT).show();
				}
			} else {
				long rowId = shopCardDBProvider.insertGift(mGift, customerId, 1, 1, 0);
				// insertGift returns -1 on failure, which leaves the global count and badge
				// unchanged.
				if (rowId != -1) {
					if (!buynowflag) {
						Toast.makeText(IntefralGiftContentActivity.this, "已加入购物车!", Toast.LENGTH_SHORT).show();
					}
					// The shared count and the badge both rise, so other screens show the new
					// count when they restart.
					MCApplication.getInstance().shopcartNum++;
					bt_couponcount.setText(String.valueOf(MCApplication.getInstance().shopcartNum));
					bt_couponcount.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(IntefralGiftContentActivity.this, "加入购物车失败!", Toast.LENGTH_SHORT).show();

				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			if (shopCardCurson != null) {
				shopCardCurson.close();
				shopCardCurson = null;
			}
		}

		// Runs after the cursor is closed, whatever the database outcome.
		if (buynowflag) {
			openintentActivity(MyShopCartActivity.class, getIntent());
		}
	}

	@Override
	protected void onRestart() {
		// The cart screen may have changed the count, so the badge is refreshed here and hidden at
		// zero.
		super.onRestart();
		if (MCApplication.getInstance().shopcartNum > 0) {
			bt_couponcount.setText(String.valueOf(MCApplication.getInstance().shopcartNum));
			bt_couponcount.setVisibility(View.VISIBLE);
		} else {
			bt_couponcount.setVisibility(View.GONE);
		}
	}
}

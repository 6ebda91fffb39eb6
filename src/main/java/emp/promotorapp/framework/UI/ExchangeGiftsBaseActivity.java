/*
 * Shows a member's name, phone and points next to a grid of gifts that can be bought with points,
 * twelve to a page, with one GridView per page in an MCScrollLayout. The gift list comes from
 * preferences if it was saved no more than 10 hours ago. Otherwise Manager fetches it, and the
 * list and a timestamp are saved before setGrid builds the pages. setGrid fills only the first
 * page. Each page change from the scroll layout calls setCurPage, which loads that page's items
 * and caches its bitmaps by page, recycling the bitmaps of pages more than three away. Tapping a
 * gift opens ImageDialog for its first picture, and the exchange button opens the detail screen,
 * whose result refreshes the points.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.business.PNTGiftViewAdapter;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.dialog.ImageDialog;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.widget.MCScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExchangeGiftsBaseActivity extends BaseActivity {

	/**
	 * Index of the page last passed to setCurPage; item taps combine it with PAGE_SIZE to find the
	 * gift in giftlist.
	 */
	private int curPageindex = 0;// 当前选中的页
	private String AuthKey;
	private TextView tv_membername;
	private TextView tv_memberphone;
	private TextView tv_memberpoints;
	private Button btn_Exchange;
	private ImageView iv_image;
	private GridView gv_gifts;
	private PNTGiftViewAdapter adapter;
	private Member member;
	private SharePreferenceUtil util;
	private ArrayList<Product> giftlist = new ArrayList<Product>();
	/**
	 * Image folder on external storage; it stays empty when storage is not mounted and is passed
	 * as it is to every gift adapter.
	 */
	private String dir = "";
	private static final int PAGE_SIZE = 12; // 每页显示个数
	private int PageCount; // 总页数
	/**
	 * Bitmaps loaded by each page's adapter, keyed by the page index as a string, so setCurPage
	 * can reuse them when a page comes back and recycle them when the page is far away.
	 */
	private Map<String, ArrayList<Bitmap>> bititem = new HashMap<String, ArrayList<Bitmap>>();
	/**
	 * Serves both as the request code for the detail screen and as the result code that makes
	 * onActivityResult reload the points.
	 */
	private int RESULT_POINTS_CHANGED = 5000;

	// 当前页 滚动条 对象
	private LinearLayout ll_LinearLayout;
	private MCScrollLayout curPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangegifts);
		btn_Exchange = (Button) findViewById(R.id.btn_Exchange);
		tv_membername = (TextView) findViewById(R.id.tv_membername);
		tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ll_LinearLayout = (LinearLayout) findViewById(R.id.ll_LinearLayout);
		curPage = (MCScrollLayout) findViewById(R.id.mcscr);
		// Each page the scroll layout reports is forwarded to setCurPage, which loads that page's
		// gifts.
		curPage.setPageListener(new MCScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				ExchangeGiftsBaseActivity.this.setCurPage(page);
				Log.v("Page", String.valueOf(page));
			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Below 1024 px of width the side image is hidden and the list layout gets 10 px margins.
		if (metric.widthPixels < 1024) {
			iv_image.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ll_LinearLayout.getLayoutParams());
			lp.setMargins(10, 10, 10, 0);
			ll_LinearLayout.setLayoutParams(lp);
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ this.getResources().getString(R.string.ImagePath);

		}
		this.util = new SharePreferenceUtil(this, "MCSPreferences");
		this.AuthKey = this.util.getStringValue("AuthKey");
		// The member is read from preferences and used without a null check, so it must be saved
		// before this screen opens.
		this.member = (Member) util.GetObjectValue("Member");

		this.btn_Exchange.setOnClickListener(this.clicklistener);
		this.tv_membername.setText(this.member.getName());
		this.tv_memberphone.setText(this.member.getMobile());
		this.tv_memberpoints.setText(String.valueOf(this.member
				.getMemberPoints()) + "分");

		long interval = System.currentTimeMillis()
				- this.util.getLongValue("PntGiftsGetTime");
		giftlist = (ArrayList<Product>) util.GetObjectValue("PntGifts");
		// Hours come from integer division, so a list saved 10 h 59 min ago still counts as fresh;
		// an older or missing list is fetched again.
		if ((interval / 1000 / 60 / 60) <= 10 && giftlist != null) {
			this.setGrid();
		} else {
			this.GetData();
		}
	}

	// 换页面
	public void setCurPage(int page) {
		// Indexes outside the scroll layout's children are ignored and leave the current page as
		// it is.
		if (page < 0 || page >= curPage.getChildCount()) {
			return;
		}
		this.curPageindex = page;
		ArrayList<Bitmap> listbitmap = new ArrayList<Bitmap>();
		if (bititem.containsKey(String.valueOf(page))) {
			listbitmap = bititem.get(String.valueOf(page));
		}
		gv_gifts = (GridView) curPage.getChildAt(page);
		// A page shown before gets its cached bitmaps back, and a new page gets an empty list; the
		// adapter's bitmaps then replace the cache entry.
		adapter = Manager.getInstatince()
				.GetPNTGiftViewAdapter(this, dir, GetCurPageItems(page),
						listbitmap);
		gv_gifts.setAdapter(adapter);
		bititem.put(String.valueOf(page), adapter.getBitmaps());
		// Only pages within three of the current one keep bitmaps: on page 5, pages 2 to 8 stay,
		// and the others are recycled and dropped from the cache.
		for (int i = 0; i < curPage.getChildCount(); i++) {
			if (i < (page - 3) || i > (page + 3)) {
				if (bititem.containsKey(String.valueOf(i))) {
					for (Bitmap bitmap : bititem.get(String.valueOf(i))) {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					bititem.remove(String.valueOf(i));
				}
			}
		}
	}

	private ArrayList<Product> GetCurPageItems(int pageindex) {
		ArrayList<Product> curlist = new ArrayList<Product>();
		// curmax is the exclusive end index, clamped to the list size. With 25 gifts, page 1 gives
		// items 12 to 23, and page 2 has curmax 36 clamped to 25, so it gives only item 24.
		int curmax = (pageindex + 1) * PAGE_SIZE;
		if (curmax > giftlist.size() - 1) {
			curmax = giftlist.size();
		}
		int curmin = pageindex * PAGE_SIZE;
		for (int i = curmin; i < curmax; i++) {
			curlist.add(giftlist.get(i));
		}
		return curlist;
	}

	private void setGrid() {
		// ceil(size / 12): 25 gifts give 3 pages and an empty list gives 0.
		this.PageCount = (int) Math.ceil(this.giftlist.size()
				/ (double) ExchangeGiftsBaseActivity.PAGE_SIZE);
		// Pages from an earlier build are removed before the new ones are added.
		if (this.gv_gifts != null) {
			curPage.removeAllViews();
		}
		for (int i = 0; i < PageCount; i++) {
			ArrayList<Product> curlist = new ArrayList<Product>();
			// Only the first page gets its gifts now; the rest start empty and are filled by
			// setCurPage when scrolled to.
			if (i == 0) {
				curlist = GetCurPageItems(i);
			}
			gv_gifts = new GridView(this);
			adapter = Manager.getInstatince()
					.GetPNTGiftViewAdapter(this, dir, curlist, null);
			gv_gifts.setAdapter(adapter);
			gv_gifts.setNumColumns(4);
			gv_gifts.setHorizontalSpacing(6);
			gv_gifts.setVerticalSpacing(6);
			gv_gifts.setOnItemClickListener(itemclicklistener);
			curPage.addView(gv_gifts);
		}
	}

	private void GetData() {
		Manager.getInstatince().GetExchangeGiftsJson(this.AuthKey,
				new UICallback() {
					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// On failure nothing is saved or built, so the grid stays empty.
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							giftlist = (ArrayList<Product>) obj;
							util.setObjectValue("PntGifts", giftlist);
							util.setLongValue("PntGiftsGetTime",
									System.currentTimeMillis());
							setGrid();
						}
					}

					@Override
					public void onDownloadSize(int size) {
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The points are reread from the member saved in preferences, not from the returned
		// intent.
		if (resultCode == this.RESULT_POINTS_CHANGED) {
			this.member = (Member) util.GetObjectValue("Member");
			this.tv_memberpoints.setText(String.valueOf(this.member
					.getMemberPoints()) + "分");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private android.view.View.OnClickListener clicklistener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Exchange:
				Intent i = new Intent(ExchangeGiftsBaseActivity.this,
						ExchangeDetailBaseActivity.class);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(i,
						ExchangeGiftsBaseActivity.this.RESULT_POINTS_CHANGED);
				break;
			default:
				break;
			}
		}

	};

	private android.widget.AdapterView.OnItemClickListener itemclicklistener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is local to the tapped page's grid, so the page offset is added:
			// position 3 on page 2 is gift 27.
			Product product = giftlist.get((ExchangeGiftsBaseActivity.this.curPageindex*PAGE_SIZE)+position);
			Attachment dialogImage = new Attachment();
			// The first attachment with a picture extension gets a download address built from the
			// DownPath format, the server IP and its GUID. If there is none, an empty Attachment
			// is saved.
			for (Attachment att : product.getAtts()) {
				if (Tools.isPicture(att.getExtName())) {
					att.setAttName(String
							.format(getResources().getString(R.string.DownPath),
									MCApplication.getInstance().ServerIP)
							+ att.getGUID());
					dialogImage = att;
					break;
				}
			}
			// The chosen image is saved under DialogImage in preferences before the dialog is
			// shown.
			util.setObjectValue("DialogImage", dialogImage);
			ImageDialog alertDialog = new ImageDialog(
					ExchangeGiftsBaseActivity.this, R.style.dialog);
			Window window = alertDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			// Touches outside the dialog do not close it.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	};
}

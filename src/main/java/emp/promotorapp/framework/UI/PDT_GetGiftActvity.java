/*
 * Runs the customer buy-and-get-gift screen for one FreebieRule passed in the launching Intent. A
 * member is looked up by phone number, which chains a second request for that member's qualifying
 * purchases and the number of gifts they may still get (CanGetQuantity). Product codes are then
 * scanned or typed into `product` and `list`, which are kept in step, and submitted together. The
 * submit reply replaces the pending rows with per-code results. All three requests go through
 * getRequestContent and come back through parseResponse, which picks the next step by request
 * type.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.FreebieRule;
import emp.promotorapp.framework.entity.Member;
import emp.promotorapp.framework.entity.RMSellOutDetail;
import emp.promotorapp.framework.http.RemoteProcessCall;
import emp.promotorapp.framework.widget.ListViewUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 客户买赠
 *
 */
public class PDT_GetGiftActvity extends BaseHttpActivity {
	/**
	 * Request types passed to sendRequest and switched on in getRequestContent and parseResponse.
	 */
	private final int TYPE_GETSELLOUTDETAILUNGETGIFTJSON = 1;// 获取符合条件的订单数据
	private final int TYPE_FINDMEMBERBYTELENUM = 2; // 按条件查询会员
	private final int TYPE_GETGIFT = 3; // 获取赠送纪录
	// / 买赠规则实体类
	private FreebieRule Rule;
	private EditText ev_searchTele;
	private EditText ev_productcode;

	private TextView tv_promotorname;
	private TextView tv_mbtitle;
	private TextView tv_gitfcount;
	private ListView lv_pmbuylist;
	private ListView lv_gift;

	private Member member; // 被查询的会员
	// 会员符合条件的购买纪录
	private ArrayList<RMSellOutDetail> buylist = new ArrayList<RMSellOutDetail>();
	/**
	 * Comma-joined codes waiting to be submitted, for example "A1,B2". `list` holds one row per
	 * code, and an empty value means nothing is pending.
	 */
	private String product = "";
	// 赠送纪录
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private SimpleAdapter giftadapter;
	/**
	 * Request code used to match the scanner's reply in onActivityResult.
	 */
	private final int TYPE_REQUEST_CODE = 5000;
	/**
	 * Gifts the member may still receive. It stays 0 until the purchase reply sets it, and it
	 * drops after each successful submit.
	 */
	int CanGetQuantity = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdt_getgift);
		// The rule is required, because every request and the title read it. Without it the screen
		// closes at once.
		Rule = (FreebieRule) getIntent().getExtras().getSerializable(
				"FreebieRule");
		if (Rule == null) {
			finish();
			return;
		}
		initView();

		// With "ISMB" set, a member already held by util is searched for at once by filling in
		// their phone number, just as the Find button would.
		if (getIntent().getBooleanExtra("ISMB", false)) {
			member = (Member) util.GetObjectValue("Member");
			if (member != null) {
				ev_searchTele.setText(member.getMobile());
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_FINDMEMBERBYTELENUM, 0);
			}
		}
	}

	private void initView() {

		TextView tv_navTitle = (TextView) findViewById(R.id.txtTitle);
		tv_navTitle.setText("客户买赠");
		TextView tv_title = (TextView) findViewById(R.id.tv_gitftopic);
		tv_title.setText(Rule.getTopic());

		findViewById(R.id.bt_Find).setOnClickListener(this);
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.bt_AddCode).setOnClickListener(this);
		findViewById(R.id.bt_sumibt).setOnClickListener(this);

		tv_gitfcount = (TextView) findViewById(R.id.tv_gitfcount);

		tv_mbtitle = (TextView) findViewById(R.id.tv_mbtitle);
		tv_promotorname = (TextView) findViewById(R.id.tv_promotorname);

		ev_productcode = (EditText) findViewById(R.id.ev_productcode);// 货号
		ev_searchTele = (EditText) findViewById(R.id.ev_searchTele);

		lv_pmbuylist = (ListView) findViewById(R.id.lv_pmbuylist);
		lv_gift = (ListView) findViewById(R.id.lv_gift);

		final int[] item_id = new int[] { R.id.tv_productcode, R.id.tv_result };
		String[] item_key = new String[] { "Product", "Result" };
		giftadapter = new SimpleAdapter(this, list, R.layout.pdt_getgift_item,
				item_key, item_id) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageButton btn = (ImageButton) v
						.findViewById(R.id.deleteGiftBtn);
				// A fresh listener is attached each time a row is drawn, so `position` always
				// refers to the row currently shown.
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除赠送纪录: the code goes with the comma beside it, so no empty code stays.
						product = product.replace(list.get(position)
								.get("Product").toString() + ",", "");
						product = product.replace("," + list.get(position)
								.get("Product").toString(), "");
						product = product.replace(list.get(position)
								.get("Product").toString(), "");
						// The row is found by map equality on a map with only the "Product" key.
						Map<String, Object> Orderdmap = new HashMap<String, Object>();
						Orderdmap.put("Product",
								list.get(position).get("Product"));
						list.remove(Orderdmap);
						giftadapter.notifyDataSetChanged();
						new ListViewUtility()
								.setListViewHeightBasedOnChildren(lv_gift);
					}
				});
				// Rows that already carry a result cannot be deleted, so their delete button is
				// hidden. Because views are recycled, the next check must set VISIBLE again for
				// rows without one.
				if (list.get(position).get("Result") != null
						&& !TextUtils.isEmpty(list.get(position).get("Result")
								.toString()))
					btn.setVisibility(View.GONE);
				if (list.get(position).get("Result") == null
						|| TextUtils.isEmpty(list.get(position).get("Result")
								.toString()))
					btn.setVisibility(View.VISIBLE);
				return v;
			}
		};
		lv_gift.setAdapter(giftadapter);
		// ListViewUtility is called after every data change so the list's height fits all of its
		// rows.
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_gift);

		ev_productcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A code is added automatically only when the field holds exactly 16 characters
				// and the quota allows it. Nothing may be pending, or fewer rows than
				// CanGetQuantity. For example, with a quota of 2 and two codes pending, a third is
				// refused. Clearing the field fires this listener again with empty text, which
				// does nothing.
				if (s.toString().length() == 16 && 
						(TextUtils.isEmpty(product)|| giftadapter.getCount() < CanGetQuantity) ) {
					if (!TextUtils.isEmpty(ev_productcode.getText()))
						SetProducts(ev_productcode.getText().toString().trim());
					ev_productcode.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_scancode:
			// This is the same quota check as for typed codes. The scanner does not open once the
			// pending rows reach CanGetQuantity.
			if (!TextUtils.isEmpty(product)
					&& giftadapter.getCount() >= CanGetQuantity)
				return;
			Intent iscan = new Intent(this, CaptureActivity.class);
			startActivityForResult(iscan, TYPE_REQUEST_CODE);
			break;
		case R.id.bt_AddCode:
			if (!TextUtils.isEmpty(product)
					&& giftadapter.getCount() >= CanGetQuantity)
				return;
			if (!TextUtils.isEmpty(ev_productcode.getText()))
				SetProducts(ev_productcode.getText().toString().trim());
			ev_productcode.setText("");
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_Find:// 查询
			// A new search starts the lookup before clearing the pending codes.
			if (!TextUtils.isEmpty(ev_searchTele.getText())) {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_FINDMEMBERBYTELENUM, 0);
				// Codes pending for the last member are not given to this one.
				list.clear();
				product = "";
				giftadapter.notifyDataSetChanged();
				new ListViewUtility()
						.setListViewHeightBasedOnChildren(lv_gift);
			}
			break;
		case R.id.bt_sumibt:// 提交
			// Submit is sent only when at least one code is pending.
			if (!TextUtils.isEmpty(product)) {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_GETGIFT, 0);
			}
			break;
		}

	}

	private void BindBuyList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (RMSellOutDetail m : buylist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ProductName", m.getProductName());
			map.put("ProductCode", m.getProductCode());
			map.put("BuyDate",
					m.getRemark().indexOf("1900") >= 0 ? "" : m.getRemark()
							.substring(0, 10));
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.pdt_mbbuy_item, new String[] { "ProductName",
						"ProductCode", "BuyDate" }, new int[] {
						R.id.TV_product, R.id.TV_productCode, R.id.TV_BuyDate });
		lv_pmbuylist.setAdapter(adapter);
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_pmbuylist);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A call supplied by the base class takes priority. Only when it returns null is a call
		// built here.
		RemoteProcessCall call = super.getRequestContent(type);
		if (call != null)
			return call;
		call = new RemoteProcessCall();
		call.REMOTE = new APIWEBSERVICE().REMOTE_URL;

		// /参数集合
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_GETSELLOUTDETAILUNGETGIFTJSON:
			// 购买记录
			call.Method = "Freebie_GetSellOutDetailUnGetGiftJson";
			Params.put("Retailer", 0);
			Params.put("FreebieRule", Rule.getID());
			// This requires `member` to be set. The purchase and gift requests are only sent after
			// a member lookup has succeeded.
			Params.put("Member", member.getID());
			break;
		case TYPE_FINDMEMBERBYTELENUM:
			// / 查询客户
			call.Method = "FindMemberByTeleNumJson";
			Params.put("TeleNum", ev_searchTele.getText().toString().trim());
			break;

		case TYPE_GETGIFT:
			// 赠送纪录
			call.Method = "Freebie_GetGift";
			Params.put("Retailer", 0);
			Params.put("FreebieRule", Rule.getID());
			Params.put("Member", member.getID());
			Params.put("ProductCode", product);
			Params.put("GivenRemark", "");
			break;
		}
		call.Params = Params;
		return call;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// Member lookup and gift replies are always handled here. Purchase replies are handled
		// only when the base class does not consume them.
		if (type == TYPE_FINDMEMBERBYTELENUM || type == TYPE_GETGIFT
				|| !super.parseResponse(type, response)) {
			if (response == null) {
				// 请求失败 重新发送请求
				new AlertDialog.Builder(PDT_GetGiftActvity.this)
						.setIcon(R.drawable.question)
						.setTitle("因网络原因，操作失败。是否重试？")
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgress(null,
												getString(R.string.loading_data1),
												null, null, true);
										// The retry re-sends the same request type, and
										// getRequestContent rebuilds it from the current screen
										// state.
										sendRequest(PDT_GetGiftActvity.this,
												type, 0);
									}
								}).setNegativeButton("取消", null).show();
			} else
				// 成功
				try {
					SoapObject result = (SoapObject) response;
					Gson gson = new Gson();
					switch (type) {
					case TYPE_FINDMEMBERBYTELENUM:
						Type memberType = new TypeToken<Member>() {
						}.getType();
						String memberJson = new AESProvider().decrypt(result
								.getProperty(0).toString());
						// A non-null member immediately triggers the purchase request, so the two
						// calls run in this order.
						member = gson.fromJson(memberJson, memberType);
						if (member != null) {
							showProgress(null, getString(R.string.loading_data),
									null, null, true);
							sendRequest(this,
									TYPE_GETSELLOUTDETAILUNGETGIFTJSON, 0);
							tv_promotorname.setText("符合条件购买情况:");
						}
						break;
					case TYPE_GETSELLOUTDETAILUNGETGIFTJSON:
						Type idsType = new TypeToken<ArrayList<RMSellOutDetail>>() {
						}.getType();
						String Values = new AESProvider().decrypt(result
								.getProperty(0).toString());
						buylist = gson.fromJson(Values, idsType);
						try {
							// Property 0 is the encrypted purchase list and property 2 the quota.
							// A quota that cannot be parsed is logged, and the purchase list is
							// still bound.
							CanGetQuantity = Integer.parseInt(result
									.getProperty(2).toString());
							if (CanGetQuantity > 0) {
								findViewById(R.id.ll_getgift).setVisibility(
										View.VISIBLE);
								tv_mbtitle
										.setText(member.getName() + "可获赠品:\r\n"
												+ Rule.getGetGiftName());
								tv_gitfcount.setText("可获赠:"
										+ CanGetQuantity
										+ "个");
							} else {
								tv_gitfcount.setText(member.getName()
										+ "的购买记录不符合赠送规则");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (buylist != null) {
							BindBuyList();
							findViewById(R.id.ll_info).setVisibility(
									View.VISIBLE);
						} else
							showLongToast("未找到符合买赠规则的购买记录");
						break;
					case TYPE_GETGIFT:
						product = "";
						try {
							int Quantity = Integer.parseInt(result
									.getPropertyAsString(0));
							if (Quantity > 0) {
								// For example, a quota of 3 and 1 gift given leaves 2, and "
								// 已获赠:2个" is appended. When nothing remains, the number just given
								// is appended instead. Each submit adds to the existing text.
								CanGetQuantity -= Quantity;
								if (CanGetQuantity > 0)
									tv_gitfcount.setText(tv_gitfcount.getText()
											.toString()
											+ "  已获赠:"
											+ CanGetQuantity
											+ "个");
								else
									tv_gitfcount.setText(tv_gitfcount.getText()
											.toString()
											+ "  已获赠:"
											+ Quantity
											+ "个");
								Tools.ShowmessageDialog(this, "成功赠送"
										+ Quantity + "个赠品");
							}
							// Property 1 holds the per-code results as "code:result" pairs joined
							// by commas.
							String Result = result.getPropertyAsString(1);
							SetResults(Result);
						} catch (Exception ex) {
						}
						break;
					}

				} catch (Exception e) {
				}
		}
		// Always reports the response as handled, including after the retry dialog or a parse
		// failure.
		return true;
	}

	// /扫描二维码回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TYPE_REQUEST_CODE:
			if (data != null) {
				Bundle b = data.getExtras();
				// The scanner returns its code under the "ponitcode" key.
				String code = b.getString("ponitcode");
				SetProducts(code);
			}
			break;
		}
	}

	private void SetProducts(String code) {
		// The first code after a submit or search clears any leftover result rows before starting
		// a new batch.
		if (TextUtils.isEmpty(product))
			list.clear();
		// 添加 自动去重
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Product", code);
		// Duplicates are skipped because the new row equals an existing row that has only
		// "Product". For example, adding "A1" twice keeps product = "A1".
		if (!list.contains(map)) {
			list.add(map);
			product += (TextUtils.isEmpty(product) ? "" : ",") + code;
			giftadapter.notifyDataSetChanged();
		}
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_gift);

	}

	/**
	 * Replaces every row with the server's results. For example, "A1:ok,B2:used" becomes two rows
	 * with their results filled in. An entry without ':' throws into the caller's empty catch.
	 */
	private void SetResults(String Results) {
		String[] _Reslutlist = Results.split(",");
		list.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		for (String m : _Reslutlist) {
			map = new HashMap<String, Object>();
			map.put("Product", m.split(":")[0]);
			map.put("Result", m.split(":")[1]);
			list.add(map);
		}
		giftadapter.notifyDataSetChanged();
		new ListViewUtility().setListViewHeightBasedOnChildren(lv_gift);

	}
}

/*
 * Shows the buy-and-get-free promotion rules for the current member store. onCreate shows a
 * progress dialog and sends one remote call that getRequestContent builds. parseResponse decrypts
 * the reply, parses it as JSON into rulelist, and BindList turns that list into adapter rows.
 * Tapping a row's title opens PDT_GetGiftActvity with that rule, and tapping its content area pops
 * up a dialog with the rule's topic and remark. rulelist is shared between parsing and the row
 * click handlers, which index it by row position.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.FreebieRule;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 买赠管理
 *
 */
public class PDT_FeebieRuleActivity extends BaseHttpActivity {
	/**
	 * Request type code, passed to sendRequest and matched again in getRequestContent and
	 * parseResponse.
	 */
	private final int TYPE_GETFEEBIERULELISTJSON = 1;
	private ListView lv_FeebieRule;
	/**
	 * Replaced as a whole by each parse result; the row handlers read it by position, so it must
	 * stay in step with the rows BindList built.
	 */
	private ArrayList<FreebieRule> rulelist = new ArrayList<FreebieRule>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdt_feebierulelist);
		this.initView();
		// The progress dialog is removed at the start of parseResponse, whatever the result.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETFEEBIERULELISTJSON, 0);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("买赠管理");
		TextView rtName = (TextView) findViewById(R.id.rtName);
		rtName.setText("会员店:" + user.getClientName());
		lv_FeebieRule = (ListView) findViewById(R.id.lv_FeebieRule);
		findViewById(R.id.navBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds one map per rule; the key array and the view id array are matched by index, so both
	 * must keep the same order. Quantities get a unit suffix, so a BuyQuantity of 3 shows as "3个".
	 */
	private void BindList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (FreebieRule m : rulelist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Topic", m.getTopic());
			map.put("EndDate", m.getEndDate());
			map.put("BuyProductName", m.getBuyProductName());
			map.put("BuyQuantity", m.getBuyQuantity() + "个");
			map.put("GiftName", m.getGetGiftName());
			map.put("GiftQuantity", m.getGetQuantity() + "个");
			map.put("BeginDate", m.getBeginDate());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.pdt_feebierule_item, new String[] { "Topic",
						"EndDate", "BuyProductName", "BuyQuantity", "GiftName",
						"GiftQuantity", "BeginDate" }, new int[] {
						R.id.TV_topic, R.id.TV_preCompleteDate,
						R.id.tv_productname, R.id.tv_BuyQuantity,
						R.id.tv_giftname, R.id.tv_giftQuantity,
						R.id.TV_begainate }) {
			// Listeners are set on every getView call, so a recycled row view gets handlers bound
			// to its current position rather than keeping the old ones.
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.ll_title).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// Starts from the activity's own extras when present, so whatever
								// was passed in goes on to the next screen along with the chosen
								// rule.
								if (getIntent().getExtras() != null) {
									bundle = getIntent().getExtras();
								}
								bundle.putSerializable("FreebieRule",
										rulelist.get(position));
								openActivity(PDT_GetGiftActvity.class, bundle);
							}
						});
				view.findViewById(R.id.ll_contenct).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final Dialog ad = new Dialog(
										PDT_FeebieRuleActivity.this);
								ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
								ad.setCancelable(true);

								View sv = LayoutInflater.from(
										PDT_FeebieRuleActivity.this).inflate(
										R.layout.freebierule_dialog, null,
										false);
								TextView txtTips = (TextView) sv
										.findViewById(R.id.txtTitle);
								txtTips.setText(rulelist.get(position)
										.getTopic());
								((TextView) sv.findViewById(R.id.txtcontent))
										.setText("   "
												+ rulelist.get(position)
														.getRemark());
								sv.findViewById(R.id.btnCancel)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ad.dismiss();
													}
												});
								if (ad != null && !ad.isShowing()) {
									// A transparent window background lets the inflated layout's
									// own drawing show without the default dialog frame.
									ad.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													Color.TRANSPARENT));
									ad.getWindow().setContentView(sv);
									ad.show();
								}
							}
						});
				return view;
			}
		};
		lv_FeebieRule.setAdapter(adapter);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build the call; a request is built here only
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_GETFEEBIERULELISTJSON: {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
				remoteProcessCall.Method = "Freebie_GetFeebieRuleListJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Retailer", 0);
				remoteProcessCall.Params = Params;
				break;
			}
			default:
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		this.removeDialog(DIALOG_PROGRESS);
		// For this type, the short-circuit skips the base parser; other types are handled here
		// only when the base parser returns false.
		if (type == TYPE_GETFEEBIERULELISTJSON
				|| !super.parseResponse(type, response)) {
			// A null response is treated as a network failure; the retry button shows a new
			// progress dialog and resends the same request type.
			if (response == null) {
				new AlertDialog.Builder(this).setIcon(R.drawable.question)
						.setTitle("因网络原因，数据获取失败。是否重试？")
						.setPositiveButton("重试", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										showProgress(null,getString(R.string.loading_data1),null, null, true);
										sendRequest(PDT_FeebieRuleActivity.this, type, 0);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				// The cast, decryption and parsing share one try block; if any step throws,
				// nothing is bound and no message is shown.
				try {
					SoapObject soapObject = (SoapObject) response;
					switch (type) {
					case TYPE_GETFEEBIERULELISTJSON:
						Gson gson = new Gson();
                        Type typeToken = new TypeToken<ArrayList<FreebieRule>>(){}.getType();
                        // Property 0 of the SOAP reply carries the AES-encrypted JSON text, which
                        // must be decrypted before Gson can read it.
                        String Aesvalue=new AESProvider().decrypt(soapObject.getProperty(0).toString()) ;
                        rulelist = gson.fromJson(Aesvalue, typeToken);
						// Gson returns null for empty input, which shows the no-activity message;
						// an empty JSON array instead binds a list with no rows.
						if (rulelist != null) {
							BindList();
						} else {
							Tools.ShowmessageDialog(PDT_FeebieRuleActivity.this,"对不起，当前无买赠活动，更多活动尽请期待！");
						}
						break;
					default:
						break;
					}
				} catch (Exception ex) {

				}
			}
		}
		// Always reports the response as handled.
		return true;
	}

}

/*
 * Menu screen for inventory work, where each tile is a LinearLayout that opens another screen.
 * initView wires every tile through getButton. onClick then dispatches on the tile's layout id,
 * not on its inner Button. On creation the screen asks the server CheckInventory_CanCheckToday.
 * parseResponse turns the numeric answer into the CanCheck flag, and that flag alone decides
 * whether the stock-check tile opens Inventory_CheckActivity or shows a refusal toast. Both the
 * back key and the navBack button return to MainTabActivity with Mcode 0 and
 * FLAG_ACTIVITY_CLEAR_TOP, then finish this activity.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 进销存管理 包括：盘点、进销存搜索、产品追溯等
 * 
 * 
 */
public class ProductManageBaseActivity extends BaseHttpActivity {
	private LinearLayout rightFunLL;
	private Button funBtn;
	/**
	 * Request code used by sendRequest, getRequestContent and parseResponse.
	 */
	public final  int TYPE_CHECKINVENTORY_CANCHECKTODAY=7;
	/**
	 * Starts false and is only ever set true in parseResponse, so stock checking stays blocked
	 * until the server has answered with a non-negative value.
	 */
	private Boolean CanCheck=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productmanage);
		initView();
		sendRequest(this, TYPE_CHECKINVENTORY_CANCHECKTODAY, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int what) {
		RemoteProcessCall r = super.getRequestContent(what);
		if (r != null) {
			return r;
		}
		// The call object is created before the switch, so any request code gets a non-null call,
		// but only the known code fills REMOTE, Method and the AuthKey parameter.
		r = new RemoteProcessCall();
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch (what) {
			case TYPE_CHECKINVENTORY_CANCHECKTODAY:
				r.REMOTE=new APIWEBSERVICE().REMOTE_EBMIFSERVICE;
				r.Method = "CheckInventory_CanCheckToday";
				params.put("AuthKey", AuthKey);
				break;
		}
		r.Params = params;
		return r;
	}

	@Override
	public boolean parseResponse(int what, Object result) {
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(what, result)) {
			SoapObject detail = (SoapObject) result;
			switch (what) {
				case TYPE_CHECKINVENTORY_CANCHECKTODAY: {
					// The first property is read as a string and parsed as an int. "0" or "3"
					// enables checking, "-1" leaves CanCheck false, and non-numeric text throws
					// NumberFormatException.
					int checkday = Integer.parseInt(detail.getPropertyAsString(0));
					if (checkday >= 0) {
						CanCheck = true;
					}
					break;
				}
				default:
					break;
			}
		}
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the navBack button. Every other key returns false
		// without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();

			intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);

			// With CLEAR_TOP, an existing MainTabActivity in the task has the activities above it
			// removed and is brought forward instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			return true;
		}

		return false;
	}
	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every onStart, so the please-log-in toast reappears each time the screen becomes
		// visible while AuthKey is empty.
		if(TextUtils.isEmpty(AuthKey))
		{
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("进销存管理");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		funBtn.setText("更多");
		rightFunLL.setVisibility(View.VISIBLE);
		findViewById(R.id.navBack).setOnClickListener(this);
		getButton(R.id.bt_inventscanin, R.id.ll_inventscanin, R.drawable.inventscanin_press, R.drawable.inventscanin);
		getButton(R.id.bt_searchinventin, R.id.ll_searchinventin, R.drawable.inventsearch_press, R.drawable.inventsearch);
		getButton(R.id.bt_sellout, R.id.ll_sellout, R.drawable.searchsellout_press, R.drawable.searchsellout);
		getButton(R.id.bt_invent, R.id.ll_invent, R.drawable.invent_press,R.drawable.invent);
		getButton(R.id.btn_searchpdt, R.id.ll_searchpdt, R.drawable.searchpdt_press, R.drawable.searchpdt);
		getButton(R.id.btn_pdtlist, R.id.ll_pdtlist, R.drawable.icon_3_n_press, R.drawable.icon_3_n);
		getButton(R.id.bt_inventbegin, R.id.ll_inventbegin, R.drawable.invent_press, R.drawable.invent);
		getButton(R.id.btn_inventhistory,R.id.ll_inventhistory, R.drawable.invent_press, R.drawable.invent);
		getButton(R.id.bt_SaleIn,R.id.ll_SaleIn, R.drawable.searchsellout_press, R.drawable.searchsellout);
		getButton(R.id.bt_purchase,R.id.ll_purchase, R.drawable.invent_press, R.drawable.invent);
		getButton(R.id.btn_retrospectpdt, R.id.ll_retrospectpdt, R.drawable.searchpdt_press, R.drawable.searchpdt);
		getButton(R.id.bt_inventout,R.id.ll_inventout, R.drawable.searchsellout_press, R.drawable.searchsellout);
		getButton(R.id.bt_getgift,R.id.ll_getgift, R.drawable.searchsellout_press, R.drawable.searchsellout);
	}
	/**
	 * Only the LinearLayout gets listeners, so onClick cases use the ll_ ids. The touch listener
	 * receives the inner Button together with the pressed and default drawable ids.
	 */
	private void getButton(int Btid, int Llid, int bgid, int bgdefault) {
		Button btn = (Button) findViewById(Btid);
		findViewById(Llid).setOnClickListener(this);
		findViewById(Llid).setOnTouchListener(new MCS_LLStyleOnTouchListener(btn, bgid, bgdefault));
	}
	/**
	 * Does not call super.onClick, so the base class never sees clicks from this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent i_putin;
		switch (v.getId()) {
		case R.id.funBtn:
			startActivity(new Intent(this,MoreActivity.class));
			break; 
		case R.id.navBack:
			Intent intent = new Intent();

			intent.setClass(this, MainTabActivity.class);
			intent.putExtra("Mcode", 0);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

			break;
		case R.id.ll_getgift:
			openActivity(PDT_FeebieRuleActivity.class);
			break;
		case R.id.ll_sellout:
			Intent i_searchsellout = new Intent(this,
					CM_SellOutListActivity.class);
			startActivity(i_searchsellout);
			break;
			
		case R.id.ll_invent:
			Intent i_searchInventory=new Intent(this, Inventory_SearchBaseActivity.class);
			startActivity(i_searchInventory);
			break;
			
		case R.id.ll_retrospectpdt:
			openActivity(ProductRetrospectActivity.class);
			break;
		case R.id.ll_pdtlist:
			openActivity(ProductListBaseHttpActivity.class);
			break;
		case R.id.ll_searchpdt:
			Intent it_CaseProduct=new Intent(this, CaseProductInfoBaseActivity.class);
			startActivity(it_CaseProduct);
			break;
		case R.id.ll_inventscanin:
			 i_putin=new Intent(this, Inventory_PutInBaseActivity.class);

			startActivity(i_putin);
			break;
		case R.id.ll_searchinventin:
			 i_putin=new Intent(this, Inventory_PutInListBaseActivity.class);
			i_putin.putExtra("State", 2);
			startActivity(i_putin);
			break;
		case R.id.ll_inventhistory:
			//盘点查询
			openActivity(Inventory_CheckHistoryActivity.class);
			break;
			case R.id.ll_inventout:
				//退货
				openActivity(Inventory_ReturnActivity.class);
				break;
			case R.id.ll_SaleIn:
			case R.id.ll_purchase:
				// Type defaults to 2 for ll_purchase and is overwritten with 3 when the tap came
				// from ll_SaleIn, so one case serves both tiles.
				Bundle bundle = new Bundle();
				bundle.putInt("Type", 2);
				if (v.getId() == R.id.ll_SaleIn) {
					bundle.putInt("Type", 3);
				}
				openActivity(CM_SaleVolumeActivity.class, bundle);
				break;
		case R.id.ll_inventbegin:
			//盘点
			if(CanCheck)
			{
				openActivity(Inventory_CheckActivity.class);
			}else{
				showLongToast("对不起，今日不可盘库!");
			}
			break;
		}
	}

}

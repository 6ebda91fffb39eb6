/*
 * Lists put-in records fetched from the server, either unconfirmed or confirmed depending on the
 * "State" extra, and shows a record's product lines in a detail view when it is tapped. onCreate
 * picks one of two Manager calls. Each callback closes the progress dialog, stores the returned
 * list in _list and binds it to the list view, and the item click handler then reads _list by
 * position.
 */
package emp.promotorapp.framework.UI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.PutInListViewAdapter;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.PutIn;
import emp.promotorapp.framework.entity.PutInDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory_PutInListBaseActivity extends BaseActivity {

	/**
	 * Set only in a successful callback, and the adapter is bound in the same step, so rows can
	 * only be clicked once it holds data that matches their positions.
	 */
	private ArrayList<PutIn> _list;// ListView数据源

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_putinlist);
		TextView tv_title1 = (TextView) this.findViewById(R.id.tv_title1);
		ListView list_putin = (ListView) this.findViewById(R.id.list_putin);
		Bundle extras = getIntent().getExtras();
		// State 1 selects the unconfirmed query and title; any other value, including a missing
		// extra read as 0, selects the confirmed query.
		final int State = extras.getInt("State");
		tv_title1.setText((State == 1 ? "查询未确认入库" : "查询确认入库"));
		rightFunLL = (LinearLayout) this.findViewById(R.id.rightFunLL);

        TextView txtTitle_tv = (TextView) findViewById(R.id.txtTitle);
        txtTitle_tv.setText("入库查询");

        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setOnClickListener(this);

        View navBack = this.findViewById(R.id.navBack);
        navBack.setOnClickListener(this);

		list_putin.setOnItemClickListener(itemclick);

		final ProgressDialog dialog = ProgressDialog.show(this, "请稍候片刻...",
				"数据提交中...", true);
		dialog.setCancelable(true);
		if (State == 1) {
			Manager.getInstatince().PutIn_GetNoConfirmPutIn(AuthKey,
					new UICallback() {
						@Override
						public void execute(
								final DONERESULT.ERRORCODE errcode , Object object) {
							// The dialog is closed only while the activity is alive and the dialog
							// is still showing, since the user may already have cancelled it.
							if (Inventory_PutInListBaseActivity.this != null
									&& !Inventory_PutInListBaseActivity.this
											.isFinishing()
									&& dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								_list = (ArrayList<PutIn>) object;
								// An empty result still binds an adapter, so the list is shown
								// empty alongside the toast.
								if (_list.size() == 0) {
									Toast.makeText(
											Inventory_PutInListBaseActivity.this,
											"未获取到记录", Toast.LENGTH_SHORT)
											.show();
								}
								PutInListViewAdapter adapter = new PutInListViewAdapter(
										Inventory_PutInListBaseActivity.this,
										_list, State);
								list_putin.setAdapter(adapter);
							} else {
								Toast.makeText(
										Inventory_PutInListBaseActivity.this,
										"信息获取失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onDownloadSize(int size) {
						}
					});
		} else {
			// Same handling as the unconfirmed branch, differing only in the Manager call.
			Manager.getInstatince().PutIn_GetHadConfirmPutIn(AuthKey,
					new UICallback() {
						@Override
						public void execute(
								final DONERESULT.ERRORCODE errcode , Object object) {
							if (Inventory_PutInListBaseActivity.this != null
									&& !Inventory_PutInListBaseActivity.this
											.isFinishing()
									&& dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								_list = (ArrayList<PutIn>) object;
								if (_list.size() == 0) {
									Toast.makeText(
											Inventory_PutInListBaseActivity.this,
											"未获取到记录", Toast.LENGTH_SHORT)
											.show();
								}
								PutInListViewAdapter adapter = new PutInListViewAdapter(
										Inventory_PutInListBaseActivity.this,
										_list, State);
								list_putin.setAdapter(adapter);
							} else {
								Toast.makeText(
										Inventory_PutInListBaseActivity.this,
										"信息获取失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onDownloadSize(int size) {
						}
					});
		}
	}

	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			if (_list.get(position).getItems().size() > 0) {
				for (PutInDetail m : _list.get(position).getItems()) {
					Map<String, String> map = new HashMap<>();
					map.put("ClientID", m.getProductName());
					// The quantity text joins the two quantity and packing pairs with no
					// separator, e.g. 2, "box", 5, "bottle" gives "2box5bottle". The product name
					// and this text reuse the ClientID and ClientName keys, which are bound to
					// tv_id and tv_name.
					map.put("ClientName", String.valueOf(m.getQuantity_T())
							+ m.getPackingName_T()
							+ String.valueOf(m.getQuantity_P())
							+ m.getPackingName_P());
					list.add(map);
				}
			}
			SimpleAdapter clientsaAdapter = new SimpleAdapter(
					Inventory_PutInListBaseActivity.this, list, R.layout.item,
					new String[] { "ClientID", "ClientName" }, new int[] {
							R.id.tv_id, R.id.tv_name });
			// Concatenating with "" turns the confirm time into text and gives "null" if it has
			// none; a record with no items shows an empty list.
			ShowDetail(clientsaAdapter, _list.get(position).getConfirmTime()
					+ "", R.layout.showdetail);
		}
	};

	private Button funBtn;
	private LinearLayout rightFunLL;
}

/*
 * Lets a member trade a typed number of points for a plain gift. onCreate shows the member saved
 * in preferences and moves the layout's left margin on screens wider than 800 px. The exchange
 * button checks and parses the value, asks for confirmation, and then calls
 * Manager.RetailerExchangePoints on a worker thread behind a progress dialog. On success the
 * points are subtracted from the member, which is saved back to preferences and shown again.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Member;

public class ExchangeNormalGiftsBaseActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private String AuthKey;
	private TextView tv_membername;
	private TextView tv_memberphone;
	private TextView tv_memberpoints;
	private Button btn_Exchange;
	private Member member;
	private EditText tv_points;
	/**
	 * Preferences holding the AuthKey and the Member; the member is written back after each
	 * successful exchange.
	 */
	private SharePreferenceUtil util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangenormalgift);
		this.tv_membername = (TextView) findViewById(R.id.tv_membername);
		this.tv_memberphone = (TextView) findViewById(R.id.tv_memberphone);
		this.tv_memberpoints = (TextView) findViewById(R.id.tv_memberpoints);
		this.btn_Exchange = (Button) findViewById(R.id.btn_Exchange);
		this.tv_points = (EditText) findViewById(R.id.tv_points);
		this.util = new SharePreferenceUtil(this, "MCSPreferences");
		// Read without a null check, so a Member must be saved before this screen opens.
		this.member = (Member) util.GetObjectValue("Member");
		this.AuthKey = this.util.getStringValue("AuthKey");
		this.tv_membername.setText(this.member.getName());
		this.tv_memberphone.setText(this.member.getMobile());
		this.tv_memberpoints.setText(String.valueOf(this.member
				.getMemberPoints()) + "分");
		this.btn_Exchange.setOnClickListener(this);

		LinearLayout ll_Layout = (LinearLayout) findViewById(R.id.ll_Layout);
		// metric comes from BaseActivity; on screens wider than 800 px the layout gets a 120 px
		// left margin.
		if (metric.widthPixels > 800) {
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ll_Layout.getLayoutParams());
			lp.setMargins(120, 10, 30, 0);
			ll_Layout.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Exchange:
			// An empty field stops here with a hint, and no dialog is shown.
			if(this.tv_points.getText().toString().equals("")){
				Toast.makeText(this, "请输入兑换分值", Toast.LENGTH_SHORT).show();
				break;
			}
			// Parsed before the confirmation dialog, and final so the dialog and worker thread can
			// capture it. Text that is no number only shows the hint.
			final float points;
			try {
				points = Float.valueOf(this.tv_points.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入兑换分值", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog title repeats the typed text, not the parsed number, so 12.50 is shown
			// exactly as typed.
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.question)
					.setTitle(
							"本次兑换分值为" + this.tv_points.getText().toString()
									+ "，是否确认兑换")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final ProgressDialog myDialog = ProgressDialog
											.show(ExchangeNormalGiftsBaseActivity.this,
													"请稍候片刻...", "数据提交中...",
													true);
									// Cancelling the progress dialog only hides it; the thread and
									// the request go on.
									myDialog.setCancelable(true);
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The call runs off the main thread and gets the
											// AuthKey, the parsed points, the member's registered
											// retailer and the member's ID.
											Manager.getInstatince()
													.RetailerExchangePoints(
															ExchangeNormalGiftsBaseActivity.this.AuthKey,
															points,
															member.getRegistRetailer(),
															member.getID(),
															new UICallback() {
																@Override
																public void execute(
																		DONERESULT.ERRORCODE errcode,
																		Object obj) {
																	if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
																		// The points are taken off locally by the amount
																		// sent, rather than reread from the server: 500 less
																		// 120 leaves 380.
																		member.setMemberPoints(member
																				.getMemberPoints()
																				- points);
																		util.setObjectValue(
																				"Member",
																				member);
																		tv_memberpoints
																				.setText(String
																						.valueOf(member
																								.getMemberPoints())
																						+ "分");
																		tv_points
																				.setText("");
																		Tools.ShowmessageDialog(
																				ExchangeNormalGiftsBaseActivity.this,
																				"兑换成功！");
																	} else {
																		// On failure the text of the callback object is
																		// shown as the message.
																		Toast.makeText(
																				ExchangeNormalGiftsBaseActivity.this,
																				obj.toString(),
																				Toast.LENGTH_LONG)
																				.show();
																	}
																}

																@Override
																public void onDownloadSize(
																		int size) {
																}
															});
											// This runs once RetailerExchangePoints returns,
											// whatever its outcome.
											myDialog.dismiss();
										}
									}).start();
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
}

/*
 * Takes a code typed into a text field as the scanned result, in one of two modes chosen by the
 * iscontinuous extra. In single mode the first non-empty entry is returned at once. In continuous
 * mode, entries are collected into codes without duplicates, saved through saveUnsent for put-in
 * and inventory scans, and returned together when 完成 is pressed. The title depends on the
 * isinventory and isputin extras, checked in that order.
 */
package emp.promotorapp.framework.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.SharePreferenceUtil;

/**
 * 扫码界面的替身：摄像头是设备，这里用输入框代替解码，输入的文字即为解出的条码。
 * 结果码5000，条码放在extra "ponitcode"；连续模式下所有条码以"|"连接；返回键取消，不带数据。
 */
public class CaptureActivity extends Activity {
	/**
	 * Result code sent with a returned code. It is not RESULT_OK, so the caller must test for this
	 * value.
	 */
	public static final int RESULT_SCAN = 5000;

	private boolean isContinuous;
	/**
	 * Codes collected in continuous mode, in entry order and without duplicates. They live only as
	 * long as this activity instance.
	 */
	private final ArrayList<String> codes = new ArrayList<String>();
	private EditText et_code;
	/**
	 * Created only in continuous mode and null otherwise. onDecoded returns before touching it in
	 * single mode.
	 */
	private TextView tv_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isContinuous = intent.getBooleanExtra("iscontinuous", false);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv_title = new TextView(this);
		// Inventory wins when both isinventory and isputin are set. The CheckID in the title shows
		// 0 when the extra is absent.
		if (intent.getBooleanExtra("isinventory", false))
			tv_title.setText("盘点扫码 (盘点单:" + intent.getIntExtra("CheckID", 0) + ")");
		else if (intent.getBooleanExtra("isputin", false))
			tv_title.setText("入库扫码");
		else
			tv_title.setText("扫描条码");
		layout.addView(tv_title);

		et_code = new EditText(this);
		et_code.setHint("请输入条码");
		et_code.setSingleLine(true);
		layout.addView(et_code);

		Button bt_ok = new Button(this);
		bt_ok.setText("确定");
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so an entry of only spaces counts as empty.
				onDecoded(et_code.getText().toString().trim());
			}
		});
		layout.addView(bt_ok);

		if (isContinuous) {
			tv_status = new TextView(this);
			tv_status.setText("已扫描 0 个");
			layout.addView(tv_status);
			Button bt_finish = new Button(this);
			bt_finish.setText("完成");
			bt_finish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pressing finish with nothing collected only shows a toast and keeps the
					// screen open.
					if (codes.isEmpty())
						Toast.makeText(CaptureActivity.this, "还未扫描条码", Toast.LENGTH_SHORT).show();
					else
						returnCode(TextUtils.join("|", codes));
				}
			});
			layout.addView(bt_finish);
		}
		setContentView(layout);
	}

	private void onDecoded(String code) {
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入条码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isContinuous) {
			returnCode(code);
			return;
		}
		// A repeated code is not added to codes again, but it is still passed to saveUnsent, which
		// skips duplicates on its own.
		if (!codes.contains(code))
			codes.add(code);
		saveUnsent(code);
		tv_status.setText("已扫描 " + codes.size() + " 个");
		// Clearing the field readies it for the next code.
		et_code.setText("");
	}

	/**
	 * 入库(isputin)、盘点(isinventory)扫码时，每个条码即存入"PutINCode"/"InventoryCode"（以"|"连接，盘点另存单号
	 * "InventoryID"），未提交的条码在下次进入时可恢复；调用方提交后删除。
	 */
	private void saveUnsent(String code) {
		// The launch extras are read again on every call; with neither flag set nothing is stored.
		boolean isinventory = getIntent().getBooleanExtra("isinventory", false);
		if (!isinventory && !getIntent().getBooleanExtra("isputin", false))
			return;
		String key = isinventory ? DATASTRUCTURES.PREFERENCES_INVENTORYCODE : DATASTRUCTURES.PREFERENCES_PUTINCODE;
		SharePreferenceUtil util = new SharePreferenceUtil(this, "MCSPreferences");
		String saved = util.getStringValue(key);
		// The stored value grows as a list joined by bars. For example, saved "A|B" plus "C"
		// becomes "A|B|C", while "B" again leaves it unchanged. split takes a regex, so the bar is
		// escaped.
		if (TextUtils.isEmpty(saved))
			util.setStringValue(key, code);
		else if (!Arrays.asList(saved.split("\\|")).contains(code))
			util.setStringValue(key, saved + "|" + code);
		// The inventory ID is rewritten with every saved code, so it always matches the latest
		// inventory scan.
		if (isinventory)
			util.setIntValue(DATASTRUCTURES.PREFERENCES_INVENTORYID, getIntent().getIntExtra("CheckID", 0));
	}

	/**
	 * The extra key is spelled "ponitcode", and callers read that exact key.
	 */
	private void returnCode(String code) {
		Intent data = new Intent();
		data.putExtra("ponitcode", code);
		setResult(RESULT_SCAN, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back finishes with RESULT_CANCELED and no data. Codes that saveUnsent already stored
		// stay in preferences.
		setResult(RESULT_CANCELED);
		finish();
	}
}

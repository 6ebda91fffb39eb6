/*
 * Product traceability screen that opens a browser-style ACTION_VIEW on a URL formed from the
 * RetrospectURL string resource plus a product code. The code can reach that URL three ways:
 * through the text watcher callback on the input field, through the search button, or through a
 * scan result. The scan button starts CaptureActivity with ALLCode set and request code 4.
 * onActivityResult copies the returned "ponitcode" into the field before opening the URL.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.ScanCallback;

/**
 * 产品追溯
 */
public class ProductRetrospectActivity extends BaseHttpActivity {
	private EditText ev_productcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_retrospectpdt);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("产品追溯");
		ev_productcode = (EditText) findViewById(R.id.ev_productcode);
		findViewById(R.id.bt_scancode).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		ev_productcode.requestFocus();
		// The watcher's callback appends the field text untrimmed, unlike the search button, which
		// trims.
		ev_productcode
				.addTextChangedListener(new myTextWatcher(new ScanCallback() {

					@Override
					public void execute(Object obj) {
						Uri uri = Uri.parse( getResources().getString(R.string.RetrospectURL) + ev_productcode.getText().toString());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_scancode:
			intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("ALLCode", true);
			startActivityForResult(intent, 4);
			break;
		case R.id.bt_search:
			// An empty field does nothing. Otherwise surrounding spaces are trimmed, so " A1 "
			// becomes RetrospectURL + "A1".
			if (!TextUtils.isEmpty(ev_productcode.getText())) {
				Uri uri = Uri.parse(getResources().getString(R.string.RetrospectURL)
						+ ev_productcode.getText().toString().trim());

				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is handled, whatever the request or result code.
		if (data != null) {
			String ponitcode = data.getExtras().getString("ponitcode");
			ev_productcode.setText(ponitcode);

			// A missing or empty code stops here after the field has already been set.
			if (ponitcode == null || TextUtils.isEmpty(ponitcode)) {
				return;
			} else {
				Uri uri = Uri.parse(getResources().getString(R.string.RetrospectURL)
						+ ponitcode);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
	}
}

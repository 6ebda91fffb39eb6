/*
 * About screen that, on creation, shows a progress dialog and requests GetAppAboutInfo with the
 * user's AuthKey. It then writes the first property of the SOAP response into txt_about as plain
 * text.
 */
package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 关于我们
 * 
 */
public class aboutactivity extends BaseHttpActivity {
	private static final int TYPE_GETAPPABOUTINFO = 0;
	private TextView txt_about;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("关于我们");
		Button funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		txt_about = (TextView) findViewById(R.id.txt_about);

		// The dialog stays up until parseResponse calls removeDialog(DIALOG_PROGRESS) on the response.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETAPPABOUTINFO, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int what) {
		// A non-null call from the base class takes precedence over this screen's own request.
		RemoteProcessCall r = super.getRequestContent(what);
		if (r != null) {
			return r;
		}
		// Any code other than TYPE_GETAPPABOUTINFO returns null.
		switch (what) {
		case TYPE_GETAPPABOUTINFO:
			r = new RemoteProcessCall();
			r.REMOTE=new APIWEBSERVICE().REMOTE_URL;
			r.Method = "GetAppAboutInfo";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			r.Params = params;
			break;
		}
		return r;
	}

	@Override
	public boolean parseResponse(int what, Object result) {
		removeDialog(DIALOG_PROGRESS);
		// The about text is shown only when the base parseResponse returns false.
		if (!super.parseResponse(what, result)) {
			SoapObject detail = (SoapObject) result;
			switch (what) {
			case TYPE_GETAPPABOUTINFO:
				// Property 0 is displayed as returned, with no decryption or parsing.
				txt_about.setText(detail.getProperty(0).toString());
				break;
			}
		}
		return true;
	}
}

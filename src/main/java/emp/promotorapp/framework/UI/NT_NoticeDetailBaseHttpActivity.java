/*
 * Shows one notice as HTML in a WebView and lets the user mark it read and post comments on it.
 * The Notice arrives either as a serialized "notice" extra or is fetched by the "NoticeID" extra
 * through GetNoticeByNoticeIDJson. Both paths end in fillData, which renders the content and sends
 * SetHasRead when the notice is unread. The notice field is shared state: SetHasRead and
 * AddComment read notice.getID() in getRequestContent, so they can only run after notice is set. A
 * SetHasRead reply lowers the application-wide noticeCount, and AddComment sends the text from
 * txt_Comment.
 */
package emp.promotorapp.framework.UI;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Notice;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeDetailBaseHttpActivity extends BaseHttpActivity {
	private TextView detailTitle;
	private LinearLayout ll_Comment;
	private EditText txt_Comment;
	private WebView mWebView; // Web视图

	private Button funBtn;
	private Notice notice;
	private int positon;
	/**
	 * Id taken from the "NoticeID" extra. It defaults to 0, which is treated as no id.
	 */
	private int NoticeID;
	private final static int TYPE_SETHASREAD = 0;
	private final static int TYPE_COMMENTCONTENT = 1;
	private final static int TYPE_API_GETMYNOTICEDETAILJSON = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nt_noticedetail);
		Serializable noticeExtra = getIntent().getSerializableExtra("notice");
		initView();
		NoticeID = getIntent().getIntExtra("NoticeID", 0);
		initView();
		// A serialized notice wins over NoticeID. With neither, the screen closes without loading
		// anything.
		if (noticeExtra == null) {
			if (NoticeID == 0) {
				finish();
			} else {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(NT_NoticeDetailBaseHttpActivity.this,
						TYPE_API_GETMYNOTICEDETAILJSON, 0);
			}
		} else {
			this.notice = (Notice) noticeExtra;
			fillData();
		}
	}

	private void initView() {
		TextView txtT = (TextView) findViewById(R.id.txtTitle);

		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("评论");
		funBtn.setOnClickListener(this);

		// 评论控件
		txt_Comment = (EditText) findViewById(R.id.txt_Comment);
		ll_Comment = (LinearLayout) findViewById(R.id.ll_Comment);
		findViewById(R.id.bt_send).setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		detailTitle = (TextView) findViewById(R.id.txt_topic);
		mWebView = (WebView) findViewById(R.id.detail_webView);
		mWebView.getSettings().setLoadsImagesAutomatically(true);

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// A "title" extra replaces the header text, hides the topic line and lays the page out in
		// a single column. Without it, the header shows a fixed label.
		if (getIntent().getStringExtra("title") != null) {
			txtT.setText(getIntent().getStringExtra("title"));
			detailTitle.setVisibility(View.GONE);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			txtT.setText("公告");
		}

	}

	/**
	 * Renders the current notice. The topic goes into the title view, and the comment box is shown
	 * when comments are allowed. The HTML is loaded with a resize script appended, the page's own
	 * links are kept inside the WebView, and a read mark is sent for an unread notice. The caller
	 * must have set notice first.
	 */
	private void fillData() {
		// The appended script shrinks any image wider than 300 to 300 and scales its height by the
		// same ratio; a 600 by 400 image becomes 300 by 400 * (300 / 600) = 200.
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
		jsstr.append("myimg.style.height = myimg.height * (maxwidth/oldwidth);");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("}");
		jsstr.append("ResizeImages();");
		jsstr.append("</script>");

		detailTitle.setText(notice.getTopic());
		if (notice.getCanComment()) {
			ll_Comment.setVisibility(View.VISIBLE);
		}
		try {
			// On the intranet, point the public hosts in the content at the server IP
			if (!MCApplication.getInstance().ServerIP
					.equals(MCApplication.getInstance().IntranetIP)) {
			} else {
				notice.setContent(notice.getContent().replaceAll(
						"hy.shop.example", MCApplication.getInstance().ServerIP));
				notice.setContent(notice.getContent().replaceAll(
						"vip.shop.example", MCApplication.getInstance().ServerIP));
			}
			
			
			mWebView.loadDataWithBaseURL(null, notice.getContent() + jsstr,
					"text/html", "utf-8", null);
			
			// Adds a second ResizeImages in a new head script, this time giving every image
			// max-width 230px and auto height, and the next line calls it.
			mWebView
					.loadUrl("javascript:(function(){var script = document.createElement('script');script.type = 'text/javascript';script.text = \"function ResizeImages() { var myimg;for(i=0;i <document.images.length;i++){myimg = document.images[i];myimg.setAttribute('style','max-width:230px;height:auto');}}\";document.getElementsByTagName('head')[0].appendChild(script);})()");
			
			mWebView.loadUrl("javascript:ResizeImages()");
		} catch (Exception ex) {
		}
		// Shows the loading dialog when a page starts and removes it when the page finishes. This
		// also covers the dialog opened in onCreate before the detail request.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(DIALOG_PROGRESS);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
			}

			// Links open in this same WebView with a wide viewport and overview mode. Returning
			// true stops the URL from being passed to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				try {
					view.getSettings().setUseWideViewPort(true);
					view.getSettings().setLoadWithOverviewMode(true);
					view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					view.loadUrl(url);
				} catch (Exception ex) {
				}
				return true;
			}
		});

		// Only an unread notice triggers SetHasRead, so noticeCount is lowered at most once per
		// opening of an unread notice.
		if (!notice.getHasRead()) {
			sendRequest(NT_NoticeDetailBaseHttpActivity.this, TYPE_SETHASREAD,
					0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.funBtn:
		case R.id.bt_send:
			// Empty comment text sends nothing and shows no message. Both the header button and
			// the send button post the comment.
			if (TextUtils.isEmpty(txt_Comment.getText())) {
			} else {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(NT_NoticeDetailBaseHttpActivity.this,
						TYPE_COMMENTCONTENT, 0);
			}
			break;
		}
	}

	// ////////////////////////////////数据请求处理//////////////////////////////////////
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc != null)
			return rpc;

		rpc = new RemoteProcessCall();
		Map<String, Object> params = new HashMap<String, Object>();
		switch (type) {
		case TYPE_SETHASREAD:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;
			rpc.Method = "SetHasRead";
			params.put("AuthKey", AuthKey);
			params.put("NoticeID", notice.getID());
			break;
		case TYPE_COMMENTCONTENT:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;
			rpc.Method = "AddComment";
			params.put("AuthKey", AuthKey);
			params.put("NoticeID", notice.getID());
			// Appending an empty string turns the Editable text into a String.
			params.put("CommentContent", txt_Comment.getText() + "");
			break;
		case TYPE_API_GETMYNOTICEDETAILJSON:
			rpc.REMOTE = new APIWEBSERVICE().REMOTE_NOTICESERVICE;
			rpc.Method = "GetNoticeByNoticeIDJson";
			params.put("AuthKey", AuthKey);
			params.put("NoticeID", NoticeID);
			rpc.Params = params;
			break;
		default:
			break;
		}
		rpc.Params = params;
		return rpc;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The base class gets the first chance at every reply. Only when it does not consume the
		// reply is the first SOAP property read here.
		if (super.parseResponse(type, response)) {
			return true;
		}
		SoapObject soap = (SoapObject) response;
		switch (type) {
		case TYPE_COMMENTCONTENT:
			removeDialog(DIALOG_PROGRESS);
			int result = Integer.parseInt(soap.getPropertyAsString(0));
			// Only a reply of 0 shows the success toast and clears the box. Any other value leaves
			// the typed comment in place.
			if (result == 0) {
				showShortToast("评论成功");
				txt_Comment.setText("");
			}
			break;
		case TYPE_API_GETMYNOTICEDETAILJSON:
			removeDialog(DIALOG_PROGRESS);
			Gson gson = new Gson();
			Type noticeType = new TypeToken<Notice>() {
			}.getType();
			String Aesvalue = soap.getPropertyAsString(0);
			Aesvalue = new AESProvider().decrypt(Aesvalue);
			// The decrypted JSON holds one Notice object. A null result closes the screen, and
			// otherwise the fetched notice is rendered the same way as one passed in.
			notice = gson.fromJson(Aesvalue, noticeType);
			if (notice != null) {
				fillData();
			} else {
				finish();
			}

			break;

		case TYPE_SETHASREAD:
			// The count is lowered whenever this reply reaches here, without reading the reply's
			// value.
			MCApplication.getInstance().noticeCount--;
			break;
		}
		return true;
	}
}

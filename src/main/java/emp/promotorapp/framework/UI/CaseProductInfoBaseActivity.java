/*
 * Looks up a product by a code that is typed, scanned or passed in, and shows its name, spec,
 * price, lot number, inventory state and one picture. The lookup by piece code runs first. When it
 * yields a product, SetProductInfo fills the views and a second request fetches the inventory
 * state for the code still in the edit box. When the intent carries a serialized Product, that
 * product is shown without any request. The picture is read from local storage when present and
 * downloaded otherwise, and the bitmap held is recycled on destroy.
 */
package emp.promotorapp.framework.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.client.CaptureActivity;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.ScanCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.CaseProductInfo;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CaseProductInfoBaseActivity extends BaseHttpActivity implements
		View.OnClickListener {
	private EditText ev_casecode;

	private Button bt_search;

	private LinearLayout ll_CaseProductinfo;

	private CaseProductInfo CaseProduct;

	private TextView tv_caseProductName, tv_caseSpec, tv_stdprice, tv_lotnumber,
			tv_ProductState;

	/**
	 * Request type codes; a successful piece-code lookup chains into the inventory-state request.
	 */
	private final static int TYPE_GetCaseProductInfoByPieceCode = 1;
	private final static int TYPE_GetInventoryStateByProductCode = 2;
	
	/**
	 * Read from the "MCSPreferences" store in onCreate and sent with both requests.
	 */
	private String AuthKey;

	private Button bt_ScanCasecode;

	private Button funBtn;
	
	private ImageView iv_ProductPicture;
	private ArrayList<Attachment> ImageURLlist;

	/**
	 * Holds the decoded product picture so that onDestroy can recycle it.
	 */
	private Bitmap bitmap =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseproduct);

		ev_casecode = (EditText) findViewById(R.id.ev_searchCaseCode);
		bt_search = (Button) findViewById(R.id.btn_Search);
		bt_ScanCasecode = (Button) findViewById(R.id.btn_Scancasecode);
		iv_ProductPicture=(ImageView)findViewById(R.id.iv_product);
		
		ll_CaseProductinfo = (LinearLayout) findViewById(R.id.ll_CaseProductinfo);

		tv_caseProductName = (TextView) findViewById(R.id.tv_caseProductName);
		tv_stdprice = (TextView) findViewById(R.id.tv_stdprice);
		tv_ProductState = (TextView) findViewById(R.id.tv_ProductState);
		tv_caseSpec = (TextView) findViewById(R.id.tv_caseSpec);
		tv_lotnumber = (TextView) findViewById(R.id.tv_lotnumber);

		util = new SharePreferenceUtil(this, "MCSPreferences");
		AuthKey = util.getStringValue("AuthKey");

		bt_search.setOnClickListener(this);
		bt_ScanCasecode.setOnClickListener(this);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("产品管理");

		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		
		
		// The Product extra is a Base64-encoded object; the ll_button and ll_text sections are
		// hidden and the product is shown directly.
		if(this.getIntent()!=null&&this.getIntent().hasExtra("Product")){
			txtTitle.setText("产品信息");
			findViewById(R.id.ll_button).setVisibility(View.GONE);
			findViewById(R.id.ll_text).setVisibility(View.GONE);
			CaseProduct=new CaseProductInfo();
			String value=this.getIntent().getExtras().getString("Product");
			CaseProduct.setProduct((Product)Tools.DeBase64Object(value));
			SetProductInfo();
		}
		
		/**
		 * 设置文本监听,实现实时检索
		 */
		ev_casecode.requestFocus();
		// Each time myTextWatcher invokes this callback, a piece-code lookup is sent for the
		// current text.
		ev_casecode.addTextChangedListener(new myTextWatcher(new ScanCallback() {

			@Override
			public void execute(Object obj) {
				GetCaseProductinfo();
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			CaseProductInfoBaseActivity.this.onBackPressed();
			break;

		case R.id.btn_Search:
			// An empty code only shows a toast and sends nothing.
			if (String.valueOf(ev_casecode.getText()).equals("")) {

				Toast.makeText(this, "请录入产品码", Toast.LENGTH_SHORT).show();
				return;
			}

			GetCaseProductinfo();

			break;

		case R.id.btn_Scancasecode:

			Intent iscan = new Intent(this, CaptureActivity.class);
			this.startActivityForResult(iscan, CaptureActivity.RESULT_SCAN);

			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {

		// Types the base class builds take precedence; any other unknown type returns null.
		RemoteProcessCall request = super.getRequestContent(type);
		if (request != null) {
			return request;
		}
		switch (type) {

		case TYPE_GetCaseProductInfoByPieceCode:
			request = new RemoteProcessCall();
			request.REMOTE =  new APIWEBSERVICE().REMOTE_URL;
			request.Method = "GetCaseProductInfoByPieceCodeJson";

			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("AuthKey", AuthKey);
			// Both requests read the edit box when they are built, so the inventory request uses
			// whatever text the box holds at that moment.
			properties.put("PieceCode", String.valueOf(ev_casecode.getText()));
			request.Params = properties;
			break;

		case TYPE_GetInventoryStateByProductCode:
			request = new RemoteProcessCall();
			request.REMOTE =new APIWEBSERVICE().REMOTE_URL;
			request.Method = "GetInventoryStateByProductCode";

			Map<String, Object> properties1 = new HashMap<String, Object>();
			properties1.put("AuthKey", AuthKey);
			properties1.put("ProductCode",
					String.valueOf(ev_casecode.getText()));
			request.Params = properties1;
			break;
		}
		return request;
	}

	@Override
	public boolean parseResponse(int type, Object response) {

		removeDialog(DIALOG_PROGRESS);

		// Handles the response only when the base class did not; true is returned either way.
		if (!super.parseResponse(type, response)) {
			SoapObject result = (SoapObject) response;
			switch (type) {
			case TYPE_GetCaseProductInfoByPieceCode:
				Gson gson = new Gson();
				java.lang.reflect.Type itemType = new TypeToken<CaseProductInfo>() {
				}.getType();
				// The first property is AES-encrypted JSON for a CaseProductInfo. A null result,
				// or one without a product, ends the chain with a toast and sends no inventory
				// request.
				String Aesvalue = new AESProvider().decrypt(result.getProperty(
						0).toString());
				CaseProduct = gson.fromJson(Aesvalue, itemType);
				if (CaseProduct == null || CaseProduct.getProduct() == null) {

					this.showShortToast("未找到相应产品信息");
					break;
				}
				SetProductInfo();
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				// The inventory request starts only after the views are filled, so the two calls
				// run one after the other.
				sendRequest(this, TYPE_GetInventoryStateByProductCode, 0);

				break;

			case TYPE_GetInventoryStateByProductCode:
				String productState = result.getPropertyAsString(0);
				// A reply containing "产品码无效" is ignored, and the state text stays as it was.
				int invalidIndex = productState.indexOf("产品码无效");
				if (invalidIndex < 0) {
					tv_ProductState.setText(result.getProperty(0).toString());
				}
				break;

			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_SCAN is also the request code; the scanned value arrives in the "ponitcode"
		// extra, is put into the edit box and is looked up at once.
		if (resultCode == CaptureActivity.RESULT_SCAN) {
			Bundle extras = data.getExtras();
			String ponitcode = extras.getString("ponitcode");
			ev_casecode.setText(ponitcode);

			GetCaseProductinfo();

		}
	}

	private void GetCaseProductinfo() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(CaseProductInfoBaseActivity.this,
				TYPE_GetCaseProductInfoByPieceCode, 0);
	}

	private void SetProductInfo() {

		ll_CaseProductinfo.setVisibility(View.VISIBLE);
		tv_caseProductName.setText(CaseProduct.getProduct().getFullName());
		tv_caseSpec.setText(CaseProduct.getProduct().getSpec());
		// Rounds half up to two decimals, so 3.125 shows as "3.13元" and 12.5 shows as "12.50元".
		BigDecimal bd = new BigDecimal(CaseProduct.getProduct().getStdPrice())
				.setScale(2, BigDecimal.ROUND_HALF_UP);
		tv_stdprice.setText(String.valueOf(bd) + "元");
	
		// Rebuilt for each product; it holds at most one attachment because the loop below breaks
		// on the first match.
		ImageURLlist=new ArrayList<Attachment>();
		if (CaseProduct.getLotNumber() != null) {
			tv_lotnumber.setText(CaseProduct.getLotNumber().getLotNumberCode());
		}
		

		ArrayList<Attachment> productAtts=CaseProduct.getProduct().getAtts();	
		for(Attachment att:productAtts){
			// A picture qualifies if it is the only attachment or is flagged as the first picture.
			// Its name is replaced by the download URL, built from DownPath, the server IP and the
			// GUID.
			if(Tools.isPicture(att.getExtName())&&( productAtts.size()==1|| att.getIsFirstPicture())){
								
				att.setAttName(String.format(getResources().getString(R.string.DownPath), MCApplication.getInstance().ServerIP)
						+ att.getGUID());
				ImageURLlist.add(att);
				break;
			}
		}
		iv_ProductPicture.setVisibility(ImageURLlist.size()>0?View.VISIBLE:View.GONE);
		//下载产品照片判断该产品在默认下载目录是否有照，
		if(ImageURLlist.size()>0){
			// dir stays the empty string when external storage is not mounted.
			String dir = "";
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + getResources().getString(R.string.HDImagePath);
			}
			String FileName = ImageURLlist.get(0).getGUID() + "." + ImageURLlist.get(0).getExtName();
			File saveFile=new File(dir, FileName);
			// Falls back to GUID.JPEG when no file with the attachment's own extension exists.
			if(!saveFile.exists()){
				saveFile=new File(dir,ImageURLlist.get(0).getGUID()+".JPEG");
			}
			// The picture of an earlier product must not stand in for this one.
			bitmap=null;
			if(saveFile.exists()){
				bitmap=ImageLoader.decodeSampledBitmapFromResource(saveFile.getPath());
			}
			
			// A local copy that decodes is shown directly; only otherwise is the picture
			// downloaded into dir.
			if(bitmap!=null){
				iv_ProductPicture.setImageBitmap(bitmap);
			}else{
			Manager.getInstatince().DownLoadFile(dir, ImageURLlist.get(0),
				new UICallback() {

					@Override
					public void onDownloadSize(int size) {
						
					}
					
					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// Only a successful download with a non-null result is shown, and obj is
						// taken as the path of the saved file.
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							if (obj != null) {
								bitmap = ImageLoader
										.decodeSampledBitmapFromResource(obj
												.toString());
								iv_ProductPicture.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the bitmap currently held is recycled, and only if it has not been recycled
		// already.
		if (bitmap!=null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back finishes the activity directly and consumes the key without passing it to the base
		// handling.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

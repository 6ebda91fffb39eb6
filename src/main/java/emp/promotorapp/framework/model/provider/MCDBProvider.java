/*
 * Reads and writes three tables through the content resolver: a login log, a list of video
 * attachments and a product list. getInstatince returns one shared instance, and Init must run on
 * it first because it stores the Context that every query, insert, update and delete uses.
 * Attachment and Product objects are mapped to and from columns by hand. The video queries read
 * columns by name, and the product queries read them by position in the projection. Results come
 * back as DONERESULT codes, Attachment or Product lists, or row counts.
 */
package emp.promotorapp.framework.model.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import emp.promotorapp.framework.common.DATASTRUCTURES;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MCLog;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.model.provider.database.MCDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MCDBProvider {
	private final String TAG = "MCDBProvider";

	private static MCDBProvider _this = null;
	private Context _context = null;
	private Boolean _bInitialized = false;

	public static MCDBProvider getInstatince() {
		if (_this == null) {
			_this = new MCDBProvider();
		}
		return _this;
	}

	public MCDBProvider() {

	}

	public DONERESULT.ERRORCODE Init(Context context) {
		MCLog.v(TAG, "Init");
		// Repeated calls return at once and keep the first Context, so a Context passed later is
		// ignored.
		if (_bInitialized) {
			return DONERESULT.ERRORCODE.SUCCESS;
		}

		_bInitialized = true;

		MCDatabaseHelper mcDBeHelper = new MCDatabaseHelper(context);
		// The database is opened and closed once here, so later content-resolver calls find it
		// already opened through the helper.
		SQLiteDatabase db = mcDBeHelper.getReadableDatabase();
		db.close();

		_context = context;

		return DONERESULT.ERRORCODE.SUCCESS;
	}

	public void Deinit() {

	}

	/*** LOGINLOGDB表操作 *****/
	public DONERESULT.ERRORCODE Login(String accountno, String password, boolean keeppwd,
			String deviceid) {
		// Only the username, the keeppwd flag as 1 or 0, and the current time as text, such as
		// 2000-01-02 03:04:05, are written. The password and device id are not stored.
		ContentValues loginlogValues = new ContentValues();
		loginlogValues.put("username", accountno);
		if (keeppwd)
			loginlogValues.put("keeppwd", 1);
		else
			loginlogValues.put("keeppwd", 0);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前时间并得到
		Date logintime = new Date(System.currentTimeMillis());
		loginlogValues.put("logintime", sdf.format(logintime));

		_context.getContentResolver().insert(
				DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, loginlogValues);
		return DONERESULT.ERRORCODE.SUCCESS;
	}

	/*** PLAY_VIDEODB表操作 **/
	public DONERESULT.ERRORCODE AddVideos(ArrayList<Attachment> listatts) {

		// A null list throws a NullPointerException, and an empty list returns SUCCESS without
		// touching the table.
		for (Attachment att : listatts) {

			// 避免插入重复内容
			Attachment attquery = QueryVideo(att.getGUID());
			// Inserts only when QueryVideo found no row for the GUID: in that case it returns an
			// Attachment it never filled, whose GUID this test compares with the empty string.
			if (attquery.getGUID().equals(""))
				AddVideo(att);
		}
		return DONERESULT.ERRORCODE.SUCCESS;
	}

	public DONERESULT.ERRORCODE AddVideo(Attachment att) {
		ContentValues attvalues = new ContentValues();
		// The stored name joins GUID and extension, so GUID abc with extension mp4 becomes
		// abc.mp4.
		attvalues.put("AttName", att.getGUID() + "."
				+ att.getExtName());
		attvalues.put("ExtName", att.getExtName());
		attvalues.put("GUID", att.getGUID());
		attvalues.put("FileSize", att.getFileSize());

		// The insert result is not checked, so SUCCESS is returned whether or not a row was added.
		_context.getContentResolver().insert(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, attvalues);
		return DONERESULT.ERRORCODE.SUCCESS;
	}

	public DONERESULT.ERRORCODE DeleteVideo(String Guid) {
		int result = _context.getContentResolver().delete(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI,
				"GUID=?", new String[] { Guid });
		// SUCCESS when at least one row with that GUID was removed, FAILED when none matched.
		return result > 0 ? DONERESULT.ERRORCODE.SUCCESS : DONERESULT.ERRORCODE.FAILED;
	}

	public Attachment QueryVideo(String Guid) {
		Attachment att = new Attachment();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI,
				new String[] { "AttName", "ExtName",
						"GUID", "FileSize" }, "GUID=?", 	new String[] {Guid},
						 null);
		// Only the first matching row is read. When nothing matches, the returned Attachment keeps
		// its default field values.
		if (cr != null  && cr.moveToFirst()) 
		{
			att.setAttName(cr.getString(cr.getColumnIndexOrThrow(
					"AttName")));
			att.setExtName(cr.getString(cr.getColumnIndexOrThrow(
					"ExtName")));
			att.setGUID(cr.getString(cr.getColumnIndexOrThrow(
					"GUID")));
			// FileSize is read as text and parsed, so a non-numeric value throws
			// NumberFormatException.
			att.setFileSize(Integer.valueOf(cr.getString(cr.getColumnIndexOrThrow(
					"FileSize"))));
		}
		if (cr != null)
			cr.close();
		return att;
	}

	public ArrayList<Attachment> QueryVideos() {
		ArrayList<Attachment> listatts = new ArrayList<Attachment>();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI,
				new String[] { "AttName",
						"ExtName", "GUID",
						"FileSize" }, null, null,
 "_id");
		// Rows come back in _id order, which is insertion order for default row ids. An empty
		// table gives an empty list because isAfterLast is already true.
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			Attachment att = new Attachment();
			att.setAttName(cr.getString(cr.getColumnIndexOrThrow(
					"AttName")));
			att.setExtName(cr.getString(cr.getColumnIndexOrThrow(
					"ExtName")));
			att.setGUID(cr.getString(cr.getColumnIndexOrThrow(
					"GUID")));
			att.setFileSize(Integer.valueOf(cr.getString(cr.getColumnIndexOrThrow(
					"FileSize"))));

			listatts.add(att);
		}
		cr.close();
		return listatts;
	}

	/**** PDT_PRODUCTDB表操作 *****/
	public void DelProduct() {
		// A null selection deletes every product row.
		this._context.getContentResolver().delete(
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, null, null);
	}

	public DONERESULT.ERRORCODE AddProduct(ArrayList<Product> listProduct) {
		// Rows are inserted one at a time, so an exception part way through returns FAILED while
		// the rows already inserted stay in the table.
		try {
			for (Product p : listProduct) {
				ContentValues productvalues = new ContentValues();
				productvalues.put("ProductCode", p.getCode());
				productvalues.put("ProductName",
						p.getShortName());
				productvalues.put("PackingName_T",
						p.getTrafficPackagingName());
				productvalues
						.put("Product", p.getID());
				productvalues.put("PackingName_P",
						p.getPackagingName());
				productvalues.put("Price", p.getStdPrice());
				productvalues.put("PNTPoints",
						p.getPNTPoints());
				productvalues.put("ConvertFactor",
						p.getConvertFactor());
				productvalues.put("IntegralPoints",
						p.getIntegralPoints());
				productvalues
						.put("BrandName", p.getBrandName());

				_context.getContentResolver().insert(
						DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI,
						productvalues);
			}
		} catch (Exception e) {
			return DONERESULT.ERRORCODE.FAILED;
		}

		return DONERESULT.ERRORCODE.SUCCESS;
	}
	

	public int updateProductIntegralPoints(int product, float IntegralPoints) {
		ContentValues values = new ContentValues();
		values.put("IntegralPoints", IntegralPoints);

		// Matches the Product column, which holds the product ID as text, so product 42 becomes
		// the argument "42". Returns the number of rows changed.
		return this._context.getContentResolver().update(
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, values,
				"Product=?",new String[]{product+""});

	}

	/**
	 * condition is used as a raw WHERE clause with no arguments, and null returns every row.
	 */
	public ArrayList<Product> GetProducts(String condition) {
		ArrayList<Product> listProduct = new ArrayList<Product>();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI,
				new String[] { "_id",
						"Product",
						"ProductName",
						"ConvertFactor",
						"PackingName_T",
						"PackingName_P",
						"IntegralPoints",
						"BrandName" }, condition, null,
				"_id");
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {

			Product pdt = new Product();
			// Indexes follow the projection above: 1 is Product, 2 is ProductName, used for both
			// full and short name, and _id at 0 is not read.
			pdt.setID(cr.getInt(1));
			pdt.setFullName(cr.getString(2));
			pdt.setShortName(cr.getString(2));
			pdt.setConvertFactor(cr.getInt(3));
			pdt.setTrafficPackagingName(cr.getString(4));
			pdt.setPackagingName(cr.getString(5));
			pdt.setIntegralPoints(cr.getFloat(6));
			pdt.setBrandName(cr.getString(7));
			pdt.IsCheck = true;
			listProduct.add(pdt);
		}
		cr.close();
		return listProduct;

	}

	public ArrayList<Product> GetProducts(int IsRMSClient) {
		ArrayList<Product> listProduct = new ArrayList<Product>();
		Cursor cr = _context.getContentResolver().query(
				DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI,
				new String[] { "_id",
						"Product",
						"ProductName",
						"ConvertFactor",
						"PackingName_T",
						"PackingName_P",
						"IntegralPoints",
						"BrandName" }, null, null,
				"_id");
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			// When IsRMSClient is 1, rows with positive IntegralPoints are skipped, so 5.0 is
			// dropped and 0 is kept. Any other value keeps all rows.
			if (IsRMSClient == 1 && cr.getFloat(6) > 0)
				continue;

			Product pdt = new Product();
			pdt.setID(cr.getInt(1));
			pdt.setFullName(cr.getString(2));
			pdt.setShortName(cr.getString(2));
			pdt.setConvertFactor(cr.getInt(3));
			pdt.setTrafficPackagingName(cr.getString(4));
			pdt.setPackagingName(cr.getString(5));
			pdt.setIntegralPoints(cr.getFloat(6));
			pdt.setBrandName(cr.getString(7));
			pdt.IsCheck = true;
			listProduct.add(pdt);
		}
		cr.close();
		return listProduct;

	}

}

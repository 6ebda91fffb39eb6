package emp.promotorapp.framework.model.provider.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用本地数据库：产品、登录记录、视频、购物车。
 */
public class MCDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "promotorapp.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_PRODUCT = "PDT_Product";
	public static final String TABLE_LOGINLOG = "loginlog";
	public static final String TABLE_VIDEO = "Play_Video";
	public static final String TABLE_SHOPCART = "ShopCart";

	public MCDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_PRODUCT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Product INTEGER, ProductCode TEXT, ProductName TEXT, BrandName TEXT,"
				+ "PackingName_T TEXT, PackingName_P TEXT, Price REAL, IntegralPoints REAL,"
				+ "PNTPoints REAL, ConvertFactor INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_LOGINLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "username TEXT, logintime TEXT, keeppwd INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "GUID TEXT, AttName TEXT, ExtName TEXT, FileSize INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_SHOPCART + " (" + ShopCardDBProvider.COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ShopCardDBProvider.COLUMN_MEMBERID + " INTEGER, "
				+ ShopCardDBProvider.COLUMN_GIFTID + " INTEGER, " + ShopCardDBProvider.COLUMN_GIFTNAME + " TEXT, "
				+ ShopCardDBProvider.COLUMN_GIFTPOINT + " REAL, " + ShopCardDBProvider.COLUMN_GIFTICON + " TEXT, "
				+ ShopCardDBProvider.COLUMN_GIFTNUMBER + " INTEGER, " + ShopCardDBProvider.COLUMN_FLAG + " INTEGER, "
				+ ShopCardDBProvider.COLUMN_STATE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGINLOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPCART);
		onCreate(db);
	}

	/**
	 * 单表ContentProvider：content://authority/table 为整表，content://authority/table/# 为单行。
	 */
	abstract static class TableProvider extends ContentProvider {
		private static final int ROWS = 1;
		private static final int ROW = 2;

		private final String table;
		private final String dirType;
		private final String itemType;
		private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		private MCDatabaseHelper helper;

		TableProvider(String authority, String table, String dirType, String itemType) {
			this.table = table;
			this.dirType = dirType;
			this.itemType = itemType;
			matcher.addURI(authority, table, ROWS);
			matcher.addURI(authority, table + "/#", ROW);
		}

		@Override
		public boolean onCreate() {
			helper = new MCDatabaseHelper(getContext());
			return true;
		}

		@Override
		public String getType(Uri uri) {
			switch (matcher.match(uri)) {
			case ROWS:
				return dirType;
			case ROW:
				return itemType;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// 单行URI时把_id条件并入selection
		private String where(Uri uri, String selection) {
			switch (matcher.match(uri)) {
			case ROWS:
				return selection;
			case ROW:
				String id = "_id=" + ContentUris.parseId(uri);
				return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			Cursor c = helper.getReadableDatabase().query(table, projection, where(uri, selection),
					selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (matcher.match(uri) != ROWS)
				throw new IllegalArgumentException("Unknown URI " + uri);
			long rowId = helper.getWritableDatabase().insert(table, null, values);
			if (rowId < 0)
				return null;
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, rowId);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			int count = helper.getWritableDatabase().update(table, values, where(uri, selection), selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			int count = helper.getWritableDatabase().delete(table, where(uri, selection), selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}
}

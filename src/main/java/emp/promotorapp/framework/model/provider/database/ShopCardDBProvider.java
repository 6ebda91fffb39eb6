package emp.promotorapp.framework.model.provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import emp.promotorapp.framework.entity.Gift;

/**
 * 本地购物车(ShopCart表)
 */
public class ShopCardDBProvider {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MEMBERID = "MemberID";
	public static final String COLUMN_GIFTID = "GiftID";
	public static final String COLUMN_GIFTNAME = "GiftName";
	public static final String COLUMN_GIFTPOINT = "GiftPoint";
	public static final String COLUMN_GIFTICON = "GiftIcon";
	public static final String COLUMN_GIFTNUMBER = "GiftNumber";
	public static final String COLUMN_FLAG = "Flag";
	public static final String COLUMN_STATE = "State";

	private final MCDatabaseHelper helper;

	public ShopCardDBProvider(Context context) {
		helper = new MCDatabaseHelper(context);
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public Cursor queryMyshopCart(int memberId, int flag) {
		return db().query(MCDatabaseHelper.TABLE_SHOPCART, null, COLUMN_MEMBERID + "=? AND " + COLUMN_FLAG + "=?",
				new String[] { String.valueOf(memberId), String.valueOf(flag) }, null, null, COLUMN_ID);
	}

	public Cursor queryShopcartById(int memberId, int giftId) {
		return db().query(MCDatabaseHelper.TABLE_SHOPCART, null, COLUMN_MEMBERID + "=? AND " + COLUMN_GIFTID + "=?",
				new String[] { String.valueOf(memberId), String.valueOf(giftId) }, null, null, COLUMN_ID);
	}

	public int updateGiftNumber(int _id, int number) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GIFTNUMBER, number);
		return db().update(MCDatabaseHelper.TABLE_SHOPCART, values, COLUMN_ID + "=?",
				new String[] { String.valueOf(_id) });
	}

	public long insertGift(Gift gift, int memberId, int number, int flag, int state) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEMBERID, memberId);
		values.put(COLUMN_GIFTID, gift.getID());
		values.put(COLUMN_GIFTNAME, gift.getName());
		values.put(COLUMN_GIFTPOINT, gift.getActPoints());
		values.put(COLUMN_GIFTICON, gift.getImageGUID());
		values.put(COLUMN_GIFTNUMBER, number);
		values.put(COLUMN_FLAG, flag);
		values.put(COLUMN_STATE, state);
		return db().insert(MCDatabaseHelper.TABLE_SHOPCART, null, values);
	}

	public int deleteGiftById(int _id) {
		return db().delete(MCDatabaseHelper.TABLE_SHOPCART, COLUMN_ID + "=?", new String[] { String.valueOf(_id) });
	}

	public int deleteGiftByMemberId(int memberId, int flag) {
		return db().delete(MCDatabaseHelper.TABLE_SHOPCART, COLUMN_MEMBERID + "=? AND " + COLUMN_FLAG + "=?",
				new String[] { String.valueOf(memberId), String.valueOf(flag) });
	}
}

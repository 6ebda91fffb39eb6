/*
 * Wraps one private SharedPreferences file with typed getters and setters. A single Editor,
 * created in the constructor, is reused for every write, and each setter commits at once. String
 * and object values are passed through Tools.Base64Object before storage and through
 * Tools.DeBase64Object on read, so they must be written and read through this class and not
 * through the raw preferences.
 */
package emp.promotorapp.framework.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context cx, String name) {
		sp = cx.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 删除一个键的信息
	 * 
	 * @param key
	 */
	public void Remove(String key) {
		// Any exception from remove or commit is swallowed, so a failed removal is silent.
		try {
			editor.remove(key);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * @param Key
	 *            键值
	 * @param Value
	 *            设置的字符串
	 */
	public void setStringValue(String Key, String Value) {
		String valueBase64 = Tools.Base64Object(Value);
		editor.putString(Key, valueBase64);
		editor.commit();
	}

	/**
	 * @param Key
	 *            键值
	 * @return String 返回存进的字符串，没有时返回空字符串
	 */
	public String getStringValue(String Key) {
		// A missing key reads as "" before it is decoded; a decoded "[]" or null is then returned
		// as "".
		String value = (String) Tools.DeBase64Object(sp.getString(Key, ""));
		if ("[]".equals(value) || value == null) {
			value = "";
		}
		return value;
	}

	public void setIntValue(String Key, int Value) {
		editor.putInt(Key, Value);
		editor.commit();
	}

	public int getIntValue(String Key) {
		// An absent int key reads as 1, while the float and long getters default to 0.
		return sp.getInt(Key, 1);
	}
	
	
	public float getFloatValue(String Key) {
		return sp.getFloat(Key, 0);
	}
	

	public void setFloatValue(String Key, float Value) {
		editor.putFloat(Key, Value);
		editor.commit();
	}

	/**
	 * 按照key取得反序列化后的值
	 * 
	 * @param key
	 */
	public Object GetObjectValue(String key) {
		// A missing key passes null to DeBase64Object, and the result is returned without the ""
		// substitution that getStringValue applies.
		return Tools.DeBase64Object(sp.getString(key, null));
	}

	/**
	 * 将序列化的值按照key放入再AppBean中
	 * 
	 * @param Key
	 * @param Value
	 */
	public void setObjectValue(String Key, Object Value) {
		String valueBase64 = Tools.Base64Object(Value);
		editor.putString(Key, valueBase64);
		editor.commit();
	}

	public void setLongValue(String Key, long Value) {
		editor.putLong(Key, Value);
		editor.commit();
	}

	public long getLongValue(String Key) {
		return sp.getLong(Key, 0);
	}
}

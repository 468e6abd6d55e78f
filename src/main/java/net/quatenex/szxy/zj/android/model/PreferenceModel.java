/*
 * Reads and writes typed values in the app's default SharedPreferences, choosing the getter or
 * putter from a Types value. Each call to instance creates a new wrapper, but all wrappers share
 * the same underlying preferences.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.quatenex.szxy.zj.android.enums.Types;

/**
 * 系统设置的保存与读取（应用默认的 SharedPreferences，与设置界面的选项同一份）。
 */
public class PreferenceModel {

	private SharedPreferences sharedPreferences;

	private PreferenceModel(Context context) {
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceModel instance(Context context) {
		return new PreferenceModel(context);
	}

	/**
	 * defaultValue must match the boxed class for the type (Boolean, Integer, Long, Float or
	 * String), otherwise the cast throws ClassCastException. A null default in a numeric or
	 * boolean case throws NullPointerException on unboxing. Any other Types constant falls through
	 * to the String case.
	 */
	public Object getSystemProperties(String key, Object defaultValue, Types type) {
		switch (type) {
		case BOOLEAN:
			return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
		case INTEGER:
			return sharedPreferences.getInt(key, (Integer) defaultValue);
		case LONG:
			return sharedPreferences.getLong(key, (Long) defaultValue);
		case FLOAT:
			return sharedPreferences.getFloat(key, (Float) defaultValue);
		default:
			return sharedPreferences.getString(key, (String) defaultValue);
		}
	}

	/**
	 * The same casting rules apply to value: a mismatched class throws ClassCastException, and
	 * null throws on unboxing except in the String case.
	 */
	public void saveSystemProperties(String key, Object value, Types type) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (type) {
		case BOOLEAN:
			editor.putBoolean(key, (Boolean) value);
			break;
		case INTEGER:
			editor.putInt(key, (Integer) value);
			break;
		case LONG:
			editor.putLong(key, (Long) value);
			break;
		case FLOAT:
			editor.putFloat(key, (Float) value);
			break;
		default:
			editor.putString(key, (String) value);
			break;
		}
		// commit() writes synchronously, so the calling thread waits until the write finishes.
		editor.commit();
	}

}

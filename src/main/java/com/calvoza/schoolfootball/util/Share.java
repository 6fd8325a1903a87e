package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvoza.schoolfootball.common.Configure;

/**
 * Single values in the "Where_One" preferences, the file other screens also open directly.
 */
public class Share {

	private static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(Configure.mSharePNameWhereOne, Context.MODE_PRIVATE);
	}

	/** 未保存时返回"" **/
	public static String getString(String Key, Context context) {
		return getShare(context).getString(Key, "");
	}

	/** 未保存时返回0 **/
	public static int getInt(String Key, Context context) {
		return getShare(context).getInt(Key, 0);
	}

	public static void putString(String Key, String Value, Context context) {
		getShare(context).edit().putString(Key, Value).commit();
	}

	public static void putInt(String Key, int Value, Context context) {
		getShare(context).edit().putInt(Key, Value).commit();
	}

	public static void putBoolean(String Key, boolean Value, Context context) {
		getShare(context).edit().putBoolean(Key, Value).commit();
	}

	public static void RemoveValue(String Key, Context context) {
		getShare(context).edit().remove(Key).commit();
	}
}

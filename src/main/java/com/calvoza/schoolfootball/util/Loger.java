package com.calvoza.schoolfootball.util;

import android.util.Log;

public class Loger {

	private static final String TAG = "Classmate";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}

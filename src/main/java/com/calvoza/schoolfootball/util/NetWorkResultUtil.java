package com.calvoza.schoolfootball.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * Checks a server reply {"Status","Err","Ret"}: null means no connection, Status 0 shows Err.
 */
public class NetWorkResultUtil {

	public static boolean getResult(Context context, JSONObject json) {
		if (json == null) {
			ToastUtil.showShortToast(context, "没有网络连接，请检查！");
			return false;
		}
		if (json.optLong("Status") == 0) {
			ToastUtil.showShortToast(context, json.optString("Err"));
			return false;
		}
		return true;
	}
}

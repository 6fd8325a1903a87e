package com.calvoza.schoolfootball.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/** 文本转JSONObject，不是JSON（或为null）时返回null **/
	public static JSONObject toObj(String sContent) {
		if (sContent == null)
			return null;
		try {
			return new JSONObject(sContent);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 登录返回结果中的用户id（Ret.id） **/
	public static String getUserId(JSONObject lognReust) throws JSONException {
		return lognReust.getJSONObject("Ret").getString("id");
	}
}

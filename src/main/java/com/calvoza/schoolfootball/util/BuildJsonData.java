package com.calvoza.schoolfootball.util;

import com.calvoza.schoolfootball.model.CGroup;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON texts sent to the server.
 */
public class BuildJsonData {

	/**
	 * 创建群组的JSON：Name, Code, Remark, B_User_id, mqttid。群组没有mqttid时先给它一个新的，作为群组的消息主题。
	 */
	public String getCreateGroupInfo(CGroup group) {
		if (group.mqttid == null) {
			group.mqttid = UUID.randomUUID().toString();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("Name", group.Name);
			json.put("Code", group.Code);
			json.put("Remark", group.Remark);
			json.put("B_User_id", group.B_User_id.toString());
			json.put("mqttid", group.mqttid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The groups the user owns or belongs to (GPS_Group).
 */
public class CGroupMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "GPS_Group", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CGroup obj = new CGroup();
			obj.Code = CHelper.Str(c, "Code");
			obj.Name = CHelper.Str(c, "Name");
			obj.Remark = CHelper.Str(c, "Remark");
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.MsgTipType = CHelper.Int(c, "MsgTipType");
			obj.mqttid = CHelper.Str(c, "mqttid");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/**
	 * Groups changed since the watermark; the ones not yet held are stored and returned (held ones
	 * keep their local MsgTipType). Null on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		return CHelper.Download(this, "/GPS/Service/GetGroupList.ashx", CHelper.Form(this), CGroup::new, true);
	}

	/** sJson holds Name, Code, Remark, B_User_id, mqttid; Ret.id is the new group's id. */
	public JSONObject CreateGroup(String sJson) {
		Map<String, String> map = CHelper.Form();
		map.put("Json", sJson);
		return CHelper.Post("/GPS/Service/CreateGroup.ashx", map);
	}

	public JSONObject DelGroup(UUID GroupId) {
		Map<String, String> map = CHelper.Form();
		map.put("GroupId", GroupId.toString());
		return CHelper.Post("/GPS/Service/DelGroup.ashx", map);
	}

	/** Groups whose Name contains sKey or whose Code is sKey, not stored; null on failure. */
	public List<CBaseObject> SearchGroup(String sKey) {
		Map<String, String> map = CHelper.Form();
		map.put("Key", sKey);
		JSONArray entitys = CHelper.PostList("/GPS/Service/SearchGroup.ashx", map);
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			CGroup obj = new CGroup(entitys.optJSONObject(i));
			obj.Ctx = Ctx;
			lstRet.add(obj);
		}
		return lstRet;
	}
}

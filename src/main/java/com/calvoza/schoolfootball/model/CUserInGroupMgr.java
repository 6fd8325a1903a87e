/*
 * Keeps the membership rows of the group in m_Parent: GetListPO reads them from GPS_UserInGroup,
 * Download pulls changed ones together with their users into both managers, and the Apply, Audit,
 * Exit and KickOut calls post single actions, of which only KickOutGroup changes local rows.
 */
package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members of one group (m_Parent), built by CGroup.GetUserInGroupMgr.
 */
public class CUserInGroupMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "GPS_UserInGroup", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUserInGroup obj = new CUserInGroup();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.GPS_Group_id = CHelper.Uid(c, "GPS_Group_id");
			obj.State = CHelper.Str(c, "State");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		// Without a parent, the row's GPS_Group_id is left as it is.
		if (m_Parent != null) {
			((CUserInGroup) obj).GPS_Group_id = m_Parent.Id;
		}
	}

	/**
	 * Members changed since the watermark, stored (held ones updated) with their users; returns
	 * them, or null on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		Map<String, String> map = CHelper.Form(this);
		// m_Parent must be set, or this line throws.
		map.put("GroupId", m_Parent.Id.toString());
		JSONArray entitys = CHelper.PostList("/GPS/Service/GetUserInGroupList.ashx", map);
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			JSONObject jsonobj = entitys.optJSONObject(i);
			// The nested User object is added to the shared user manager before the link row
			// itself.
			Ctx.GetUserMgr().AddNew(new CUser(jsonobj.optJSONObject("User")));
			CUserInGroup obj = new CUserInGroup(jsonobj);
			AddNew(obj);
			lstRet.add(obj);
			CHelper.Watermark(this, obj);
		}
		// Neither manager is saved until every entry is processed; an empty reply still saves both
		// and returns an empty list.
		Save();
		Ctx.GetUserMgr().Save();
		return lstRet;
	}

	public JSONObject ApplyGroup(UUID GroupId) {
		// Nothing is changed locally; the caller reads the reply.
		Map<String, String> map = CHelper.Form();
		map.put("GroupId", GroupId.toString());
		return CHelper.Post("/GPS/Service/ApplyGroup.ashx", map);
	}

	/** The owner's answer to an application: State 批准 or 拒绝. */
	public JSONObject AuditGroup(UUID GroupId, UUID UserId, String State) {
		Map<String, String> map = CHelper.Form();
		map.put("GroupId", GroupId.toString());
		map.put("UserId", UserId.toString());
		map.put("State", State);
		return CHelper.Post("/GPS/Service/AuditGroup.ashx", map);
	}

	public JSONObject ExitGroup(UUID GroupId) {
		Map<String, String> map = CHelper.Form();
		map.put("GroupId", GroupId.toString());
		return CHelper.Post("/GPS/Service/ExitGroup.ashx", map);
	}

	/** On success the user's membership is removed here too. */
	public JSONObject KickOutGroup(UUID GroupId, UUID UserId) {
		Map<String, String> map = CHelper.Form();
		map.put("GroupId", GroupId.toString());
		map.put("UserId", UserId.toString());
		JSONObject jsonobj = CHelper.Post("/GPS/Service/KickOutGroup.ashx", map);
		// On a failed reply the local rows stay as they are.
		if (CHelper.IsOk(jsonobj)) {
			for (CBaseObject obj : GetList()) {
				// Every row of that user is deleted, not just the first; equals is called on
				// UserId, so a row without a user id does not throw.
				if (UserId.equals(((CUserInGroup) obj).B_User_id)) {
					Delete(obj);
				}
			}
			Save();
		}
		return jsonobj;
	}
}

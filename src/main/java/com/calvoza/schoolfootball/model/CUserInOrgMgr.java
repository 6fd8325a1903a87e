package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members of one org (m_Parent), built by COrg.GetUserInOrgMgr.
 */
public class CUserInOrgMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "B_UserInOrg", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUserInOrg obj = new CUserInOrg();
			obj.B_Org_id = CHelper.Uid(c, "B_Org_id");
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		if (m_Parent != null) {
			((CUserInOrg) obj).B_Org_id = m_Parent.Id;
		}
	}

	/** The link of the user, or null. */
	public CUserInOrg FindByUser(UUID B_User_id) {
		for (CBaseObject obj : GetList()) {
			if (((CUserInOrg) obj).B_User_id.equals(B_User_id)) {
				return (CUserInOrg) obj;
			}
		}
		return null;
	}

	/**
	 * Members changed since the watermark: links and users are stored, and the users of links not
	 * held before are returned. Never null: empty on failure.
	 */
	@Override
	public List<CBaseObject> Download() {
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		Map<String, String> map = CHelper.Form(this);
		map.put("OrgId", m_Parent.Id.toString());
		JSONArray entitys = CHelper.PostList("/Classmate/Service/GetUserInOrgList.ashx", map);
		if (entitys == null) {
			return lstRet;
		}
		for (int i = 0; i < entitys.length(); i++) {
			JSONObject jsonobj = entitys.optJSONObject(i);
			CUser user = new CUser(jsonobj.optJSONObject("User"));
			Ctx.GetUserMgr().AddNew(user);
			CUserInOrg obj = new CUserInOrg(jsonobj);
			if (Find(obj.Id) == null) {
				lstRet.add(user);
			}
			AddNew(obj);
			CHelper.Watermark(this, obj);
		}
		Save();
		Ctx.GetUserMgr().Save();
		return lstRet;
	}
}

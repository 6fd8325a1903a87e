package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The profile rows of one user (m_Parent), built by CUser.GetUserInfoMgr.
 */
public class CUserInfoMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_UserInfo", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUserInfo obj = new CUserInfo();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.Company = CHelper.Str(c, "Company");
			obj.City = CHelper.Str(c, "City");
			obj.Photo = CHelper.Str(c, "Photo");
			obj.WorkAddr = CHelper.Str(c, "WorkAddr");
			obj.HomeAddr = CHelper.Str(c, "HomeAddr");
			obj.Department = CHelper.Str(c, "Department");
			obj.Specialty = CHelper.Str(c, "Specialty");
			obj.Title = CHelper.Str(c, "Title");
			obj.Position = CHelper.Str(c, "Position");
			obj.WorkTel = CHelper.Str(c, "WorkTel");
			obj.HomeTel = CHelper.Str(c, "HomeTel");
			obj.Birthday = CHelper.Dt(c, "Birthday");
			obj.IsAudit = CHelper.Int(c, "IsAudit");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		if (m_Parent != null) {
			((CUserInfo) obj).B_User_id = m_Parent.Id;
		}
	}

	/** The user's profile rows, stored (held ones updated); null on Status 0 or a failed call. */
	@Override
	public List<CBaseObject> Download() {
		Map<String, String> map = CHelper.Form();
		map.put("UserId", m_Parent.Id.toString());
		return CHelper.Download(this, "/Classmate/Service/GetUserInfo.ashx", map, CUserInfo::new, false);
	}

	/** sJson holds Company, City, WorkAddr, HomeAddr, Department, Specialty, Title; the caller stores the change. */
	public JSONObject UpdateUserInfoEx(String sJson) {
		Map<String, String> map = CHelper.Form();
		map.put("Json", sJson);
		return CHelper.Post("/Classmate/Service/UpdateUserInfoEx.ashx", map);
	}
}

package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The people of one hospital (m_Parent), built by CHospital.GetUserInHospitalMgr.
 */
public class CUserInHospitalMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_UserInHospital", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUserInHospital obj = new CUserInHospital();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.Classmate_Hospital_id = CHelper.Uid(c, "Classmate_Hospital_id");
			obj.Position = CHelper.Str(c, "Position");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		if (m_Parent != null) {
			((CUserInHospital) obj).Classmate_Hospital_id = m_Parent.Id;
		}
	}

	/** Rows changed since the watermark, stored (held ones updated) and returned; null on Status 0 or a failed call. */
	@Override
	public List<CBaseObject> Download() {
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		Map<String, String> map = CHelper.Form(this);
		map.put("HospitalId", m_Parent.Id.toString());
		JSONArray entitys = CHelper.PostList("/Classmate/Service/GetUserInHospitalList.ashx", map);
		if (entitys == null) {
			return null;
		}
		for (int i = 0; i < entitys.length(); i++) {
			CUserInHospital obj = new CUserInHospital(entitys.optJSONObject(i));
			AddNew(obj);
			lstRet.add(obj);
			CHelper.Watermark(this, obj);
		}
		Save();
		return lstRet;
	}
}

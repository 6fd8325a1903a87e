package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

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
		Map<String, String> map = CHelper.Form(this);
		map.put("HospitalId", m_Parent.Id.toString());
		return CHelper.Download(this, "/Classmate/Service/GetUserInHospitalList.ashx", map, CUserInHospital::new, false);
	}
}

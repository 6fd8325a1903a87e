package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The people of one pension home (m_Parent), built by CPension.GetUserInPensionMgr.
 */
public class CUserInPensionMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_UserInPension", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUserInPension obj = new CUserInPension();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.Classmate_Pension_id = CHelper.Uid(c, "Classmate_Pension_id");
			obj.Position = CHelper.Str(c, "Position");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		if (m_Parent != null) {
			((CUserInPension) obj).Classmate_Pension_id = m_Parent.Id;
		}
	}

	/** Rows changed since the watermark, stored (held ones updated) and returned; never null: empty on failure. */
	@Override
	public List<CBaseObject> Download() {
		Map<String, String> map = CHelper.Form(this);
		map.put("PensionId", m_Parent.Id.toString());
		List<CBaseObject> lstRet = CHelper.Download(this, "/Classmate/Service/GetUserInPensionList.ashx", map, CUserInPension::new, false);
		return lstRet == null ? new ArrayList<CBaseObject>() : lstRet;
	}
}

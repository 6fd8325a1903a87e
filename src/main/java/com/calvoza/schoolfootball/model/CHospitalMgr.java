package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The hospitals (Classmate_Hospital).
 */
public class CHospitalMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_Hospital", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CHospital obj = new CHospital();
			obj.Name = CHelper.Str(c, "Name");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/**
	 * Hospitals changed since the watermark; the ones not held before are stored and returned. Null
	 * on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		return CHelper.Download(this, "/Classmate/Service/GetHospitalList.ashx", CHelper.Form(this), CHospital::new, true);
	}
}

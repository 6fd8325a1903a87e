package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The pension homes (Classmate_Pension).
 */
public class CPensionMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_Pension", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CPension obj = new CPension();
			obj.Name = CHelper.Str(c, "Name");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/**
	 * Pension homes changed since the watermark; the ones not held before are stored and returned.
	 * Null on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		return CHelper.Download(this, "/Classmate/Service/GetPensionList.ashx", CHelper.Form(this), CPension::new, true);
	}
}

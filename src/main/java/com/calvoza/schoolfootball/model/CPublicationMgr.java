package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The publications (Classmate_Publication).
 */
public class CPublicationMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_Publication", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CPublication obj = new CPublication();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.Name = CHelper.Str(c, "Name");
			obj.Content = CHelper.Str(c, "Content");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/** Rows changed since the watermark; the ones not held before are stored and returned. Null on failure. */
	@Override
	public List<CBaseObject> Download() {
		return CHelper.Download(this, "/Classmate/Service/GetPublicationList.ashx", CHelper.Form(this), CPublication::new, true);
	}
}

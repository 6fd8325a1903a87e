package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The law texts (Classmate_Law).
 */
public class CLawMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_Law", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CLaw obj = new CLaw();
			obj.B_User_id = CHelper.Uid(c, "B_User_id");
			obj.Title = CHelper.Str(c, "Title");
			obj.Content = CHelper.Str(c, "Content");
			obj.Panrent_id = CHelper.Uid(c, "Panrent_id");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/** Rows changed since the watermark; the ones not held before are stored and returned. Null on failure. */
	@Override
	public List<CBaseObject> Download() {
		return CHelper.Download(this, "/Classmate/Service/GetLawList.ashx", CHelper.Form(this), CLaw::new, true);
	}
}

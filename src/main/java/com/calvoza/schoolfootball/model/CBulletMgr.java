package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The bulletins (Classmate_Bullet), newest first.
 */
public class CBulletMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_Bullet", sWhere, cmdParas, sOrderby, "Created desc");
		while (c.moveToNext()) {
			CBullet obj = new CBullet();
			obj.Title = CHelper.Str(c, "Title");
			String sContent = CHelper.Str(c, "Content");
			obj.Content = sContent == null ? "" : sContent;
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/**
	 * Bulletins changed since the watermark; the ones not held before are stored and returned
	 * newest first. Null on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		List<CBaseObject> lstRet = CHelper.Download(this, "/Classmate/Service/GetBulletList.ashx", CHelper.Form(this), CBullet::new, true);
		CHelper.SortNewestFirst(this);
		return lstRet;
	}
}

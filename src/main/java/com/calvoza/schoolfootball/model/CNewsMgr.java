package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The news (Classmate_News), newest first.
 */
public class CNewsMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "Classmate_News", sWhere, cmdParas, sOrderby, "Created desc");
		while (c.moveToNext()) {
			CNews obj = new CNews();
			obj.Logo = CHelper.Str(c, "Logo");
			obj.Title = CHelper.Str(c, "Title");
			String sContent = CHelper.Str(c, "Content");
			obj.Content = sContent == null ? "" : sContent;
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/**
	 * News changed since the watermark; the items not held before are stored and returned newest
	 * first. Null on Status 0 or a failed call.
	 */
	@Override
	public List<CBaseObject> Download() {
		List<CBaseObject> lstRet = CHelper.Download(this, "/Classmate/Service/GetNewsList.ashx", CHelper.Form(this), CNews::new, true);
		CHelper.SortNewestFirst(this);
		return lstRet;
	}
}

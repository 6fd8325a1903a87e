package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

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
		JSONArray entitys = CHelper.PostList("/Classmate/Service/GetNewsList.ashx", CHelper.Form(this));
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			CNews obj = new CNews(entitys.optJSONObject(i));
			if (Find(obj.Id) != null) {
				continue;
			}
			AddNew(obj);
			lstRet.add(obj);
			CHelper.Watermark(this, obj);
		}
		Save();
		CHelper.SortNewestFirst(this);
		return lstRet;
	}
}

package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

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
		JSONArray entitys = CHelper.PostList("/Classmate/Service/GetPensionList.ashx", CHelper.Form(this));
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			CPension obj = new CPension(entitys.optJSONObject(i));
			if (Find(obj.Id) != null) {
				continue;
			}
			AddNew(obj);
			lstRet.add(obj);
			CHelper.Watermark(this, obj);
		}
		Save();
		return lstRet;
	}
}

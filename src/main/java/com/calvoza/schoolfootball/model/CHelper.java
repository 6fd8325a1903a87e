package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Code the model classes share: reading rows, reading the server's entity JSON (lowercase id,
 * keys named as the columns, dates "yyyy-MM-dd HH:mm:ss") and posting forms to the server.
 */
final class CHelper {
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** select * from sTable [where sWhere] order by sOrderby (or sDefOrderby); ? bound from cmdParas. */
	static Cursor Query(CBaseObjectMgr mgr, String sTable, String sWhere, List<String> cmdParas, String sOrderby,
			String sDefOrderby) {
		if (mgr.Ctx == null) {
			mgr.Ctx = CGlobal.GetCtx();
		}
		StringBuilder sql = new StringBuilder("select * from ").append(sTable);
		if (sWhere != null && sWhere.length() > 0) {
			sql.append(" where ").append(sWhere);
		}
		sql.append(" order by ").append(sOrderby != null && sOrderby.length() > 0 ? sOrderby : sDefOrderby);
		String[] args = cmdParas != null && cmdParas.size() > 0 ? cmdParas.toArray(new String[0]) : null;
		return mgr.Ctx.getReadableDatabase().rawQuery(sql.toString(), args);
	}

	static String Str(Cursor c, String sCol) {
		return c.getString(c.getColumnIndex(sCol));
	}

	static int Int(Cursor c, String sCol) {
		return c.getInt(c.getColumnIndex(sCol));
	}

	static UUID Uid(Cursor c, String sCol) {
		String s = Str(c, sCol);
		return s == null ? null : UUID.fromString(s);
	}

	static Date Dt(Cursor c, String sCol) {
		int idx = c.getColumnIndex(sCol);
		return c.isNull(idx) ? null : new Date(c.getLong(idx));
	}

	/** Reads Id, Created, Creator, Updated and Updator, holds obj in mgr and moves its watermark. */
	static void Hold(CBaseObjectMgr mgr, Cursor c, CBaseObject obj) {
		obj.Id = Uid(c, "Id");
		obj.Created = Dt(c, "Created");
		obj.Creator = Uid(c, "Creator");
		obj.Updated = Dt(c, "Updated");
		obj.Updator = Uid(c, "Updator");
		obj.Ctx = mgr.Ctx;
		obj.m_ObjectMgr = mgr;
		mgr.m_lstObj.add(obj);
		mgr.m_sortObj.put(obj.Id, obj);
		Watermark(mgr, obj);
	}

	static void Watermark(CBaseObjectMgr mgr, CBaseObject obj) {
		if (obj.Updated != null && mgr.m_dtimeLastUpdated.before(obj.Updated)) {
			mgr.m_dtimeLastUpdated = obj.Updated;
		}
	}

	/** Runs one insert, update or delete; false on any exception. */
	static Boolean Exec(CBaseObject obj, String sSql, Object... args) {
		try {
			obj.Ctx.getWritableDatabase().execSQL(sSql, args);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	static Long Time(Date d) {
		return d == null ? null : d.getTime();
	}

	/** The text of a key, null when it is missing or JSON null. */
	static String Str(JSONObject o, String sKey) {
		return o.isNull(sKey) ? null : o.optString(sKey);
	}

	static UUID Uid(JSONObject o, String sKey) {
		String s = Str(o, sKey);
		return s == null || s.length() == 0 ? null : UUID.fromString(s);
	}

	static Date Dt(JSONObject o, String sKey) {
		try {
			return o.isNull(sKey) ? null : new SimpleDateFormat(DATE_FORMAT).parse(o.getString(sKey));
		} catch (Exception e) {
			return null;
		}
	}

	/** id (kept random when absent), Created and Updated (null when absent, so AddNew fills them). */
	static void Base(CBaseObject obj, JSONObject o) {
		UUID id = Uid(o, "id");
		if (id != null) {
			obj.Id = id;
		}
		obj.Created = Dt(o, "Created");
		obj.Updated = Dt(o, "Updated");
	}

	/** A form holding the logged-in user's Uid and Pwd. */
	static Map<String, String> Form() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", CGlobal.m_User.Id.toString());
		map.put("Pwd", CGlobal.m_User.Pwd);
		return map;
	}

	/** Form() plus LastUpdated from mgr's watermark. */
	static Map<String, String> Form(CBaseObjectMgr mgr) {
		Map<String, String> map = Form();
		map.put("LastUpdated", new SimpleDateFormat(DATE_FORMAT).format(mgr.m_dtimeLastUpdated));
		return map;
	}

	/** The parsed reply, or null when the call fails or the reply is not JSON. */
	static JSONObject Post(String sUrl, Map<String, String> map) {
		try {
			return JSONUtil.toObj(Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Ret of a Status 1 reply; null on Status 0 or a failed call. */
	static JSONArray PostList(String sUrl, Map<String, String> map) {
		JSONObject o = Post(sUrl, map);
		return o == null || o.optLong("Status") == 0 ? null : o.optJSONArray("Ret");
	}

	/** Makes an entity from one row of the server's reply. */
	interface Maker {
		CBaseObject Make(JSONObject o);
	}

	/**
	 * Posts the form and stores the rows it gets (AddNew, then Save), returning them; with bNewOnly
	 * the rows already held are passed over. Null on Status 0 or a failed call.
	 */
	static List<CBaseObject> Download(CBaseObjectMgr mgr, String sUrl, Map<String, String> map, Maker maker,
			boolean bNewOnly) {
		JSONArray entitys = PostList(sUrl, map);
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			CBaseObject obj = maker.Make(entitys.optJSONObject(i));
			if (bNewOnly && mgr.Find(obj.Id) != null) {
				continue;
			}
			mgr.AddNew(obj);
			lstRet.add(obj);
			Watermark(mgr, obj);
		}
		mgr.Save();
		return lstRet;
	}

	static boolean IsOk(JSONObject o) {
		return o != null && o.optLong("Status") == 1;
	}

	/** Orders the held objects newest Created first. */
	static void SortNewestFirst(CBaseObjectMgr mgr) {
		Collections.sort(mgr.m_lstObj, new Comparator<CBaseObject>() {
			@Override
			public int compare(CBaseObject a, CBaseObject b) {
				return b.Created.compareTo(a.Created);
			}
		});
	}
}

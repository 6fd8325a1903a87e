package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.util.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users known locally (B_User): friends, group and class members, search results, leaders.
 * Also the account calls: login, register, profile and password changes.
 */
public class CUserMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "B_User", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CUser obj = new CUser();
			obj.Name = CHelper.Str(c, "Name");
			obj.Pwd = CHelper.Str(c, "Pwd");
			obj.Type = CHelper.Int(c, "Type");
			obj.TName = CHelper.Str(c, "TName");
			obj.Sex = CHelper.Str(c, "Sex");
			obj.QQ = CHelper.Str(c, "QQ");
			obj.Email = CHelper.Str(c, "Email");
			obj.Phone = CHelper.Str(c, "Phone");
			obj.mqttid = CHelper.Str(c, "mqttid");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	/** Users are never downloaded alone: they come with friends, members and searches. */
	@Override
	public List<CBaseObject> Download() {
		return null;
	}

	/** The reply, Ret being the user; null when the server cannot be reached. */
	public static JSONObject Login(String sName, String sPwd, int iType, String sClientId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Name", sName);
		map.put("Pwd", sPwd);
		map.put("Type", String.valueOf(iType));
		map.put("ClientId", sClientId);
		return CHelper.Post("/GPS/Service/Login.ashx", map);
	}

	/** sJson holds Name, Pwd, TName, Sex, QQ, Email, Phone; Ret.id is the new user's id. */
	public JSONObject Reg(String sJson, String sCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Json", sJson);
		map.put("Code", sCode);
		return CHelper.Post("/GPS/Service/Reg.ashx", map);
	}

	public JSONObject UpdateUserInfo(String sJson) {
		Map<String, String> map = CHelper.Form();
		map.put("Json", sJson);
		return CHelper.Post("/GPS/Service/UpdateUserInfo.ashx", map);
	}

	/** On success the logged-in user's password and the saved one (Share mUserPwd) change too. */
	public JSONObject ModPwd(String sNewPwd) {
		Map<String, String> map = CHelper.Form();
		map.put("NewPwd", sNewPwd);
		JSONObject jsonobj = CHelper.Post("/GPS/Service/ModPwd.ashx", map);
		if (CHelper.IsOk(jsonobj)) {
			CGlobal.m_User.Pwd = sNewPwd;
			Share.putString("mUserPwd", sNewPwd, CGlobal.mContext);
		}
		return jsonobj;
	}

	/** Users whose Name or TName contains sKey, stored here; null on failure. */
	public List<CBaseObject> SearchUser(String sKey) {
		Map<String, String> map = CHelper.Form();
		map.put("Key", sKey);
		return Store(CHelper.PostList("/GPS/Service/SearchUser.ashx", map));
	}

	/** Fetches and stores the given users; null on failure. */
	public List<CBaseObject> GetUserList(List<UUID> lstId) {
		StringBuilder sIds = new StringBuilder();
		for (UUID id : lstId) {
			if (sIds.length() > 0) {
				sIds.append(',');
			}
			sIds.append(id.toString());
		}
		Map<String, String> map = CHelper.Form();
		map.put("Ids", sIds.toString());
		return Store(CHelper.PostList("/GPS/Service/GetUserList.ashx", map));
	}

	/** The school's leaders, stored here; null on failure. */
	public List<CBaseObject> GetLeadList() {
		return Store(CHelper.PostList("/Classmate/Service/GetLeadList.ashx", CHelper.Form()));
	}

	private List<CBaseObject> Store(JSONArray entitys) {
		if (entitys == null) {
			return null;
		}
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		for (int i = 0; i < entitys.length(); i++) {
			CUser user = new CUser(entitys.optJSONObject(i));
			AddNew(user);
			lstRet.add(user);
		}
		Save();
		return lstRet;
	}

	/** A new list of the known users of the approved (批准) friends. */
	public List<CUser> getFriendSortLst() {
		List<CUser> lstRet = new ArrayList<CUser>();
		for (CBaseObject obj : Ctx.GetFriendMgr().GetList()) {
			CFriend friend = (CFriend) obj;
			CUser user = (CUser) Find(friend.Friend_id);
			if ("批准".equals(friend.State) && user != null) {
				lstRet.add(user);
			}
		}
		return lstRet;
	}

	public List<CBaseObject> getFriendUserLst() {
		return new ArrayList<CBaseObject>(getFriendSortLst());
	}
}

/*
 * Maps one B_User row, filled from server or registration JSON and written by the positional
 * insert, update and delete overrides; GetUserInfoMgr lazily attaches the manager of the user's
 * profile rows.
 */
package com.calvoza.schoolfootball.model;

import org.json.JSONObject;

/**
 * A user, stored in B_User.
 */
public class CUser extends CBaseObject {
	public String Name;
	public String Pwd;
	public int Type;
	public String TName;
	public String Sex;
	public String QQ;
	public String Email;
	public String Phone;
	public String mqttid;

	public CUser() {
	}

	/**
	 * From a user the server sent, or from the local register JSON, which has no id (the Id then
	 * stays random).
	 */
	public CUser(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Name = CHelper.Str(jsonobj, "Name");
		this.Pwd = CHelper.Str(jsonobj, "Pwd");
		// optInt yields 0 when Type is missing or not a number.
		this.Type = jsonobj.optInt("Type");
		this.TName = CHelper.Str(jsonobj, "TName");
		this.Sex = CHelper.Str(jsonobj, "Sex");
		this.QQ = CHelper.Str(jsonobj, "QQ");
		this.Email = CHelper.Str(jsonobj, "Email");
		this.Phone = CHelper.Str(jsonobj, "Phone");
		this.mqttid = CHelper.Str(jsonobj, "mqttid");
	}

	private CUserInfoMgr userInfoMgr;

	/**
	 * Built once: the first call shares Ctx, makes this user m_Parent, which
	 * CUserInfoMgr.SetParentKey copies into B_User_id, loads the rows whose B_User_id equals this
	 * Id and registers the manager under Classmate_UserInfo; Id must be set by then.
	 */
	public CUserInfoMgr GetUserInfoMgr() {
		if (userInfoMgr == null) {
			userInfoMgr = new CUserInfoMgr();
			userInfoMgr.Ctx = this.Ctx;
			userInfoMgr.m_Parent = this;
			userInfoMgr.Load(String.format(" B_User_id='%s'", this.Id.toString()), false);
			this.m_sortSubObjectMgr.put("Classmate_UserInfo", userInfoMgr);
		}
		return userInfoMgr;
	}

	@Override
	public Boolean AddNewPO() {
		// Fourteen placeholders matched to the values in order; the update leaves Created and
		// Creator untouched.
		return CHelper.Exec(this,
				"insert into B_User(Id,Name,Pwd,Type,TName,Sex,QQ,Email,Phone,mqttid,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				Id, Name, Pwd, Type, TName, Sex, QQ, Email, Phone, mqttid, Created.getTime(), Creator,
				Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		return CHelper.Exec(this,
				"update B_User set Name=?,Pwd=?,Type=?,TName=?,Sex=?,QQ=?,Email=?,Phone=?,mqttid=?,Updated=?,Updator=? where Id=?",
				Name, Pwd, Type, TName, Sex, QQ, Email, Phone, mqttid, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from B_User where Id=?", Id);
	}
}

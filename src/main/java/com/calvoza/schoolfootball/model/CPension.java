/*
 * Maps one Classmate_Pension row: the JSON constructor fills it from a server reply, the PO
 * methods write it with positional SQL, and GetUserInPensionMgr lazily builds the manager of its
 * people.
 */
package com.calvoza.schoolfootball.model;

import org.json.JSONObject;

/**
 * A pension home of Classmate_Pension.
 */
public class CPension extends CBaseObject {
	public String Name;

	public CPension() {
	}

	public CPension(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Name = CHelper.Str(jsonobj, "Name");
	}

	private CUserInPensionMgr userInPensionMgr;

	/**
	 * Built and loaded once, filtered on this Id, which must be set before the first call; later
	 * calls return the same cached manager.
	 */
	public CUserInPensionMgr GetUserInPensionMgr() {
		if (userInPensionMgr == null) {
			userInPensionMgr = new CUserInPensionMgr();
			userInPensionMgr.Ctx = this.Ctx;
			userInPensionMgr.m_Parent = this;
			userInPensionMgr.Load(String.format(" Classmate_Pension_id='%s'", this.Id.toString()), false);
			this.m_sortSubObjectMgr.put("Classmate_UserInPension", userInPensionMgr);
		}
		return userInPensionMgr;
	}

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into Classmate_Pension(Id,Name,Created,Creator,Updated,Updator) values (?,?,?,?,?,?)",
				Id, Name, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Created and Creator are left out, so they keep the values the insert wrote.
		return CHelper.Exec(this, "update Classmate_Pension set Name=?,Updated=?,Updator=? where Id=?",
				Name, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_Pension where Id=?", Id);
	}
}

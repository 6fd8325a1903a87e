/*
 * Holds one Classmate_Hospital row, read from the database or from the server's JSON, and writes
 * it through the *PO methods its manager's Save calls. The users of a hospital sit in a child
 * manager built on first request.
 */
package com.calvoza.schoolfootball.model;

import org.json.JSONObject;

/**
 * A hospital of Classmate_Hospital.
 */
public class CHospital extends CBaseObject {
	public String Name;

	public CHospital() {
	}

	public CHospital(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Name = CHelper.Str(jsonobj, "Name");
	}

	private CUserInHospitalMgr userInHospitalMgr;

	public CUserInHospitalMgr GetUserInHospitalMgr() {
		if (userInHospitalMgr == null) {
			userInHospitalMgr = new CUserInHospitalMgr();
			userInHospitalMgr.Ctx = this.Ctx;
			userInHospitalMgr.m_Parent = this;
			// Reads only local rows for this hospital; the manager's Save writes this child's
			// changes once it is registered below.
			userInHospitalMgr.Load(String.format(" Classmate_Hospital_id='%s'", this.Id.toString()), false);
			this.m_sortSubObjectMgr.put("Classmate_UserInHospital", userInHospitalMgr);
		}
		return userInHospitalMgr;
	}

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into Classmate_Hospital(Id,Name,Created,Creator,Updated,Updator) values (?,?,?,?,?,?)",
				Id, Name, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Only Name and the Updated pair change.
		return CHelper.Exec(this, "update Classmate_Hospital set Name=?,Updated=?,Updator=? where Id=?",
				Name, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_Hospital where Id=?", Id);
	}
}

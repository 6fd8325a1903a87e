/*
 * Holds one B_Org row, read from the database or from the server's JSON, and writes it through the
 * *PO methods its manager's Save calls. Users of the org are reached through a child manager built
 * on first request and registered so the same Save writes them.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * An org of B_Org: a major (Parent_id the nil UUID), a specialty under it, or a class (with MYear)
 * under a specialty.
 */
public class COrg extends CBaseObject {
	public String Name;
	public UUID Parent_id;
	public int MYear;
	public int UserCount;

	public COrg() {
	}

	public COrg(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Name = CHelper.Str(jsonobj, "Name");
		this.Parent_id = CHelper.Uid(jsonobj, "Parent_id");
		// A missing or empty Parent_id becomes the nil UUID, the value the class comment gives a
		// major.
		if (this.Parent_id == null) {
			this.Parent_id = new UUID(0, 0);
		}
		// optInt gives 0 when the key is missing or not a number.
		this.MYear = jsonobj.optInt("MYear");
		this.UserCount = jsonobj.optInt("UserCount");
	}

	private CUserInOrgMgr userInOrgMgr;

	public CUserInOrgMgr GetUserInOrgMgr() {
		if (userInOrgMgr == null) {
			userInOrgMgr = new CUserInOrgMgr();
			userInOrgMgr.Ctx = this.Ctx;
			userInOrgMgr.m_Parent = this;
			// Only local rows whose B_Org_id is this Id; nothing is downloaded.
			userInOrgMgr.Load(String.format(" B_Org_id='%s'", this.Id.toString()), false);
			this.m_sortSubObjectMgr.put("B_UserInOrg", userInOrgMgr);
		}
		return userInOrgMgr;
	}

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into B_Org(Id,Name,Parent_id,MYear,UserCount,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?)",
				Id, Name, Parent_id, MYear, UserCount, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		return CHelper.Exec(this, "update B_Org set Name=?,Parent_id=?,MYear=?,UserCount=?,Updated=?,Updator=? where Id=?",
				Name, Parent_id, MYear, UserCount, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from B_Org where Id=?", Id);
	}
}

/*
 * Maps one B_UserInOrg row linking a user to an org, built from server JSON and stored by the
 * insert, update and delete overrides.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A member of an org (B_UserInOrg).
 */
public class CUserInOrg extends CBaseObject {
	public UUID B_Org_id;
	public UUID B_User_id;

	public CUserInOrg() {
	}

	public CUserInOrg(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_Org_id = CHelper.Uid(jsonobj, "B_Org_id");
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
	}

	@Override
	public Boolean AddNewPO() {
		// Seven placeholders bound in column order; only the insert writes Created and Creator.
		return CHelper.Exec(this,
				"insert into B_UserInOrg(Id,B_Org_id,B_User_id,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?)",
				Id, B_Org_id, B_User_id, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Both keys may change; the row is matched by Id.
		return CHelper.Exec(this, "update B_UserInOrg set B_Org_id=?,B_User_id=?,Updated=?,Updator=? where Id=?",
				B_Org_id, B_User_id, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from B_UserInOrg where Id=?", Id);
	}
}

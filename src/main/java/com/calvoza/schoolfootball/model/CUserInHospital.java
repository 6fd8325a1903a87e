/*
 * Maps one Classmate_UserInHospital row linking a user to a hospital with a Position text, built
 * from server JSON and written by the positional insert, update and delete overrides.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A person of a hospital (Classmate_UserInHospital) with their Position there.
 */
public class CUserInHospital extends CBaseObject {
	public UUID B_User_id;
	public UUID Classmate_Hospital_id;
	public String Position;

	public CUserInHospital() {
	}

	public CUserInHospital(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.Classmate_Hospital_id = CHelper.Uid(jsonobj, "Classmate_Hospital_id");
		this.Position = CHelper.Str(jsonobj, "Position");
	}

	@Override
	public Boolean AddNewPO() {
		// Eight values for eight placeholders, in column order; Created and Creator are written
		// only on insert.
		return CHelper.Exec(this,
				"insert into Classmate_UserInHospital(Id,B_User_id,Classmate_Hospital_id,Position,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, B_User_id, Classmate_Hospital_id, Position, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Rewrites both keys and Position and matches the row by Id, bound last.
		return CHelper.Exec(this,
				"update Classmate_UserInHospital set B_User_id=?,Classmate_Hospital_id=?,Position=?,Updated=?,Updator=? where Id=?",
				B_User_id, Classmate_Hospital_id, Position, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_UserInHospital where Id=?", Id);
	}
}

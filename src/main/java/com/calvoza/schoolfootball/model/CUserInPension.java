/*
 * Maps one Classmate_UserInPension row linking a user to a pension home with a Position text,
 * built from server JSON and written by the positional insert, update and delete overrides.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A person of a pension home (Classmate_UserInPension) with their Position there.
 */
public class CUserInPension extends CBaseObject {
	public UUID B_User_id;
	public UUID Classmate_Pension_id;
	public String Position;

	public CUserInPension() {
	}

	public CUserInPension(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.Classmate_Pension_id = CHelper.Uid(jsonobj, "Classmate_Pension_id");
		this.Position = CHelper.Str(jsonobj, "Position");
	}

	@Override
	public Boolean AddNewPO() {
		// Eight placeholders bound in column order; Created and Creator are set only here.
		return CHelper.Exec(this,
				"insert into Classmate_UserInPension(Id,B_User_id,Classmate_Pension_id,Position,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, B_User_id, Classmate_Pension_id, Position, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Rewrites both keys and Position, keeps the creation columns and matches the row by Id,
		// bound last.
		return CHelper.Exec(this,
				"update Classmate_UserInPension set B_User_id=?,Classmate_Pension_id=?,Position=?,Updated=?,Updator=? where Id=?",
				B_User_id, Classmate_Pension_id, Position, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_UserInPension where Id=?", Id);
	}
}

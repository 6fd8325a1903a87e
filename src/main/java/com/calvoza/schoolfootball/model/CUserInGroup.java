/*
 * Maps one GPS_UserInGroup row linking a user to a group, built from server JSON and kept in the
 * local table by the insert, update and delete overrides.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A member of a group (GPS_UserInGroup); State is 申请 or 批准.
 */
public class CUserInGroup extends CBaseObject {
	public UUID B_User_id;
	public UUID GPS_Group_id;
	public String State;

	public CUserInGroup() {
	}

	public CUserInGroup(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.GPS_Group_id = CHelper.Uid(jsonobj, "GPS_Group_id");
		this.State = CHelper.Str(jsonobj, "State");
	}

	@Override
	public Boolean AddNewPO() {
		// Created and Creator are written only here.
		return CHelper.Exec(this,
				"insert into GPS_UserInGroup(Id,B_User_id,GPS_Group_id,State,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, B_User_id, GPS_Group_id, State, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Both keys can be rewritten, not only State; the row is found by Id, bound last.
		return CHelper.Exec(this,
				"update GPS_UserInGroup set B_User_id=?,GPS_Group_id=?,State=?,Updated=?,Updator=? where Id=?",
				B_User_id, GPS_Group_id, State, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from GPS_UserInGroup where Id=?", Id);
	}
}

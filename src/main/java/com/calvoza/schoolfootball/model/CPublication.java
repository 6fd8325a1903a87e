/*
 * Maps one Classmate_Publication row, built from server JSON and written to the local table
 * through the insert, update and delete overrides.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A publication of Classmate_Publication; Content is its summary.
 */
public class CPublication extends CBaseObject {
	public UUID B_User_id;
	public String Name;
	public String Content;

	public CPublication() {
	}

	public CPublication(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.Name = CHelper.Str(jsonobj, "Name");
		this.Content = CHelper.Str(jsonobj, "Content");
	}

	@Override
	public Boolean AddNewPO() {
		// Eight placeholders, bound in column order; the times are stored as the values getTime
		// returns.
		return CHelper.Exec(this,
				"insert into Classmate_Publication(Id,B_User_id,Name,Content,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, B_User_id, Name, Content, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Only the data columns and Updated and Updator change; the row is matched by Id, the last
		// bound value.
		return CHelper.Exec(this,
				"update Classmate_Publication set B_User_id=?,Name=?,Content=?,Updated=?,Updator=? where Id=?",
				B_User_id, Name, Content, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_Publication where Id=?", Id);
	}
}

/*
 * Holds one Classmate_Law row, read from the database or from the server's JSON, and writes it
 * through the *PO methods its manager's Save calls.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A law text of Classmate_Law: B_User_id sent it, Panrent_id (the column's spelling) receives it.
 */
public class CLaw extends CBaseObject {
	public UUID B_User_id;
	public String Title;
	public String Content;
	public UUID Panrent_id;

	public CLaw() {
	}

	public CLaw(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.Title = CHelper.Str(jsonobj, "Title");
		this.Content = CHelper.Str(jsonobj, "Content");
		// A missing or empty Panrent_id, like B_User_id, stays null.
		this.Panrent_id = CHelper.Uid(jsonobj, "Panrent_id");
	}

	@Override
	public Boolean AddNewPO() {
		// Both dates are stored as epoch milliseconds; AddNew fills Created and Updated when the
		// JSON lacked them.
		return CHelper.Exec(this,
				"insert into Classmate_Law(Id,B_User_id,Title,Content,Panrent_id,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?)",
				Id, B_User_id, Title, Content, Panrent_id, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Created and Creator are left as inserted.
		return CHelper.Exec(this,
				"update Classmate_Law set B_User_id=?,Title=?,Content=?,Panrent_id=?,Updated=?,Updator=? where Id=?",
				B_User_id, Title, Content, Panrent_id, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_Law where Id=?", Id);
	}
}

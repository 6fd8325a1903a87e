/*
 * Maps one Classmate_Bullet row to and from memory and the server's JSON; its manager calls the
 * three *PO methods from Save to write the row.
 */
package com.calvoza.schoolfootball.model;

import org.json.JSONObject;

/**
 * A bulletin of Classmate_Bullet; Content is never null.
 */
public class CBullet extends CBaseObject {
	public String Title;
	public String Content = "";

	public CBullet() {
	}

	public CBullet(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Title = CHelper.Str(jsonobj, "Title");
		// A missing Content key gives the empty string rather than null.
		this.Content = jsonobj.optString("Content", "");
	}

	@Override
	public Boolean AddNewPO() {
		// Dates go in as epoch milliseconds; Created must be set, which AddNew does.
		return CHelper.Exec(this,
				"insert into Classmate_Bullet(Id,Title,Content,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?)",
				Id, Title, Content, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		return CHelper.Exec(this, "update Classmate_Bullet set Title=?,Content=?,Updated=?,Updator=? where Id=?",
				Title, Content, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_Bullet where Id=?", Id);
	}
}

/*
 * Holds one Classmate_News row, read from the database or from the server's JSON, and writes it
 * through the *PO methods its manager's Save calls.
 */
package com.calvoza.schoolfootball.model;

import org.json.JSONObject;

/**
 * A news item of Classmate_News; Logo is the URL of its picture, Content is never null.
 */
public class CNews extends CBaseObject {
	public String Logo;
	public String Title;
	/**
	 * The initial empty string covers the no-argument constructor; the JSON constructor falls back
	 * to an empty string too when the key is missing.
	 */
	public String Content = "";

	public CNews() {
	}

	public CNews(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Logo = CHelper.Str(jsonobj, "Logo");
		this.Title = CHelper.Str(jsonobj, "Title");
		this.Content = jsonobj.optString("Content", "");
	}

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into Classmate_News(Id,Logo,Title,Content,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, Logo, Title, Content, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Created and Creator are left as inserted.
		return CHelper.Exec(this, "update Classmate_News set Logo=?,Title=?,Content=?,Updated=?,Updator=? where Id=?",
				Logo, Title, Content, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_News where Id=?", Id);
	}
}

/*
 * Holds one GPS_Friend row and writes it through the three *PO methods that its manager's Save
 * calls; it has no JSON constructor.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

/**
 * A friend link of GPS_Friend: B_User_id owns it, State is 批准, 申请 or 黑名单.
 */
public class CFriend extends CBaseObject {
	public UUID B_User_id;
	public UUID Friend_id;
	public String State;

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into GPS_Friend(Id,B_User_id,Friend_id,State,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)",
				Id, B_User_id, Friend_id, State, Created.getTime(), Creator, Updated.getTime(), Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Created and Creator are left as inserted; only the Updated pair changes.
		return CHelper.Exec(this, "update GPS_Friend set B_User_id=?,Friend_id=?,State=?,Updated=?,Updator=? where Id=?",
				B_User_id, Friend_id, State, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		// Keyed by Id alone.
		return CHelper.Exec(this, "delete from GPS_Friend where Id=?", Id);
	}
}

package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The last position (X, Y) of a user, as GetPositionList.ashx sends it; never stored.
 */
public class CPosition extends CBaseObject {
	public int X;
	public int Y;
	public UUID B_User_id;

	public CPosition() {
	}

	public CPosition(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.X = jsonobj.optInt("X");
		this.Y = jsonobj.optInt("Y");
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
	}
}

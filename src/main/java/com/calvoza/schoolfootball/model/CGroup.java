/*
 * Holds one GPS_Group row, built empty for reading from the database or from one entry of the
 * server's JSON, and writes it through the *PO methods its manager's Save calls. Its members live
 * in a child manager created on first request and registered so the same Save writes them.
 */
package com.calvoza.schoolfootball.model;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A chat group of GPS_Group; B_User_id is its owner, mqttid its push topic.
 */
public class CGroup extends CBaseObject {
	public String Code;
	public String Name;
	public String Remark;
	public UUID B_User_id;
	/** 0 sound, 1 vibrate, 2 silent. */
	public int MsgTipType = 2;
	public String mqttid;

	public CGroup() {
	}

	/**
	 * MsgTipType is not read from the JSON, so a group built here keeps 2.
	 */
	public CGroup(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.Code = CHelper.Str(jsonobj, "Code");
		this.Name = CHelper.Str(jsonobj, "Name");
		this.Remark = CHelper.Str(jsonobj, "Remark");
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.mqttid = CHelper.Str(jsonobj, "mqttid");
	}

	private CUserInGroupMgr userInGroupMgr;

	public CUserInGroupMgr GetUserInGroupMgr() {
		if (userInGroupMgr == null) {
			userInGroupMgr = new CUserInGroupMgr();
			userInGroupMgr.Ctx = this.Ctx;
			userInGroupMgr.m_Parent = this;
			// Loads only rows already stored locally whose GPS_Group_id is this group's Id;
			// nothing is downloaded.
			userInGroupMgr.Load(String.format(" GPS_Group_id='%s'", this.Id.toString()), false);
			// Registering here is what makes the manager's Save write member changes after the
			// group's own.
			this.m_sortSubObjectMgr.put("GPS_UserInGroup", userInGroupMgr);
		}
		return userInGroupMgr;
	}

	@Override
	public Boolean AddNewPO() {
		return CHelper.Exec(this,
				"insert into GPS_Group(Id,Code,Name,Remark,B_User_id,MsgTipType,mqttid,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?,?,?)",
				Id, Code, Name, Remark, B_User_id, MsgTipType, mqttid, Created.getTime(), Creator, Updated.getTime(),
				Updator);
	}

	@Override
	public Boolean UpdatePO() {
		return CHelper.Exec(this,
				"update GPS_Group set Code=?,Name=?,Remark=?,B_User_id=?,MsgTipType=?,mqttid=?,Updated=?,Updator=? where Id=?",
				Code, Name, Remark, B_User_id, MsgTipType, mqttid, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from GPS_Group where Id=?", Id);
	}
}

/*
 * Maps one Classmate_UserInfo profile row of a user: the JSON constructor reads every column from
 * a server reply, and the three PO overrides write the same columns to the local table with
 * positional SQL.
 */
package com.calvoza.schoolfootball.model;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The alumni profile of a user (Classmate_UserInfo). IsAudit: 0 none, 1 waiting, 2 admitted.
 */
public class CUserInfo extends CBaseObject {
	public UUID B_User_id;
	public String Company;
	public String City;
	public String Photo;
	public String WorkAddr;
	public String HomeAddr;
	public String Department;
	public String Specialty;
	public String Title;
	public String Position;
	public String WorkTel;
	public String HomeTel;
	/**
	 * Read with Dt and written with Time, not getTime, unlike Created and Updated.
	 */
	public Date Birthday;
	public int IsAudit;

	public CUserInfo() {
	}

	public CUserInfo(JSONObject jsonobj) {
		CHelper.Base(this, jsonobj);
		this.B_User_id = CHelper.Uid(jsonobj, "B_User_id");
		this.Company = CHelper.Str(jsonobj, "Company");
		this.City = CHelper.Str(jsonobj, "City");
		this.Photo = CHelper.Str(jsonobj, "Photo");
		this.WorkAddr = CHelper.Str(jsonobj, "WorkAddr");
		this.HomeAddr = CHelper.Str(jsonobj, "HomeAddr");
		this.Department = CHelper.Str(jsonobj, "Department");
		this.Specialty = CHelper.Str(jsonobj, "Specialty");
		this.Title = CHelper.Str(jsonobj, "Title");
		this.Position = CHelper.Str(jsonobj, "Position");
		this.WorkTel = CHelper.Str(jsonobj, "WorkTel");
		this.HomeTel = CHelper.Str(jsonobj, "HomeTel");
		this.Birthday = CHelper.Dt(jsonobj, "Birthday");
		// optInt gives 0, the none state, when IsAudit is missing.
		this.IsAudit = jsonobj.optInt("IsAudit");
	}

	@Override
	public Boolean AddNewPO() {
		// Nineteen placeholders: Id, the fourteen profile columns, then Created, Creator, Updated
		// and Updator, bound in that order; a column added to the list must be added at the same
		// place in the arguments.
		return CHelper.Exec(this,
				"insert into Classmate_UserInfo(Id,B_User_id,Company,City,Photo,WorkAddr,HomeAddr,Department,Specialty,Title,Position,WorkTel,HomeTel,Birthday,IsAudit,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				Id, B_User_id, Company, City, Photo, WorkAddr, HomeAddr, Department, Specialty, Title, Position,
				WorkTel, HomeTel, CHelper.Time(Birthday), IsAudit, Created.getTime(), Creator, Updated.getTime(),
				Updator);
	}

	@Override
	public Boolean UpdatePO() {
		// Seventeen placeholders: the fourteen profile columns, Updated, Updator, and Id for the
		// where clause; Created and Creator stay as inserted.
		return CHelper.Exec(this,
				"update Classmate_UserInfo set B_User_id=?,Company=?,City=?,Photo=?,WorkAddr=?,HomeAddr=?,Department=?,Specialty=?,Title=?,Position=?,WorkTel=?,HomeTel=?,Birthday=?,IsAudit=?,Updated=?,Updator=? where Id=?",
				B_User_id, Company, City, Photo, WorkAddr, HomeAddr, Department, Specialty, Title, Position,
				WorkTel, HomeTel, CHelper.Time(Birthday), IsAudit, Updated.getTime(), Updator, Id);
	}

	@Override
	public Boolean DeletePO() {
		return CHelper.Exec(this, "delete from Classmate_UserInfo where Id=?", Id);
	}
}

/*
 * Serves as the per-app container that owns the database helper and one lazily created instance of
 * each manager. Each Get...Mgr method builds its manager on the first call, links it back here
 * through Ctx, runs Load("", false), and returns the same cached instance afterwards. The database
 * handles come from the helper made in the constructor.
 */
package com.calvoza.schoolfootball.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CContext {
	private final Context context;
	/**
	 * Read only in the constructor, so reassigning it affects only CContext objects created
	 * afterwards.
	 */
	public static String DATABASE_NAME="123";
	private DatabaseHelper DbHelper;

	/**
	 * Null until GetOrgMgr is first called; every manager field below follows the same lazy rule.
	 */
	private COrgMgr orgMgr;

	public COrgMgr GetOrgMgr() {
		if (orgMgr == null) {
			// The field is set before Load runs, so a call back into this getter during Load
			// returns this same instance instead of building another.
			orgMgr = new COrgMgr();
			orgMgr.Ctx = this;
			orgMgr.Load("", false);
		}
		return orgMgr;
	}

	private CPositionMgr positionMgr;

	public CPositionMgr GetPositionMgr() {
		if (positionMgr == null) {
			positionMgr = new CPositionMgr();
			positionMgr.Ctx = this;
			positionMgr.Load("", false);
		}
		return positionMgr;
	}

	private CMessageMgr messageMgr;

	public CMessageMgr GetMessageMgr() {
		if (messageMgr == null) {
			messageMgr = new CMessageMgr();
			messageMgr.Ctx = this;
			messageMgr.Load("", false);
		}
		return messageMgr;
	}

	private CGroupMgr groupMgr;

	public CGroupMgr GetGroupMgr() {
		if (groupMgr == null) {
			groupMgr = new CGroupMgr();
			groupMgr.Ctx = this;
			groupMgr.Load("", false);
		}
		return groupMgr;
	}

	private CFriendMgr friendMgr;

	public CFriendMgr GetFriendMgr() {
		if (friendMgr == null) {
			friendMgr = new CFriendMgr();
			friendMgr.Ctx = this;
			friendMgr.Load("", false);
		}
		return friendMgr;

	}

	private CLawMgr lawMgr;

	/**
	 * 法律法规
	 * 
	 * @return
	 */
	public CLawMgr GetLawMgr() {
		if (lawMgr == null) {
			lawMgr = new CLawMgr();
			lawMgr.Ctx = this;
			lawMgr.Load("", false);
		}
		return lawMgr;

	}

	private CPublicationMgr publicationMgr;

	/**
	 * 政务公开
	 * 
	 * @return
	 */
	public CPublicationMgr GetPublicationMgr() {
		if (publicationMgr == null) {
			publicationMgr = new CPublicationMgr();
			publicationMgr.Ctx = this;
			publicationMgr.Load("", false);
		}
		return publicationMgr;

	}

	private CPensionMgr pensionMgr;

	/**
	 * 政务养老
	 * 
	 * @return
	 */
	public CPensionMgr GetPensionMgr() {
		if (pensionMgr == null) {
			pensionMgr = new CPensionMgr();
			pensionMgr.Ctx = this;
			pensionMgr.Load("", false);
		}
		return pensionMgr;
	}

	private CHospitalMgr hospitalMgr;

	/**
	 * 政务医疗
	 * 
	 * @return
	 */
	public CHospitalMgr GetHospitalMgr() {
		if (hospitalMgr == null) {
			hospitalMgr = new CHospitalMgr();
			hospitalMgr.Ctx = this;
			hospitalMgr.Load("", false);
		}
		return hospitalMgr;
	}

	private CBulletMgr bulletMgr;

	public CBulletMgr GetBulletMgr() {
		if (bulletMgr == null) {
			bulletMgr = new CBulletMgr();
			bulletMgr.Ctx = this;
			bulletMgr.Load("", false);
		}
		return bulletMgr;
	}

	private CNewsMgr newsMgr;

	public CNewsMgr GetNewsMgr() {
		if (newsMgr == null) {
			newsMgr = new CNewsMgr();
			newsMgr.Ctx = this;
			newsMgr.Load("", false);
		}
		return newsMgr;
	}

	private CUserMgr userMgr;

	public CUserMgr GetUserMgr() {
		if (userMgr == null) {
			userMgr = new CUserMgr();
			userMgr.Ctx = this;
			userMgr.Load("", false);
		}
		return userMgr;
	}

	/**
	 * No manager is created here; each is built on its first getter call, so constructing a
	 * CContext creates only the helper.
	 */
	public CContext(Context ctx) {
		this.context = ctx;
		
	    Log.i("Name", DATABASE_NAME);
		DbHelper = new DatabaseHelper(this.context, DATABASE_NAME);
	}

	public SQLiteDatabase getReadableDatabase() {
		// Both database getters delegate to the single helper built in the constructor, so
		// readable and writable handles use the same database name.
		return DbHelper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return DbHelper.getWritableDatabase();
	}

	/** Closes the database; a later getter opens it again. */
	public void close() {
		DbHelper.close();
	}
}

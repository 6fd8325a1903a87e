/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. The
 * framework calls onCreate when the database file has no schema yet, and onUpgrade when the stored
 * version is lower than the version passed to the constructor. onCreate builds every table at the
 * current version, and onUpgrade replays one migration step per version. Every table has a text Id
 * primary key plus Created/Creator/Updated/Updator audit columns. Links between tables are plain
 * *_id text columns with no foreign-key constraints, so the database does not check that
 * referenced rows exist.
 */
package com.calvoza.schoolfootball.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Current schema version, used by the two-argument constructor. A fresh install runs only
	 * onCreate and never the upgrade steps. Raising this therefore needs both a new case in
	 * onUpgrade and the same column changes in onCreate.
	 */
	private static final int VERSION = 2;

	/**
	 * Full constructor. The shorter constructors pass a null factory here, which makes the helper
	 * use the default cursor factory.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens the named database at VERSION. This is the usual entry point, since it lets onUpgrade
	 * bring older files up to date.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	/**
	 * Opens at an explicit version. Passing a number below VERSION makes the helper stop its
	 * migrations at that number, and onCreate still builds the full current schema.
	 */
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * One StringBuilder is reused for every CREATE statement and cleared with delete before each
	 * new table. Without that clearing, the text of the previous statement would be prepended and
	 * execSQL would fail. A failure part-way leaves the remaining tables uncreated.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * 班级圈新闻模块 新闻id 新闻logo 新闻主题 新闻内容 发布时间 发布人 修改时间 修改人
		 */
		StringBuilder sqlstr = new StringBuilder();
		sqlstr.append("create table Classmate_News (");
		sqlstr.append("Id  varchar(50)  PRIMARY KEY,");
		sqlstr.append("Logo  varchar(250) ,");
		sqlstr.append("Title  varchar(100) ,");
		sqlstr.append("Content  text null ,");
		// "long" is not a SQLite keyword, so by SQLite's affinity rules these columns get NUMERIC
		// affinity, while the varchar columns get TEXT affinity.
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 班级圈公告模块 公告id 公告主题 公告内容 发布时间 发布人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_Bullet"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("Title  varchar(100) ,");
		sqlstr.append("Content  text null,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 班级圈成员模块
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_UserInfo"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("B_User_id  varchar(50) ,");
		sqlstr.append("Company  varchar(50) null,");
		sqlstr.append("City  varchar(50) null,");
		sqlstr.append("Photo  varchar(250) null,");
		sqlstr.append("WorkAddr  varchar(250) null,");
		sqlstr.append("HomeAddr  varchar(250) null,");
		sqlstr.append("Department  varchar(50) null,");
		sqlstr.append("Specialty  varchar(50) null,");
		sqlstr.append("Title  varchar(50) null,");
		
		// Position, WorkTel, HomeTel and Birthday are also added by Upgrade1_2. Their definitions
		// here must stay identical to those ALTER statements, so that fresh and upgraded databases
		// end up with the same schema.
		sqlstr.append("Position  varchar(50) null,");//(主任 专家 教授 高级专家 副教授 ） - 三级相关-vc
		sqlstr.append("WorkTel  varchar(50) null,");//固定办公电话-vc
		sqlstr.append("HomeTel  varchar(50) null,");//家庭电话（长途）
		sqlstr.append("Birthday  long,"); //生日-dt

		// DEFAULT 0 means a row inserted without IsAudit reads back 0.
		sqlstr.append("IsAudit  int DEFAULT 0,");//记录是否是审核（0 不用 1待审核 2.进入 ）
		
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		/**
		 * 医院表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_Hospital"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//医院id
		sqlstr.append("Name  varchar(50) ,");//医院名
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		/**
		 * 人员医院对应表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_UserInHospital"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//主键id
		sqlstr.append("B_User_id  varchar(50) ,");//人员id
		sqlstr.append("Classmate_Hospital_id  varchar(50) ,");//医院id
		sqlstr.append("Position  varchar(50) null,");//职务(主任 专家 教授 高级专家 副教授 ）
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		/**
		 * 养老表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_Pension"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//养老id
		sqlstr.append("Name  varchar(50) ,");//养老名
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		/**
		 * 人员养老对应表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_UserInPension"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//主键id
		sqlstr.append("B_User_id  varchar(50) ,");//人员id
		sqlstr.append("Classmate_Pension_id  varchar(50) ,");//养老id
		sqlstr.append("Position  varchar(50) null,");//职务(主任 专家 教授 高级专家 副教授 ）
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		
		/**
		 * 出版物表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_Publication"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//出版物id
		sqlstr.append("B_User_id  varchar(50) ,");//人员id
		sqlstr.append("Name  varchar(50) ,");//出版物名称
		sqlstr.append("Content  text null,");//出版物简介
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		
		/**
		 * 法律表
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table Classmate_Law"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");//法律id
		sqlstr.append("B_User_id  varchar(50) ,");//发送的人员id
		sqlstr.append("Title  varchar(50) ,");//法律主题
		sqlstr.append("Content  text null ,");//法律内容
		// Panrent_id is kept as spelled; any query against this table must use the same column
		// name.
		sqlstr.append("Panrent_id  varchar(50) ,");//接收的人员id
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		
		/**
		 * 用户表 用户id 用户手机号码 用户密码 用户类型 名称 性别 qq 电子邮箱 电话 创建时间 创建人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table B_User (");
		// In SQLite a non-integer PRIMARY KEY still accepts NULL unless NOT NULL is declared. Here
		// the explicit NOT NULL rejects a null Id, which the text Ids of most other tables do not
		// do.
		sqlstr.append("Id  varchar(50) PRIMARY KEY  NOT NULL UNIQUE,");
		sqlstr.append("Name  varchar(50) ,");
		sqlstr.append("Pwd  varchar(50) ,");
		sqlstr.append("Type  int ,");
		sqlstr.append("TName  varchar(50) ,");
		sqlstr.append("Sex  varchar(50) ,");
		sqlstr.append("QQ  varchar(50) ,");
		sqlstr.append("Email  varchar(250) ,");
		sqlstr.append("Phone  varchar(50) ,");
		sqlstr.append("mqttid  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 组织机构表 机构id 机构名称 机构父id 机构顺序 机构成员数 创建时间 创建人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table B_Org (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("Name  varchar(50) ,");
		sqlstr.append("Parent_id  varchar(50) ,");
		sqlstr.append("MYear  int ,");
		sqlstr.append("UserCount  int ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 组织成员对应表 主键id 组织id 用户id 创建时间 创建人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table B_UserInOrg (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("B_Org_id  varchar(50) ,");
		sqlstr.append("B_User_id  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 人员好友表 主键id 用户id 好友id 状态 创建时间 创建人 修改时间 修改人
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_Friend (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY ,");
		sqlstr.append("B_User_id  varchar(50) ,");
		// UNIQUE applies to Friend_id across the whole table, not per B_User_id. A second row with
		// the same Friend_id fails with a constraint error, even when it belongs to a different
		// user.
		sqlstr.append("Friend_id  varchar(50) NOT NULL UNIQUE,");
		sqlstr.append("State  varchar(50),");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 群组表 群组id 群组号码 群组名称 群组简介 管理员id 提醒规则 mqttid 创建时间 创建人 修改时间 修改人
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_Group (");
		// As with B_User, NOT NULL makes a null group Id fail instead of being stored.
		sqlstr.append("Id  varchar(50) PRIMARY KEY NOT NULL UNIQUE,");
		sqlstr.append("Code  varchar(50) ,");
		sqlstr.append("Name  varchar(50) ,");
		sqlstr.append("Remark  varchar(50) ,");
		sqlstr.append("B_User_id  varchar(50) ,");
		// The default 2 is stored with TEXT affinity because the column is varchar. A row inserted
		// without MsgTipType therefore holds the text '2', not an integer.
		sqlstr.append("MsgTipType  varchar(10)  DEFAULT 2,");
		sqlstr.append("mqttid  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 群组成员对应表 主键id 用户id 群组id 方式状态 创建时间 创建人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_UserInGroup"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("B_User_id  varchar(50) ,");
		sqlstr.append("GPS_Group_id  varchar(50) ,");
		sqlstr.append("State  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 消息记录表 消息id 消息类型（系统消息 交互消息 群组消息） 消息来源 消息标题 消息内容 是否已读 创建时间 创建人
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_Message (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("Type  int ,");
		sqlstr.append("B_User_id  varchar(50) ,");
		sqlstr.append("Code  varchar(50) ,");
		sqlstr.append("Content  varchar(100) ,");
		// IsRead is an int column with no default, so a row inserted without it holds NULL rather
		// than 0.
		sqlstr.append("IsRead  int ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());

		/**
		 * 消息内容对应表 主键id 字段名称 字段值 消息id 创建时间 创建人 修改时间 修改人
		 * 
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_MessageField"
				+ " (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		sqlstr.append("Name  varchar(50) ,");
		sqlstr.append("Val  varchar(100) ,");
		sqlstr.append("GPS_Message_id  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
		/**
		 * 坐标点对应表 主键id x坐标 y坐标 用户id 创建时间 创建人 修改时间 修改人
		 */
		sqlstr.delete(0, sqlstr.length());
		sqlstr.append("create table GPS_Position (");
		sqlstr.append("Id  varchar(50) PRIMARY KEY,");
		// X and Y have INTEGER affinity. A whole-number real such as 3.0 is stored as 3, while 3.5
		// stays a real value.
		sqlstr.append("X  int ,");
		sqlstr.append("Y  int ,");
		sqlstr.append("B_User_id  varchar(50) ,");
		sqlstr.append("Created  long ,");
		sqlstr.append("Creator  varchar(50) ,");
		sqlstr.append("Updated  long ,");
		sqlstr.append("Updator  varchar(50) )");
		db.execSQL(sqlstr.toString());
	}

	/**
	 * Runs every step from oldVersion+1 through newVersion in order, so a file can jump several
	 * versions at once. Example: oldVersion 1 and newVersion 2 gives one pass with ver=2, which
	 * calls Upgrade1_2. Versions with no case fall to default and change nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int ver = oldVersion+1; ver <= newVersion; ++ver) {
			switch (ver) {
			case 2:
				Upgrade1_2(db);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * SQLite's ALTER TABLE ADD adds a single column per statement, which is why this runs four
	 * separate statements. Existing rows get NULL in each new column. If any column already exists
	 * the statement throws, and SQLiteOpenHelper rolls back the upgrade transaction, so the stored
	 * version stays at 1.
	 */
	void Upgrade1_2(SQLiteDatabase db)
	{
		// The trailing space here and the leading space in each suffix give a double space, which
		// SQLite ignores.
		String sSql = "ALTER TABLE Classmate_UserInfo ";
		String sAdd;
		
		sAdd =  sSql + " ADD Position  varchar(50) null";
		db.execSQL(sAdd);
		
		sAdd =  sSql + " ADD WorkTel  varchar(50) null";
		db.execSQL(sAdd);
		
		sAdd =  sSql + " ADD HomeTel  varchar(50) null";
		db.execSQL(sAdd);

		// Birthday has no null clause, but without NOT NULL it still accepts NULL, matching how it
		// is declared in onCreate.
		sAdd =  sSql + " ADD Birthday  long";
		db.execSQL(sAdd);
	}
}

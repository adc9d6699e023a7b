/*
 * Defines the local SQLite schema for a messaging store and runs its creation and migration. It
 * holds table names, column-name holders, and the CREATE, DROP and migration SQL built from them.
 * onCreate and onUpgrade override the superclass hooks and run that SQL through execSQL. onCreate
 * builds eight tables on an empty database. onUpgrade picks one path by oldVersion: from 1 it
 * drops and rebuilds every table, discarding rows; from 2 it splits historyMsg into group and
 * single history tables.
 */
package com.talralix.edu.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 *@Description: 数据库操作
 */
public class SDDataBaseHelper extends SDCardSQLiteOpenHelper {

	/**
	 * Tag for the verbose log lines written by onCreate and onUpgrade.
	 */
	private static final String TAG = "CzingDBHelper";

	/**
	 * Static, so each new instance overwrites the context seen by every other instance.
	 */
	static Context mContext = null;

	private static SDDataBaseHelper mInstance = null;

	// 数据库名字
	public static String DB_NAME = "";

	// 本地数据库版本
	public static int DB_VERSION = 1;

	// 最新数据库版本
	public static int DB_NEW_VERSION = 3;

	/**
	 * Passes name and version to the superclass; the version given here is what the superclass
	 * compares against the stored one.
	 */
	public SDDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
		mContext = context;
	}

	/**
	 * Each statement uses IF NOT EXISTS, so rerunning this on a database that already has some
	 * tables only adds the missing ones. historyMsg is not created; new databases start with the
	 * split singleHistoryMsg and groupHistoryMsg tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "onCreate");
		db.execSQL(CREATE_TB_VACRD);
		db.execSQL(CREATE_TB_FRIENDS);
		db.execSQL(CREATE_TB_TROOPINFO);
		db.execSQL(CREATE_TB_GROUPS);
		db.execSQL(CREATE_TB_RECENT);
		db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
		db.execSQL(CREATE_TB_GROUPHISTORYMSG);
		db.execSQL(CREATE_TB_RESOURCE_INFO);
	}

	/**
	 * At most one branch runs per call. For example, oldVersion 1 and newVersion 3 take only the
	 * first branch, which already builds both split tables, so the version-2 steps are not needed.
	 * oldVersion 2 and newVersion 3 take the second branch. oldVersion 3 or higher matches
	 * neither, and nothing changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "onUpgrade: oldVersion,newVersion:" + oldVersion + "," + newVersion);

		// Every DROP uses IF EXISTS, so a table missing from the old file does not make execSQL
		// throw. All stored rows in these tables are lost.
		if (oldVersion == 1 && oldVersion < newVersion) {

			db.execSQL(DROP_TB_VACRD);
			db.execSQL(DROP_TB_FRIENDS);
			db.execSQL(DROP_TB_TROOPINFO);
			db.execSQL(DROP_TB_GROUPS);
			db.execSQL(DROP_TB_RECENT);
			db.execSQL(DROP_TB_HISTORYMSG);
			db.execSQL(DROP_TB_RESOURCE);

			// historyMsg was dropped above and is not rebuilt; its rows are not carried into the
			// split tables.
			db.execSQL(CREATE_TB_VACRD);
			db.execSQL(CREATE_TB_FRIENDS);
			db.execSQL(CREATE_TB_TROOPINFO);
			db.execSQL(CREATE_TB_GROUPS);
			db.execSQL(CREATE_TB_RECENT);
			db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
			db.execSQL(CREATE_TB_GROUPHISTORYMSG);
			db.execSQL(CREATE_TB_RESOURCE_INFO);
		} else if (oldVersion == 2 && oldVersion < newVersion) {

			db.execSQL(CREATE_TB_GROUPHISTORYMSG);
			// Only eight columns are copied. The file columns of each new row stay NULL, and _id
			// takes fresh autoincrement values rather than the old ones.
			db.execSQL(SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG);
			db.execSQL(DELETE_TB_HISTORYMSG);
			// A rename keeps historyMsg's own column set, so this singleHistoryMsg has whatever
			// columns historyMsg had, not those listed in CREATE_TB_SINGLEHISTORYMSG.
			db.execSQL(ALERT_TB_HISTORYMSG);
		}

	}

	/* 表的名字 */
	public static final String MODULE_TYPE_LOCAL = "0";

	// 用户表
	public static final String TB_VACRD = "vacrd";
	// 好友表
	public static final String TB_FRIENDS = "friends";
	// 部落（我的群组表）
	public static final String TB_TROOPINFO = "troopInfo";
	// 群组（公开群组表）
	public static final String TB_GROUPS = "groups";
	// 最近会话表
	public static final String TB_RECENT = "recent";
	// 历史会话表 包括单聊和群聊
	public static final String TB_HISTORYMSG = "historyMsg";
	// 单聊历史会话表
	public static final String TB_SINGLEHISTORYMSG = "singleHistoryMsg";

	// 群聊历史会话表
	public static final String TB_GROUPHISTORYMSG = "groupHistoryMsg";
	// 资源下载信息表
	public static final String TB_RESOURCE = "resourceInfo";

	/**
	 * Column names for the friends table; _id is not listed.
	 */
	public static class friendsCloums {
		public static String uid = "uid";
		public static String account = "account";
		public static String userName = "userName";
		public static String nickName = "nickName";
		public static String troopName = "troopName";
		public static String image = "image";
		public static String email = "email";
		public static String phone = "phone";
	}

	/**
	 * Column names for troopInfo; _id is not listed.
	 */
	public static class troopInfoCloums {
		public static String name = "name";
		public static String memberNum = "memberNum";
		public static String onlineMember = "onlineMember";
		public static String cdate = "cdate";
	}

	/**
	 * id here is a TEXT column kept apart from the integer _id key.
	 */
	public static class groupsCloums {
		public static String id = "id";
		public static String name = "name";
		public static String logo = "logo";
		public static String count = "count";
		public static String intro = "intro";
		public static String type = "type";
		public static String statue = "statue";
		public static String createName = "createName";
		public static String style = "style";
		public static String location = "location";
		public static String schoolName = "schoolName";
		public static String tag = "tag";
		public static String cdate = "cdate";
	}

	/**
	 * Column names for recent; extType and countNum are INTEGER in the table, the rest TEXT.
	 */
	public static class recentCloums {
		public static String fromId = "fromId";
		public static String name = "name";
		public static String image = "image";
		public static String msgOwner = "msgOwner";
		public static String msgBody = "msgBody";
		public static String lastMsgTime = "lastMsgTime";
		public static String msgType = "msgType";
		public static String extType = "extType";
		public static String countNum = "countNum";
	}

	/**
	 * Shared by both history tables and the migration SQL. These fields are not final, but the SQL
	 * strings read them once during class initialisation, so reassigning one later does not change
	 * any statement.
	 */
	public static class historyMsgCloums {
		public static String _id = "_id";
		public static String msgId = "msgId";
		public static String fromId = "fromId";
		public static String msgOwner = "msgOwner";
		public static String msgBody = "msgBody";
		public static String msgType = "msgType";
		public static String extType = "extType";
		public static String type = "type";
		public static String cdate = "cdate";

		// 共享文件分享属性
		public static String fileName = "fileName";
		public static String fileSize = "fileSize";
		public static String severPath = "severPath";
		public static String localPath = "localPath";
		public static String fileProgress = "fileProgress";
		public static String fileStatus = "fileStatus";
	}

	/**
	 * Final constants that build CREATE_TB_RESOURCE_INFO. Its integer key is named "id", unlike
	 * the "_id" keys of the other tables. RESOURCE_ID holds "resouceId", and queries must use that
	 * exact spelling.
	 */
	public static class ResouceInfoCloums {
		public static final String ID = "id";
		public static final String RESOURCE_ID = "resouceId";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String LOCAL_PATH = "localPath";
		public static final String FILE_NAME = "fileName";
		public static final String STATUS = "status";
		public static final String DOWNLOAD_PROGRESS = "downloadProgress";
		public static final String FILE_SIZE = "fileSize";
		public static final String CURRENT_DOWNLOAD = "currentDownload";
		public static final String DOWNLOAD_TIME = "downloadTime";
		public static final String EXTEND = "extend";
		public static final String PACKGE_NAME = "packageName";
		public static final String IMAGE_URL = "imageUrl";
		public static final String CATEGORY_ID = "categoryId";
		public static final String VERSION_NUM = "versionNum";
		public static final String VERSION_CODE = "versionCode";
		public static final String USER_ID = "userId";
		public static final String RES_USER_ID = "resUserId";
		public static final String DOWNLOAD_ID = "downloadId";
		public static final String RES_USER_NAME = "resUserName";
	}

	/* 创建表的语句 */
	public static final String CREATE_TB_VACRD = "CREATE TABLE IF NOT EXISTS vacrd(_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,userId  TEXT,userType  INTEGER,userName  TEXT,password  TEXT,statue  INTEGER DEFAULT 0,telephone  TEXT,mobile  TEXT,card  TEXT,trueName  TEXT,birthday  TEXT,homeAddress  TEXT)";

	/**
	 * Each column matches one friendsCloums value, plus the _id key.
	 */
	public static final String CREATE_TB_FRIENDS = "CREATE TABLE IF NOT EXISTS friends (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid  TEXT,account  TEXT,userName  TEXT,nickName  TEXT,troopName  TEXT,image  TEXT,email  TEXT,phone  TEXT)";

	public static final String CREATE_TB_TROOPINFO = "CREATE TABLE IF NOT EXISTS troopInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT,memberNum TEXT,onlineMember TEXT,cdate TEXT)";

	/**
	 * SQL keywords are case-insensitive, so "Create" works like CREATE.
	 */
	public static final String CREATE_TB_GROUPS = "Create TABLE IF NOT EXISTS groups (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id  TEXT,name  TEXT,logo  TEXT,count  TEXT,intro  TEXT,type  TEXT,statue  TEXT,createName  TEXT,style  TEXT,location  TEXT,schoolName  TEXT,tag  TEXT,cdate  TEXT)";

	public static final String CREATE_TB_RECENT = "CREATE TABLE IF NOT EXISTS recent (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,fromId TEXT,name  TEXT,image TEXT,msgOwner TEXT,msgBody TEXT,lastMsgTime TEXT,msgType  TEXT,extType  INTEGER,countNum INTEGER)";

	/**
	 * Same columns as groupHistoryMsg in a different order. The migration insert names its
	 * columns, so the order does not affect it.
	 */
	public static final String CREATE_TB_SINGLEHISTORYMSG = "CREATE TABLE IF NOT EXISTS singleHistoryMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,msgId  TEXT,fromId  TEXT,msgOwner  TEXT,msgBody  TEXT,msgType  TEXT,fileName  TEXT,fileSize  TEXT,fileProgress  TEXT,severPath  TEXT,localPath  TEXT,fileStatus  TEXT,extType INTEGER,type INTEGER,cdate TEXT)";

	public static final String CREATE_TB_GROUPHISTORYMSG = "CREATE TABLE IF NOT EXISTS groupHistoryMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,msgId  TEXT,fromId  TEXT,msgOwner  TEXT,msgBody  TEXT,msgType  TEXT,extType INTEGER,fileName  TEXT,fileSize  TEXT,fileProgress  TEXT,severPath  TEXT,localPath  TEXT,fileStatus  TEXT,type INTEGER,cdate TEXT)";

	public static final String CREATE_TB_RESOURCE_INFO = "CREATE TABLE IF NOT EXISTS " + TB_RESOURCE + "("
			+ ResouceInfoCloums.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ ResouceInfoCloums.RESOURCE_ID + " TEXT," + ResouceInfoCloums.DOWNLOAD_URL + " TEXT,"
			+ ResouceInfoCloums.LOCAL_PATH + " TEXT," + ResouceInfoCloums.FILE_NAME + " TEXT,"
			+ ResouceInfoCloums.STATUS + " TEXT," + ResouceInfoCloums.DOWNLOAD_PROGRESS + " TEXT,"
			+ ResouceInfoCloums.FILE_SIZE + " TEXT," + ResouceInfoCloums.CURRENT_DOWNLOAD + " TEXT,"
			+ ResouceInfoCloums.DOWNLOAD_TIME + " TEXT," + ResouceInfoCloums.EXTEND + " TEXT,"
			+ ResouceInfoCloums.PACKGE_NAME + " TEXT," + ResouceInfoCloums.IMAGE_URL + " TEXT,"
			+ ResouceInfoCloums.CATEGORY_ID + " TEXT," + ResouceInfoCloums.VERSION_NUM + " TEXT,"
			+ ResouceInfoCloums.VERSION_CODE + " TEXT," + ResouceInfoCloums.USER_ID + " TEXT,"
			+ ResouceInfoCloums.RES_USER_ID + " TEXT," + ResouceInfoCloums.DOWNLOAD_ID + " TEXT,"
			+ ResouceInfoCloums.RES_USER_NAME + " TEXT" + ")";

	/* 删除表的语句 */
	public static final String DROP_TB_VACRD = "DROP TABLE IF EXISTS " + TB_VACRD;

	/**
	 * Like every DROP here, IF EXISTS makes this a no-op when the table is absent.
	 */
	public static final String DROP_TB_FRIENDS = "DROP TABLE IF EXISTS " + TB_FRIENDS;

	public static final String DROP_TB_TROOPINFO = "DROP TABLE IF EXISTS " + TB_TROOPINFO;

	public static final String DROP_TB_GROUPS = "DROP TABLE IF EXISTS " + TB_GROUPS;

	public static final String DROP_TB_RECENT = "DROP TABLE IF EXISTS " + TB_RECENT;

	/**
	 * No CREATE statement here builds historyMsg, so this drop only removes a table that already
	 * exists in the database file.
	 */
	public static final String DROP_TB_HISTORYMSG = "DROP TABLE IF EXISTS " + TB_HISTORYMSG;

	/**
	 * Built from TB_RESOURCE, so it stays in step with the name used by CREATE_TB_RESOURCE_INFO.
	 */
	public static final String DROP_TB_RESOURCE = "DROP TABLE IF EXISTS " + TB_RESOURCE;

	// 将历史会话表中的群聊记录插入群聊历史会话表
	public static final String SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG = "INSERT INTO " + TB_GROUPHISTORYMSG + "("
			+ historyMsgCloums.msgId + "," + historyMsgCloums.fromId + "," + historyMsgCloums.msgOwner + ","
			+ historyMsgCloums.msgBody + "," + historyMsgCloums.msgType + "," + historyMsgCloums.extType + ","
			+ historyMsgCloums.type + "," + historyMsgCloums.cdate + ") SELECT " + historyMsgCloums.msgId + ","
			+ historyMsgCloums.fromId + "," + historyMsgCloums.msgOwner + "," + historyMsgCloums.msgBody + ","
			+ historyMsgCloums.msgType + "," + historyMsgCloums.extType + "," + historyMsgCloums.type + ","
			+ historyMsgCloums.cdate + " FROM " + TB_HISTORYMSG + " WHERE " + historyMsgCloums.fromId
			+ " LIKE '%@conference.%';";

	// 从历史会话表中删除群聊记录
	public static final String DELETE_TB_HISTORYMSG = "DELETE FROM " + TB_HISTORYMSG + " WHERE "
			+ historyMsgCloums.fromId + " LIKE '%@conference.%';";

	//更改表名称语句
	public static final String ALERT_TB_HISTORYMSG = "ALTER TABLE " + TB_HISTORYMSG + " RENAME TO "
			+ TB_SINGLEHISTORYMSG + ";";

}

/*
 * Defines the local SQLite schema and builds and upgrades it through Android's SQLiteOpenHelper.
 * Nested classes hold column names, and the static CREATE, DROP and migration SQL strings are put
 * together from them once, when DataBaseHelper is first initialised. onCreate runs eleven CREATE
 * statements on a new database. onUpgrade picks one of three paths from the old and new version
 * numbers: drop and rebuild everything, rebuild part of the schema from version 1, or move
 * matching rows out of historyMsg into groupHistoryMsg and then rename historyMsg to
 * singleHistoryMsg.
 */
package com.talralix.edu.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework calls onCreate when the database has no version yet, and onUpgrade when the stored
 * version is lower than the one passed to the constructor. Both run inside a transaction the
 * framework opens, so a failing statement rolls back the whole step.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Tag for the verbose log lines written on create and upgrade.
     */
    private static final String TAG = "CzingDBHelper";
    private static DataBaseHelper mInstance = null;
    /**
     * Static, and every constructor call overwrites it, so it holds the context of the most
     * recently built helper.
     */
    static Context mContext = null;

    public static String DB_NAME = "";
    public static int DB_VERSION = 1;
    /**
     * onUpgrade tests this before anything else, so any upgrade whose target equals it takes the
     * drop-and-rebuild path whatever the old version. For example, 1 to 8 and 5 to 8 both rebuild.
     */
    public static int DB_NEW_VERSION = 8;// 新版本号等于该值时删表重建
    // 本地插件 type=0
    public static final String MODULE_TYPE_LOCAL = "0";

    public static final String TB_TROOPINFO = "troopInfo";
    /**
     * Every column except _id is TEXT, including memberNum and onlineMember. SQLite's TEXT
     * affinity stores numbers as strings, so they sort as text: "10" comes before "9".
     */
    public static final String CREATE_TB_TROOPINFO = "CREATE TABLE IF NOT EXISTS " + TB_TROOPINFO + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.troopInfoCloums.name
            + " TEXT," + DataBaseHelper.troopInfoCloums.memberNum + " TEXT," + DataBaseHelper.troopInfoCloums.onlineMember + " TEXT,"
            + DataBaseHelper.troopInfoCloums.cdate + " TEXT" + ")";
    /**
     * Each DROP uses IF EXISTS, so it does nothing on a database that lacks the table instead of
     * raising an error. onUpgrade relies on this when it drops tables that a given old version may
     * not have.
     */
    public static final String DROP_TB_TROOPINFO = "DROP TABLE IF EXISTS " + TB_TROOPINFO;

    public static final String TB_FOLLOWINGS = "followings";
    /**
     * Column names come from followingsCloums. The doubled spaces before the types are ignored by
     * SQLite, so the key column is plain _id.
     */
    public static final String CREATE_TB_FOLLOWINGS = "CREATE TABLE IF NOT EXISTS " + TB_FOLLOWINGS + " ("
            + "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.followingsCloums.uid
            + "  TEXT," + DataBaseHelper.followingsCloums.account + "  TEXT," + DataBaseHelper.followingsCloums.userName + "  TEXT,"
            + DataBaseHelper.followingsCloums.nickName + "  TEXT," + DataBaseHelper.followingsCloums.troopName + "  TEXT,"
            + DataBaseHelper.followingsCloums.image + "  TEXT," + DataBaseHelper.followingsCloums.email + "  TEXT,"
            + DataBaseHelper.followingsCloums.phone + "  TEXT," + DataBaseHelper.followingsCloums.type + "  TEXT" + ")";
    /**
     * None of the onUpgrade paths run this statement, so followings rows survive every upgrade. On
     * the rebuild path, CREATE IF NOT EXISTS then leaves the existing followings table as it is.
     */
    public static final String DROP_TB_FOLLOWINGS = "DROP TABLE IF EXISTS " + TB_FOLLOWINGS;

    public static final String TB_FRIENDS = "friends";
    /**
     * friendsCloums has no type or cdate entry, so those two names are taken from
     * followingsCloums, and fdate is written as a literal. Code reading friends must take the
     * three names from those same places.
     */
    public static final String CREATE_TB_FRIENDS = "CREATE TABLE IF NOT EXISTS " + TB_FRIENDS + " (" + "_id"
            + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.friendsCloums.uid + "  TEXT,"
            + DataBaseHelper.friendsCloums.account + "  TEXT," + DataBaseHelper.friendsCloums.userName + "  TEXT,"
            + DataBaseHelper.friendsCloums.nickName + "  TEXT," + DataBaseHelper.friendsCloums.troopName + "  TEXT,"
            + DataBaseHelper.friendsCloums.image + "  TEXT," + DataBaseHelper.friendsCloums.email + "  TEXT,"
            + DataBaseHelper.friendsCloums.phone + "  TEXT," + DataBaseHelper.followingsCloums.type + "  TEXT,"
            + "fdate  TEXT," + DataBaseHelper.followingsCloums.cdate + "  TEXT" + ")";
    public static final String DROP_TB_FRIENDS = "DROP TABLE IF EXISTS " + TB_FRIENDS;

    public static final String TB_VACRD = "vacrd";
    /**
     * vacrd has no column-name class; its names are literals here. statue defaults to 0 when an
     * insert leaves it out. userType and statue are INTEGER and the rest are TEXT.
     */
    public static final String CREATE_TB_VACRD = "CREATE TABLE IF NOT EXISTS " + TB_VACRD + "("
            + "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "userId  TEXT," + "userType  INTEGER,"
            + "userName  TEXT," + "password  TEXT,"
            + "statue  INTEGER DEFAULT 0," + "telephone  TEXT,"
            + "mobile  TEXT," + "card  TEXT,"
            + "trueName  TEXT," + "birthday  TEXT,"
            + "homeAddress  TEXT" + ")";
    public static final String DROP_TB_VACRD = "DROP TABLE IF EXISTS " + TB_VACRD;

    public static final String TB_RECENT = "recent";
    /**
     * extType and countNum have INTEGER affinity, so SQL compares and sums them as numbers.
     * lastMsgTime is TEXT, so ordering by it compares strings.
     */
    public static final String CREATE_TB_RECENT = "CREATE TABLE IF NOT EXISTS " + TB_RECENT + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.recentCloums.fromId + " TEXT,"
            + DataBaseHelper.recentCloums.name + "  TEXT," + DataBaseHelper.recentCloums.image + " TEXT," + DataBaseHelper.recentCloums.msgOwner
            + " TEXT," + DataBaseHelper.recentCloums.msgBody + " TEXT," + DataBaseHelper.recentCloums.lastMsgTime + " TEXT,"
            + DataBaseHelper.recentCloums.msgType + "  TEXT," + DataBaseHelper.recentCloums.extType + "  INTEGER,"
            + DataBaseHelper.recentCloums.countNum + " INTEGER" + ")";
    public static final String DROP_TB_RECENT = "DROP TABLE IF EXISTS " + TB_RECENT;

    public static final String TB_HISTORYMSG = "historyMsg";
    /**
     * historyMsg has no CREATE statement. onCreate never makes it, and onUpgrade only drops it or,
     * from version 2, empties it of matching rows and renames it.
     */
    public static final String DROP_TB_HISTORYMSG = "DROP TABLE IF EXISTS " + TB_HISTORYMSG;

    public static final String TB_SINGLEHISTORYMSG = "singleHistoryMsg";
    /**
     * Same column set as groupHistoryMsg, but extType sits in a different position. Statements
     * that name their columns, such as the version 2 INSERT, do not depend on that order.
     */
    public static final String CREATE_TB_SINGLEHISTORYMSG = "CREATE TABLE IF NOT EXISTS " + TB_SINGLEHISTORYMSG + " ("
            + DataBaseHelper.historyMsgCloums._id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + DataBaseHelper.historyMsgCloums.msgId + "  TEXT," + DataBaseHelper.historyMsgCloums.fromId + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.msgOwner + "  TEXT," + DataBaseHelper.historyMsgCloums.msgBody + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.msgType + "  TEXT," + DataBaseHelper.historyMsgCloums.fileName + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.fileSize + "  TEXT," + DataBaseHelper.historyMsgCloums.fileProgress + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.severPath + "  TEXT," + DataBaseHelper.historyMsgCloums.localPath + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.fileStatus + "  TEXT," + DataBaseHelper.historyMsgCloums.fileMD5 + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.fileId + "  TEXT," + DataBaseHelper.historyMsgCloums.extType + " INTEGER,"
            + DataBaseHelper.historyMsgCloums.extension + " TEXT," + DataBaseHelper.historyMsgCloums.type + " INTEGER,"
            + DataBaseHelper.historyMsgCloums.cdate + " TEXT" + ")";
    public static final String DROP_TB_SINGLEHISTORYMSG = "DROP TABLE IF EXISTS " + TB_SINGLEHISTORYMSG;

    public static final String TB_GROUPHISTORYMSG = "groupHistoryMsg";
    /**
     * _id is AUTOINCREMENT and the version 2 INSERT does not copy it, so copied rows get new ids
     * rather than their historyMsg ids.
     */
    public static final String CREATE_TB_GROUPHISTORYMSG = "CREATE TABLE IF NOT EXISTS " + TB_GROUPHISTORYMSG + " ("
            + DataBaseHelper.historyMsgCloums._id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + DataBaseHelper.historyMsgCloums.msgId + "  TEXT," + DataBaseHelper.historyMsgCloums.fromId + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.msgOwner + "  TEXT," + DataBaseHelper.historyMsgCloums.msgBody + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.msgType + "  TEXT," + DataBaseHelper.historyMsgCloums.extType + " INTEGER,"
            + DataBaseHelper.historyMsgCloums.fileName + "  TEXT," + DataBaseHelper.historyMsgCloums.fileSize + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.fileProgress + "  TEXT," + DataBaseHelper.historyMsgCloums.severPath + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.localPath + "  TEXT," + DataBaseHelper.historyMsgCloums.fileStatus + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.fileMD5 + "  TEXT," + DataBaseHelper.historyMsgCloums.fileId + "  TEXT,"
            + DataBaseHelper.historyMsgCloums.extension + " TEXT," + DataBaseHelper.historyMsgCloums.type + " INTEGER,"
            + DataBaseHelper.historyMsgCloums.cdate + " TEXT" + ")";
    public static final String DROP_TB_GROUPHISTORYMSG = "DROP TABLE IF EXISTS " + TB_GROUPHISTORYMSG;

    public static final String TB_RESOURCE = "resourceInfo";
    /**
     * Built from ResouceInfoCloums. Every column but _id is TEXT, so download progress and file
     * size are stored as strings.
     */
    public static final String CREATE_TB_RESOURCE_INFO = "CREATE TABLE IF NOT EXISTS " + TB_RESOURCE + "("
            + DataBaseHelper.ResouceInfoCloums.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + DataBaseHelper.ResouceInfoCloums.RESOURCE_ID + " TEXT," + DataBaseHelper.ResouceInfoCloums.DOWNLOAD_URL + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.LOCAL_PATH + " TEXT," + DataBaseHelper.ResouceInfoCloums.FILE_NAME + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.STATUS + " TEXT," + DataBaseHelper.ResouceInfoCloums.DOWNLOAD_PROGRESS + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.FILE_SIZE + " TEXT," + DataBaseHelper.ResouceInfoCloums.CURRENT_DOWNLOAD + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.DOWNLOAD_TIME + " TEXT," + DataBaseHelper.ResouceInfoCloums.EXTEND + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.PACKGE_NAME + " TEXT," + DataBaseHelper.ResouceInfoCloums.IMAGE_URL + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.CATEGORY_ID + " TEXT," + DataBaseHelper.ResouceInfoCloums.VERSION_NUM + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.VERSION_CODE + " TEXT," + DataBaseHelper.ResouceInfoCloums.USER_ID + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.RES_USER_ID + " TEXT," + DataBaseHelper.ResouceInfoCloums.DOWNLOAD_ID + " TEXT,"
            + DataBaseHelper.ResouceInfoCloums.RES_USER_NAME + " TEXT" + ")";
    public static final String DROP_TB_RESOURCE = "DROP TABLE IF EXISTS " + TB_RESOURCE;

    public static final String TB_GROUPS = "groups";
    /**
     * SQLite ignores keyword case, so Create works like CREATE. The table has both the integer _id
     * key and a separate TEXT id column from groupsCloums.id, and its cdate name comes from
     * followingsCloums.
     */
    public static final String CREATE_TB_GROUPS = "Create TABLE IF NOT EXISTS " + TB_GROUPS + " (" + "_id"
            + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.groupsCloums.id + "  TEXT,"
            + DataBaseHelper.groupsCloums.name + "  TEXT," + DataBaseHelper.groupsCloums.logo + "  TEXT," + DataBaseHelper.groupsCloums.count
            + "  TEXT," + DataBaseHelper.groupsCloums.intro + "  TEXT," + DataBaseHelper.groupsCloums.type + "  TEXT,"
            + DataBaseHelper.groupsCloums.statue + "  TEXT," + DataBaseHelper.groupsCloums.createName + "  TEXT," + DataBaseHelper.groupsCloums.style
            + "  TEXT," + DataBaseHelper.groupsCloums.location + "  TEXT," + DataBaseHelper.groupsCloums.schoolName + "  TEXT,"
            + DataBaseHelper.groupsCloums.tag + "  TEXT," + DataBaseHelper.followingsCloums.cdate + "  TEXT" + ")";
    public static final String DROP_TB_GROUPS = "DROP TABLE IF EXISTS " + TB_GROUPS;

    public static final String TB_GROUPMEMBER = "groupMember";
    /**
     * Lowercase text gives a column the same affinity as TEXT.
     */
    public static final String CREATE_TB_GROUPMEMBER = "CREATE TABLE IF NOT EXISTS " + TB_GROUPMEMBER + " (" + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.groupMemberCloums.account + " text ,"
            + DataBaseHelper.groupMemberCloums.userName + "  TEXT," + DataBaseHelper.groupMemberCloums.nickName + "  TEXT,"
            + DataBaseHelper.groupMemberCloums.groupName + "  TEXT," + DataBaseHelper.groupMemberCloums.groupId + " text,"
            + DataBaseHelper.groupMemberCloums.avatarSmall + " text," + DataBaseHelper.groupMemberCloums.avatarMiddle + " text,"
            + DataBaseHelper.groupMemberCloums.avatarBig + " text," + DataBaseHelper.groupMemberCloums.info + " text,"
            + DataBaseHelper.groupMemberCloums.type + " text," + DataBaseHelper.groupMemberCloums.statue + " text,"
            + DataBaseHelper.groupMemberCloums.cdate + " text" + ")";
    public static final String DROP_TB_GROUPMEMBER = "DROP TABLE IF EXISTS " + TB_GROUPMEMBER;

    public static final String TB_NOTIFICATION = "notification";
    /**
     * NotificationCloums.id holds _id, so this key has the same name as the other tables' keys.
     * key1 to key3 are TEXT columns with no constraints.
     */
    public static final String CREATE_TB_NOTIFICATION = "CREATE TABLE IF NOT EXISTS " + TB_NOTIFICATION + " (" + NotificationCloums.id
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + DataBaseHelper.NotificationCloums.title + "  TEXT,"
            + DataBaseHelper.NotificationCloums.content + "  TEXT," + DataBaseHelper.NotificationCloums.key1 + "  TEXT,"
            + DataBaseHelper.NotificationCloums.key2 + "  TEXT," + DataBaseHelper.NotificationCloums.key3 + "  TEXT,"
            + NotificationCloums.cdate + " TEXT" + ")";
    public static final String DROP_TB_NOTIFICATION = "DROP TABLE IF EXISTS " + TB_NOTIFICATION;

    // 将TB_HISTORYMSG中的群聊消息复制到TB_GROUPHISTORYMSG表里
    public static final String SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG = "INSERT INTO " + TB_GROUPHISTORYMSG + "("
            + historyMsgCloums.msgId + "," + historyMsgCloums.fromId + "," + historyMsgCloums.msgOwner + "," + historyMsgCloums.msgBody + ","
            + historyMsgCloums.msgType + "," + historyMsgCloums.extType + "," + historyMsgCloums.type + "," + historyMsgCloums.cdate
            + ") SELECT " + historyMsgCloums.msgId + "," + historyMsgCloums.fromId + "," + historyMsgCloums.msgOwner + ","
            + historyMsgCloums.msgBody + "," + historyMsgCloums.msgType + "," + historyMsgCloums.extType + "," + historyMsgCloums.type + ","
            + historyMsgCloums.cdate + " FROM " + TB_HISTORYMSG + " WHERE " + historyMsgCloums.fromId + " LIKE '%@conference.%';";

    // 原来TB_HISTORYMSG表中的群聊消息删除
    public static final String DELETE_TB_HISTORYMSG = "DELETE FROM " + TB_HISTORYMSG + " WHERE " + historyMsgCloums.fromId
            + " LIKE '%@conference.%';";

    // TB_HISTORYMSG表改名为TB_SINGLEHISTORYMSG
    public static final String ALERT_TB_HISTORYMSG = "ALTER TABLE " + TB_HISTORYMSG + " RENAME TO " + TB_SINGLEHISTORYMSG + ";";

    /**
     * 构造函数
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not passed on. super receives null, which makes SQLiteOpenHelper
        // use its default cursor factory. Nothing is opened here: onCreate or onUpgrade runs on
        // the first getWritableDatabase or getReadableDatabase call.
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * Creates the same eleven tables as the rebuild branch of onUpgrade, so a fresh install and a
     * rebuilt database end with one schema. historyMsg is not among them; a new database starts
     * with the split singleHistoryMsg and groupHistoryMsg tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");
        // Each statement uses IF NOT EXISTS and no table declares a foreign key, so the SQL does
        // not require this order.
        db.execSQL(CREATE_TB_VACRD);//创建"vacrd"表
        db.execSQL(CREATE_TB_FRIENDS);
        db.execSQL(CREATE_TB_TROOPINFO);
        db.execSQL(CREATE_TB_GROUPS);
        db.execSQL(CREATE_TB_RECENT);
        db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
        db.execSQL(CREATE_TB_GROUPHISTORYMSG);
        db.execSQL(CREATE_TB_RESOURCE_INFO);
        db.execSQL(CREATE_TB_FOLLOWINGS);
        db.execSQL(CREATE_TB_GROUPMEMBER);
        db.execSQL(CREATE_TB_NOTIFICATION);

    }

    /**
     * The branches are tested in order and at most one runs. Traces: 2 to 8 takes the first
     * branch, 1 to 3 the second, 2 to 3 the third. 3 to 5 matches none and leaves the schema
     * unchanged, while the framework still records 5. The framework calls this method only when
     * oldVersion is lower, so each oldVersion < newVersion test holds whenever it is reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade: oldVersion,newVersion:" + oldVersion + "," + newVersion);
        // 前两种升级不做备份，采取删表再新建的策略
        if (newVersion == DB_NEW_VERSION) {
            // 删除老表
            db.execSQL(DROP_TB_VACRD);
            // Drops every table onCreate makes except followings, plus historyMsg, so rows in all
            // of them are lost.
            db.execSQL(DROP_TB_FRIENDS);
            db.execSQL(DROP_TB_TROOPINFO);
            db.execSQL(DROP_TB_GROUPS);
            db.execSQL(DROP_TB_RECENT);
            db.execSQL(DROP_TB_HISTORYMSG);
            db.execSQL(DROP_TB_RESOURCE);

            db.execSQL(DROP_TB_SINGLEHISTORYMSG);
            db.execSQL(DROP_TB_GROUPHISTORYMSG);

            db.execSQL(DROP_TB_GROUPMEMBER);
            db.execSQL(DROP_TB_NOTIFICATION);


            // 重建所有新表
            db.execSQL(CREATE_TB_VACRD);
            // These creates mirror onCreate, so after this branch the schema matches a fresh
            // install apart from the followings table kept above.
            db.execSQL(CREATE_TB_FRIENDS);
            db.execSQL(CREATE_TB_TROOPINFO);
            db.execSQL(CREATE_TB_GROUPS);
            db.execSQL(CREATE_TB_RECENT);
            db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
            db.execSQL(CREATE_TB_GROUPHISTORYMSG);
            db.execSQL(CREATE_TB_RESOURCE_INFO);

            db.execSQL(CREATE_TB_FOLLOWINGS);
            db.execSQL(CREATE_TB_GROUPMEMBER);
            db.execSQL(CREATE_TB_NOTIFICATION);
        } else if (oldVersion == 1 && oldVersion < newVersion) { // 从版本1升级，不备份数据
            // 删除老表
            db.execSQL(DROP_TB_VACRD);
            // From version 1, six tables are dropped and seven created. resourceInfo, followings,
            // groupMember and notification are neither dropped nor created on this path.
            db.execSQL(DROP_TB_FRIENDS);
            db.execSQL(DROP_TB_TROOPINFO);
            db.execSQL(DROP_TB_GROUPS);
            db.execSQL(DROP_TB_RECENT);
            db.execSQL(DROP_TB_HISTORYMSG);
            // 重建新表
            db.execSQL(CREATE_TB_VACRD);
            // historyMsg is replaced by the two split message tables, both empty; its rows are not
            // carried over.
            db.execSQL(CREATE_TB_FRIENDS);
            db.execSQL(CREATE_TB_TROOPINFO);
            db.execSQL(CREATE_TB_GROUPS);
            db.execSQL(CREATE_TB_RECENT);
            db.execSQL(CREATE_TB_SINGLEHISTORYMSG);
            db.execSQL(CREATE_TB_GROUPHISTORYMSG);
        } else if (oldVersion == 2 && oldVersion < newVersion) {
            // Creates the target first, because the INSERT below needs groupHistoryMsg to exist.
            // IF NOT EXISTS keeps an existing table and its rows.
            db.execSQL(CREATE_TB_GROUPHISTORYMSG);
            // Copies only the eight named columns of rows whose fromId contains "@conference.".
            // The file columns of copied rows stay NULL. The copy runs before the delete so those
            // rows are not lost.
            db.execSQL(SELECT_TB_HISTORYMSG_INTO_TB_GROUPHISTORYMSG);
            // Uses the same LIKE test as the copy, so each matching row that was copied is now
            // removed from historyMsg.
            db.execSQL(DELETE_TB_HISTORYMSG);
            // Runs last, so singleHistoryMsg ends up holding only the non-matching rows. The
            // renamed table keeps historyMsg's existing columns, because
            // CREATE_TB_SINGLEHISTORYMSG is not run on this path.
            db.execSQL(ALERT_TB_HISTORYMSG);
        }

    }

    /*******************************************************************************************************************
     * 数据库表字段
     *******************************************************************************************************************/
    public static class followingsCloums {
        /**
         * These are plain static fields, not final. The CREATE strings copy their values when
         * DataBaseHelper is first initialised, so reassigning one later changes any name read from
         * it afterwards but not the schema SQL.
         */
        public static String uid = "uid";
        public static String account = "account";
        public static String userName = "userName";
        public static String nickName = "nickName";
        public static String troopName = "troopName";
        public static String image = "image";
        public static String email = "email";
        public static String phone = "phone";
        public static String type = "type";
        public static String cdate = "cdate";
    }

    public static class historyMsgCloums {

        /**
         * Key column name in both message tables.
         */
        public static String _id = "_id";
        public static String msgId = "msgId";//表示消息id
        public static String fromId = "fromId";//表示消息作者
        public static String msgOwner = "msgOwner";//表示本地消息的作者
        public static String msgBody = "msgBody";//消息内容
        public static String msgType = "msgType";//消息类型
        public static String extType = "extType";//表示消息扩展类型
        public static String type = "type";//表示消息状态
        public static String cdate = "cdate";//创建时间

        public static String fileName = "fileName";//表示消息文件名
        public static String fileSize = "fileSize";//表示消息文件长度
        /**
         * The field is severPath, but the column it names, and the name stored in both message
         * tables, is serverPath.
         */
        public static String severPath = "serverPath";//表示消息文件在服务器上的路径
        public static String localPath = "localPath";//表示消息文件在本地上的路径
        public static String fileProgress = "fileProgress";//表示消息文件进度
        public static String fileStatus = "fileStatus";//表示消息文件状态
        public static String fileMD5 = "fileMD5";//表示消息文件MD5
        public static String fileId = "fileId";//表示消息文件ID
        public static String extension = "extension";//存储额外数据
    }

    public static class troopInfoCloums {
        /**
         * troopInfo has no unique constraint on name, so inserting the same name twice makes two
         * rows.
         */
        public static String name = "name";
        public static String memberNum = "memberNum";
        public static String onlineMember = "onlineMember";
        public static String cdate = "cdate";
    }

    public static class friendsCloums {
        /**
         * Names eight of the friends table's eleven non-key columns.
         */
        public static String uid = "uid";
        public static String account = "account";
        public static String userName = "userName";
        public static String nickName = "nickName";
        public static String troopName = "troopName";
        public static String image = "image";
        public static String email = "email";
        public static String phone = "phone";
    }

    public static class groupMemberCloums {
        public static String name = "name";
        public static String account = "account";
        public static String userName = "userName";
        public static String nickName = "nickName";
        public static String avatarSmall = "avatarSmall";
        public static String avatarMiddle = "avatarMiddle";
        public static String avatarBig = "avatarBig";
        public static String phone = "phone";
        public static String info = "info";
        public static String type = "type";
        public static String statue = "statue";
        /**
         * No groupMember column is unique, so the same account can appear in several rows, such as
         * once per groupId.
         */
        public static String groupId = "groupId";
        public static String groupName = "groupName";
        public static String cdate = "cdate";
    }

    public static class groupsCloums {
        public static String id = "id";
        public static String name = "name";
        public static String logo = "logo";
        /**
         * count is a TEXT column in groups, so group sizes are stored as strings.
         */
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

    public static class recentCloums {
        /**
         * fromId carries no unique constraint, so the table does not stop two rows for one sender.
         */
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

    public static class NotificationCloums {
        /**
         * Maps to _id, whereas groupsCloums.id maps to a column named id.
         */
        public static String id = "_id";
        public static String title = "title";
        public static String content = "content";
        public static String key1 = "key1";
        public static String key2 = "key2";
        public static String key3 = "key3";
        public static String cdate = "cdate";
    }

    public static class ResouceInfoCloums {
        /**
         * Unlike the other column classes, these are final constants and cannot be reassigned at
         * run time.
         */
        public static final String ID = "_id";
        public static final String RESOURCE_ID = "resouceId";//插件资源标识
        public static final String DOWNLOAD_URL = "downloadUrl";//插件下载地址
        public static final String LOCAL_PATH = "localPath"; // 插件下载到本地的路径
        public static final String FILE_NAME = "fileName"; // 插件文件名字
        public static final String STATUS = "status"; // 插件下载状态
        public static final String DOWNLOAD_PROGRESS = "downloadProgress"; //  插件下载进度
        public static final String FILE_SIZE = "fileSize"; // 插件文件大小
        public static final String CURRENT_DOWNLOAD = "currentDownload";
        public static final String DOWNLOAD_TIME = "downloadTime"; // 插件下载时间
        public static final String EXTEND = "extend"; // 预留字段
        public static final String PACKGE_NAME = "packageName"; // 插件包名
        public static final String CATEGORY_ID = "categoryId";
        public static final String IMAGE_URL = "imageUrl";
        public static final String VERSION_NUM = "versionNum";
        public static final String VERSION_CODE = "versionCode";
        public static final String USER_ID = "userId";
        public static final String RES_USER_ID = "resUserId";
        public static final String DOWNLOAD_ID = "downloadId"; // 插件下载id
        public static final String RES_USER_NAME = "resUserName"; // 插件发布者
    }

}

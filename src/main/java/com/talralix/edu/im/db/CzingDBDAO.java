/*
 * Static data-access helpers for a local SQLite store. Each method builds SQL or ContentValues for
 * one table (troops, friends, groups, chat history, recent conversations, resources, followings or
 * notifications). It then hands the work to the SQLiteTemplate built from DBManager.getInstance(),
 * so every call reaches the database named by the account key read at that moment. Troop names in
 * troopInfo are linked to the troopName column of friends: operateTroop renames or removes a troop
 * in both tables, and queryfriends groups friends under troops and prunes empty ones. History
 * methods pick their table from the peer id, and the paged queries inline values escaped by
 * escapeSql.
 */
package com.talralix.edu.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talralix.edu.czinglbmobile.download.DownloadBean;
import com.talralix.edu.im.db.DataBaseHelper.NotificationCloums;
import com.talralix.edu.im.db.DataBaseHelper.followingsCloums;
import com.talralix.edu.im.db.DataBaseHelper.friendsCloums;
import com.talralix.edu.im.db.DataBaseHelper.groupMemberCloums;
import com.talralix.edu.im.db.DataBaseHelper.groupsCloums;
import com.talralix.edu.im.db.DataBaseHelper.historyMsgCloums;
import com.talralix.edu.im.db.DataBaseHelper.recentCloums;
import com.talralix.edu.im.db.DataBaseHelper.troopInfoCloums;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.CzingMessageBeanRowMapper;
import com.talralix.edu.im.model.GroupMemberBean;
import com.talralix.edu.im.model.GroupMemberBeanRowMapper;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.GroupsBeanRowMapper;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.MemberBeanRowMapper;
import com.talralix.edu.im.model.NotificationBean;
import com.talralix.edu.im.model.NotificationBeanRowMapper;
import com.talralix.edu.im.model.RecentRowMapper;
import com.talralix.edu.im.model.ResourceInfoRowMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CzingDBDAO {
	/**
	 * Returns whatever SQLiteTemplate.insert reports for the new row; the values must use the
	 * table's column names.
	 */
	public static long insert(String tableName, ContentValues values){
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.insert(tableName, values);
	}

	/**
	 * Runs the same plain insert as insert; no existing row is looked up first.
	 */
	public static long saveOrUpdate(String tableName, ContentValues values) {
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.insert(tableName, values);
	}

	public static List<GroupsBean> queryGroups() {
		String sql = "select * from groups";
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForList(new GroupsBeanRowMapper(), sql, null);
	}
	
	/**
	 * The list holds troopInfo names in the order the query returns them, with the default troop
	 * name added at index 0 only when no stored row has it. The add relies on queryForList
	 * returning a modifiable list.
	 */
	public static List<String> queryTroop() {
		String sql = "select * from troopInfo";
		List<String> troopList = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForList(new SQLiteTemplate.RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int rowNum) {
						int nameindex = cursor.getColumnIndex(troopInfoCloums.name);
						return cursor.getString(nameindex);
					}

				}, sql, null);
		// add the default group in front when it is not stored yet
		boolean defaultMissing = true;
		// Linear scan for the default name. For example, stored [A, B] gives [default, A, B],
		// while stored [A, default] is returned unchanged.
		for (String s : troopList) {
			if("我的好友".equals(s)) {
				defaultMissing = false;
				break;
			}
		}
		if(defaultMissing) {
			troopList.add(0, "我的好友");
		}
		return troopList;
	}
	/**
	 * 
	 * @param oldName
	 * @param newName
	 * @param operate
	 *            -1:delete; 0:insert; 1:update
	 */
	public static void operateTroop(String oldName, String newName, int operate) {
		ContentValues values = new ContentValues();
		// Insert is skipped when a troopInfo row already has newName, so duplicates are never
		// created; oldName is not read in this branch. Values of operate other than -1, 0 and 1
		// change nothing.
		if (operate == 0) {
			String sql = "select " + troopInfoCloums.name + " from "
					+ "troopInfo" + " where "
					+ troopInfoCloums.name + "=?";
			String[] selectionArgs = { newName };
			int count = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
					.getCount(sql, selectionArgs);
			if (count < 1) {
				values.put(troopInfoCloums.name, newName);
				SQLiteTemplate.getInstance(DBManager.getInstance(), false)
						.insert("troopInfo", values);
			}
		} else if (operate == 1) {
			// The troop row is renamed first, and then every friend whose troopName was oldName is
			// moved to newName. Without the second update those friends would point at a troop
			// that no longer exists.
			values.put(troopInfoCloums.name, newName);
			String whereClause = troopInfoCloums.name + "=?";
			String[] whereArgs = { oldName };
			SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
					"troopInfo", values, whereClause, whereArgs);

			ContentValues fvalues = new ContentValues();
			fvalues.put(friendsCloums.troopName, newName);
			String fwhereClause = friendsCloums.troopName + "=?";
			String[] fwhereArgs = { oldName };
			SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
					"friends", fvalues, fwhereClause,
					fwhereArgs);

		} else if (operate == -1) {
			// After the troop row is deleted, its friends are reassigned to the default troop name
			// so they still land in a known group.
			String whereClause = troopInfoCloums.name + "=?";
			String[] whereArgs = { oldName };
			SQLiteTemplate.getInstance(DBManager.getInstance(), false)
					.deleteByCondition("troopInfo", whereClause,
							whereArgs);

			ContentValues fvalues = new ContentValues();
			fvalues.put(friendsCloums.troopName, "我的好友");
			String fwhereClause = friendsCloums.troopName + "=?";
			String[] fwhereArgs = { oldName };
			SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
					"friends", fvalues, fwhereClause,
					fwhereArgs);
		}

	}

	/**
	 * Returns troop name to member list in a TreeMap, so keys come out in String natural order,
	 * not insertion order. The default troop is pre-seeded as the fallback bucket. For example,
	 * troops [A, B] with friends x in A, y with a null troop and z in unknown troop C give A:[x]
	 * and default:[y, z]. B is empty, so it is removed from the map and deleted from troopInfo.
	 */
	public static Map<String, List<MemberBean>> queryfriends() {
		Map<String, List<MemberBean>> groupList = new TreeMap<String, List<MemberBean>>();
		List<MemberBean> l = new ArrayList<MemberBean>();
		groupList.put("我的好友", l);
		String sql = "select * from troopInfo";
		List<String> listGroups = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForList(new SQLiteTemplate.RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int rowNum) {
						int col = cursor.getColumnIndex(troopInfoCloums.name);
						return cursor.getString(col);
					}
				}, sql, null);
		Iterator<String> nameIterator = listGroups.iterator();
		while (nameIterator.hasNext()) {
			String groupName = nameIterator.next();
			List<MemberBean> troopMembers = new ArrayList<MemberBean>();
			// A stored troop with the default name just replaces the pre-seeded list with another
			// empty one, so no members are lost.
			groupList.put(groupName, troopMembers);
		}
		String memberSql = "select * from friends";
		List<MemberBean> memberList = SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForList(new MemberBeanRowMapper(), memberSql, null);
		Iterator<MemberBean> memberIterator = memberList.iterator();
		while (memberIterator.hasNext()) {
			MemberBean memberBean = memberIterator.next();
			// Friends whose troop is null or not in troopInfo fall into the default troop, so
			// every friend appears exactly once.
			if (memberBean.getTroopName() != null && groupList.containsKey(memberBean.getTroopName())) {
				groupList.get(memberBean.getTroopName()).add(memberBean);
			} else {
				groupList.get("我的好友").add(memberBean);
			}
			Log.v("queryfriends, memberBean:", memberBean.getAccount());
		}
		// empty groups are dropped from the result and from the troop table
		Iterator<String> delkeyIterator = groupList.keySet().iterator();
		// Removal goes through the iterator because changing the TreeMap directly while iterating
		// its key set would throw ConcurrentModificationException.
		while (delkeyIterator.hasNext()) {
			String key = delkeyIterator.next();
			Log.v("queryfriends, key:", key);
			// This read has a side effect: any empty troop is deleted from troopInfo. The default
			// troop is also dropped from the map when it has no members.
			if (groupList.get(key).size() == 0) {
				delkeyIterator.remove();
				String whereClause = troopInfoCloums.name + "=?";
				String[] whereArgs = { key };
				SQLiteTemplate.getInstance(DBManager.getInstance(), false)
						.deleteByCondition("troopInfo",
								whereClause, whereArgs);
				Log.v("queryfriends, key:", key + "----delete----");
			}
		}
		return groupList;
	}
	/**
	 * 
	 * @param xid
	 * @return
	 */
	public static MemberBean queryMemberById(String xid) {
		String selection = "select * from friends"
				+ " where "+ friendsCloums.account + "=?";
		String[] selectionArgs = { xid };
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForObject(new MemberBeanRowMapper(), selection,
						selectionArgs);
	}
	
	/**
	 * Looks up one group row whose id column equals gid, using a bound argument.
	 */
	public static GroupsBean queryGroupBeanById(String gid) {
		String selection = "select * from groups"
				+ " where "+ groupsCloums.id + "=?";
		String[] selectionArgs = { gid };
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForObject(new GroupsBeanRowMapper(), selection,
						selectionArgs);
	}
	/**
	 * 
	 * @param friendId
	 * @return
	 */
	public static int queryHistoryMsgCount(String friendId,String enterDate) {
		String tablename =  "singleHistoryMsg";
		// Ids containing "@conference." read groupHistoryMsg and all others read singleHistoryMsg;
		// the other history methods repeat this rule. The id must be non-null because indexOf is
		// called on it.
		if(friendId.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		// Counts messages from friendId older than enterDate; enterDate is compared against cdate, so it
		// must be a value in cdate's format.
		String sql = "SELECT * FROM " + tablename + " WHERE " + historyMsgCloums.fromId
				+ " = ? AND " + historyMsgCloums.cdate +" < ?" ;
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql,
				new String[] { friendId ,enterDate});
	}
	
	/**
	 * Returns the friend's messages ordered by cdate descending, so the newest come first. The
	 * limit string goes to the template query together with that order, for example "20" for the
	 * 20 newest rows.
	 */
	public static List<CzingMessageBean> queryHistoryMsg(String friendId,String limit) {
		String tablename =  "singleHistoryMsg";
		if(friendId.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		String selection = historyMsgCloums.fromId +"=?";
		String[] args = { friendId };
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new CzingMessageBeanRowMapper(), tablename, null,
				selection, args, null, null, historyMsgCloums.cdate + " desc "
				, limit);
	}

	public static List<CzingMessageBean> loadMessageHistoryByPageASC(String friendId, int pageSize,
			int curPage,final String enterDate) {
		String tablename =  "singleHistoryMsg";
		if(friendId.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		// Values are inlined rather than bound, so both go through escapeSql to keep a quote
		// inside an id or date from ending the literal.
		final String sql = "SELECT * FROM " + tablename + " WHERE " + historyMsgCloums.fromId
				+ "= '" + escapeSql(friendId) + "'" +
						" AND " + historyMsgCloums.cdate + " < '" + escapeSql(enterDate) + "'" +
								" ORDER BY _id ASC ";
		// Skips pageSize * curPage rows, so curPage counts from 0. With pageSize 20 and curPage 2,
		// rows 40 to 59 are returned in ascending _id order.
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new CzingMessageBeanRowMapper(), sql, pageSize * curPage,
				pageSize);
	}
	/**
	 * @param friendId
	 * @param pageSize
	 * @param offset
	 * @param enterDate
	 * @return
	 */
	public static List<CzingMessageBean> loadMessageHistoryByPageDESC(String friendId, int pageSize,
			int offset,final String enterDate) {
		// The empty list is returned when there is nothing left to read.
		List<CzingMessageBean> lstResult = new ArrayList<CzingMessageBean>();
		String tablename =  "singleHistoryMsg";
		if(friendId.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		String sql = "";
		// With a positive offset, a full page of pageSize rows is read starting at that offset, in
		// ascending _id order.
		if(offset > 0){
			sql = "SELECT * FROM " + tablename + " WHERE " + historyMsgCloums.fromId
					+ "= '" + escapeSql(friendId) + "'" +
							" AND " + historyMsgCloums.cdate + " < '" + escapeSql(enterDate) + "'" +
									" ORDER BY _id ASC";
		}else{
			// An offset of zero or below means the caller has stepped back past the first row, and
			// only pageSize + offset rows remain. With pageSize 20 and offset -5, 15 rows are read
			// from 0. Offset 0 also lands here and reads a full page from row 0.
			if(pageSize+offset>0){
				sql = "SELECT * FROM " + tablename + " WHERE " + historyMsgCloums.fromId
					+ "= '" + escapeSql(friendId) + "'" +
							" AND " + historyMsgCloums.cdate + " < '" + escapeSql(enterDate) + "'" +
									" ORDER BY _id ASC ";
				// the last page holds only the pageSize + offset oldest rows
				pageSize = pageSize + offset;
				offset = 0;
			}else{
				// Example: pageSize 20 and offset -20 leave nothing to read, so no query is run.
				return lstResult;
			}
		}
		lstResult = SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new CzingMessageBeanRowMapper(), sql, offset,
				pageSize);
		return lstResult;
	}
	
	/**
	 * 查询最近聊天的联系人构建会话列表
	 * @return
	 */
	public static List<CzingMessageBean> queryRecent() {
		// Returns every recent-conversation row, ordered by lastMsgTime descending so the latest
		// conversation is first.
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new RecentRowMapper(), "recent",
				null, null, null, null, null, recentCloums.lastMsgTime + " desc "
				, null);
	}
	/**
	 * 重置最近聊天中更新后的未读消息(更新为0)
	 */
	public static void updateRecentNewTipById(String id){
		String sql = "select * from recent where fromId=?";
		String[] selectionArgs = { id };
		// Reads the recent rows for this fromId and writes only when a row has a non-zero count,
		// so conversations that are already at 0 cause no write. The update matches on fromId, so
		// it resets every recent row for that id.
		List<CzingMessageBean>cmbList = SQLiteTemplate.getInstance(DBManager.getInstance(), false).
				queryForList(new RecentRowMapper(), sql, selectionArgs);
		Iterator<CzingMessageBean> cmbit = cmbList.iterator();
		while (cmbit.hasNext()) {
			CzingMessageBean czingMessageBean = cmbit.next();
			if(czingMessageBean.getMessageNum()!=0){
				ContentValues values = new ContentValues();
				values.put(recentCloums.countNum,0);
				SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
						"recent", values, recentCloums.fromId+"=?", selectionArgs);
			}
		}
	}
	/**
	 * 清空当前用户的聊天记录
	 */
	public static long deleteHistoryById(String id) {
		String tablename =  "singleHistoryMsg";
		if(id.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		String whereClause = historyMsgCloums.fromId + "=?";
		String[] whereArgs = { id };
		// The returned count comes from the history delete only. The id's entry in recent is
		// removed as well, but that result is not returned.
		long rows = SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(
				tablename, whereClause, whereArgs);
		SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("recent",
				recentCloums.fromId + "=?", whereArgs);
		return rows;
	}
	/**
	 * 删除某一个好友的会话
	 */
	public static void deleteRecentById(String id) {
		// Uses the literal column name, as the SQL in updateRecentNewTipById does.
		String whereClause =  "fromId=?";
		String[] whereArgs = { id };
		SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition("recent",
				whereClause, whereArgs);
	}

	/**
	 * 清空表数据
	 */
	public static void deleteAll(String tableName) {
		SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(tableName, null, null);
	}
	/**
	 * delete table data by special condition
	 */
	public static void delete(String tableName, String whereClause,
			String[] whereArgs) {
		// Delegates unchanged; the caller's where clause and arguments go straight to the
		// template.
		SQLiteTemplate.getInstance(DBManager.getInstance(), false).deleteByCondition(tableName, whereClause,
				whereArgs);
	}
	/**
	 * update table data by special condition
	 */
	public static void update(String tableName, ContentValues values,String whereClause,
			String[] whereArgs) {
		SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(tableName, values, whereClause, whereArgs);
	}
	/**
	 * 判断消息ID是否存在 存在返回true
	 * @param msgId
	 * @return
	 */
	public static boolean isMessageExist(String fromId,String msgId){
		// Only the msgId column is compared; fromId just picks the table. A matching msgId from
		// any sender in the same table therefore counts as existing.
		String tablename =  "singleHistoryMsg";
		if(fromId.indexOf("@conference.") >-1){
			tablename = "groupHistoryMsg";
		}
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).isExistsByField(tablename, historyMsgCloums.msgId, msgId);
	}
	/**
	 * 
	 * @param fromID
	 */
	public static CzingMessageBean queryRecentById(String fromID) {
		// Returns one recent row for fromID, using a bound argument.
		String selection = "select * from recent"
				+ " where "+ recentCloums.fromId + "=?";
		String[] selectionArgs = { fromID };
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForObject(new RecentRowMapper(), selection,
						selectionArgs);
	}
	
	public static void saveResourceInfo(DownloadBean downloadBean)
	{
		// Column names are literal strings, including the spelling resouceId, which deleteResouce
		// and getResourceInfoByResid also use. downloadProgress always starts at 0, whatever the
		// bean holds.
		ContentValues initialValues = new ContentValues();
		initialValues.put("downloadUrl", downloadBean.getUrl());
		initialValues.put("resouceId", downloadBean.getResourceId());
		initialValues.put("status", downloadBean.getStatus());
		initialValues.put("fileName", downloadBean.getFilename());
		initialValues.put("downloadProgress", 0);
		initialValues.put("localPath",downloadBean.getLocalPath());
		initialValues.put("fileSize", downloadBean.getFileSize());
		initialValues.put("currentDownload", downloadBean.getCurrentDownloadSize());
		initialValues.put("downloadTime", downloadBean.getDownloadTime());
		initialValues.put("extend" , downloadBean.getExtend());
		initialValues.put("packageName", downloadBean.getPackageName());
		initialValues.put("imageUrl", downloadBean.getAppImageUrl());
		initialValues.put("categoryId", downloadBean.getCategoryId());
		initialValues.put("versionNum", downloadBean.getVersionNum());
		initialValues.put("versionCode", downloadBean.getVersionCode());
		initialValues.put("userId", downloadBean.getUserId());
		initialValues.put("resUserId", downloadBean.getReUserid());
		initialValues.put("resUserName", downloadBean.getReUserName());
		initialValues.put("downloadId", downloadBean.getDownloadId());
		// The insert result is dropped, so callers get no row id back.
		insert("resourceInfo",initialValues);
	}
	
	public static void deleteResouce(String resid,String userid)
	{
		// Rows must match both resource id and user id, so the same resource saved for another
		// user is kept.
		String strWhere = "resouceId=? and userId=?";
		delete("resourceInfo", strWhere, new String[]{resid,userid});
	}
	
	public static DownloadBean getResourceInfoByResid(String resid,String userId)
	{
		String sql = "select * from resourceInfo"
				+ " where resouceId=? and userId=?";
		// Logs the SQL text and both arguments at debug level before the lookup.
		Log.d("sql",sql + " resId:" + resid +" userId::" + userId);
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false)
				.queryForObject(new ResourceInfoRowMapper(), sql,new String[]{resid,userId});
	}
	
	/**
	 * 从数据库中获取任务信息
	 * @return
	 */
    public static List<DownloadBean> getDownloadingRes()
    {
    	// Returns resourceInfo rows whose status is '1'; getAllDownloadedRes selects status '2'.
    	String sql = "select * from resourceInfo where status='1'";
    	return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(new ResourceInfoRowMapper(), sql);
    }

	public static List<DownloadBean> getAllDownloadedRes(String type) {
		String sql = "";
		// A type of "0" selects categoryId '0', and any other value, including null, selects
		// categoryId '1'.
		if("0".equals(type))
		{
			sql = "select * from resourceInfo where categoryId='0' and status='2'";
		}else
		{
			sql = "select * from resourceInfo where categoryId='1' and status='2'";
		}
		Log.d("sql",sql);
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new ResourceInfoRowMapper(), sql);
	}
	public static List<MemberBean> getAllFriends() {
    	String sql = "select * from friends";
    	return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(new MemberBeanRowMapper(), sql);
	}
	/**
	 * Looks up one groupMember row for the account, whatever its group.
	 */
	public static GroupMemberBean getGroupMemeberByAccount(String account) {
		String sql = "select * from groupMember"
				+ " where "+ groupMemberCloums.account + "=?";
		String[] selectionArgs = { account };
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForObject(
				new GroupMemberBeanRowMapper(),
				sql, selectionArgs);
	}
	/**
	 * Returns true when no followings row has this account and type.
	 */
	public static boolean isFollowingAbsent(String account,String type) {
		
		String sql = "select * from followings"
				+ " where "+ followingsCloums.account + "=? and" + " " + followingsCloums.type + "=?";
		String[] selectionArgs = { account ,type};
		boolean isExist = SQLiteTemplate.getInstance(DBManager.getInstance(), false).isExistsBySQL(sql, selectionArgs);
		return !isExist;
	}
	
	/**
	 * Returns true when no groupMember row has both this account and this groupId.
	 */
	public static boolean isGroupMemberAbsent(String account,String groupId) {
		String sql = "select * from groupMember"
				+ " where "+ groupMemberCloums.account + "=? and"+ " " + groupMemberCloums.groupId + "=?";
		String[] selectionArgs = { account ,groupId};
		boolean isExist = SQLiteTemplate.getInstance(DBManager.getInstance(), false).isExistsBySQL(sql, selectionArgs);
		return !isExist;
	}
	
	public static List<GroupMemberBean> getAllGroupMembers() {
    	String sql = "select * from groupMember";
    	return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(new GroupMemberBeanRowMapper(), sql);
	}

	public static List<MemberBean> loadFollowersByPage(int pageSize,
			int curPage, String type) {
		String tablename =  "followings";
		
		// The query has no ORDER BY, so rows come in whatever order SQLite returns and pages are
		// not in a stated order.
		String sql = "SELECT * FROM " + tablename + " WHERE " + followingsCloums.type + "='"
				+ escapeSql(type) + "'";
		
		// Skips pageSize * curPage rows. For example, pageSize 10 and curPage 3 return rows 30 to
		// 39.
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new MemberBeanRowMapper(), sql, pageSize * curPage,
				pageSize);
	}

	public static int getCountByType(String type) {
		String sql = "select * from followings"
				+ " where "+ followingsCloums.type + "=?";
		String[] selectionArgs = { type };
		// Uses the same type filter as loadFollowersByPage, with the type bound instead of
		// inlined.
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).getCount(sql, selectionArgs);
	}
	public static List<NotificationBean> queryNotification() {
		// Returns all notification rows, newest cdate first.
		return SQLiteTemplate.getInstance(DBManager.getInstance(), false).queryForList(
				new NotificationBeanRowMapper(), "notification",
				null, null, null, null, null, NotificationCloums.cdate + " desc "
				, null);
	}

	/**
	 * Escapes single quotes for use inside a quoted SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Null passes through unchanged; each single quote is doubled, so it's becomes it''s
		// inside '...'.
		return value == null ? null : value.replace("'", "''");
	}

}

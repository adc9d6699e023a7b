/*
 * Maps one row of the group member table to a GroupMemberBean, copying the account, group name,
 * group id, nick name and user name columns as strings with no conversion.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

public class GroupMemberBeanRowMapper implements SQLiteTemplate.RowMapper<GroupMemberBean> {

	@Override
	public GroupMemberBean mapRow(Cursor cursor, int i) {
		// Indices are looked up by column name, so the query may select the columns in any order,
		// but each one must be present for getString to read it.
		int accountIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.account);
		int groupNameIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.groupName);
		int groupIdIndex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.groupId);
		int nickNameindex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.nickName);
		int userNameindex = cursor.getColumnIndex(DataBaseHelper.groupMemberCloums.userName);

		String account = cursor.getString(accountIndex);
		String groupName = cursor.getString(groupNameIndex);
		String groupId = cursor.getString(groupIdIndex);
		String nickName = cursor.getString(nickNameindex);
		String userName = cursor.getString(userNameindex);

		GroupMemberBean groupMemberBean = new GroupMemberBean();
		groupMemberBean.setAccount(account);
		groupMemberBean.setGroupName(groupName);
		groupMemberBean.setGroupId(groupId);
		groupMemberBean.setNickName(nickName);
		groupMemberBean.setUserName(userName);

		return groupMemberBean;
	}

}

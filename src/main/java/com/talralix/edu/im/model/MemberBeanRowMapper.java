/*
 * Converts one row of the friends table into a MemberBean. Columns are found by name through
 * DataBaseHelper.friendsCloums and copied as strings, with several bean properties named
 * differently from their columns.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

public class MemberBeanRowMapper implements SQLiteTemplate.RowMapper<MemberBean> {

	@Override
	public MemberBean mapRow(Cursor cursor, int i) {
		int accountIndex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.account);
		int emailindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.email);
		int imageindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.image);
		int nickNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.nickName);
		int phoneindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.phone);
		int troopNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.troopName);
		int uidindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.uid);
		int userNameindex = cursor.getColumnIndex(DataBaseHelper.friendsCloums.userName);

		String account = cursor.getString(accountIndex);
		String image = cursor.getString(imageindex);
		String email = cursor.getString(emailindex);
		String nickName = cursor.getString(nickNameindex);
		cursor.getString(phoneindex);
		String troopName = cursor.getString(troopNameindex);
		String uid = cursor.getString(uidindex);
		String userName = cursor.getString(userNameindex);

		MemberBean memberBean = new MemberBean();
		memberBean.setAccount(account);
		// The account value is stored twice, as account and as xid, so code reading either
		// property sees the same identifier.
		memberBean.setXid(account);
		// Column-to-property names differ here: image becomes the avatar, userName becomes the
		// real name and nickName becomes uName.
		memberBean.setAvatar(image);
		memberBean.setEmail(email);
		memberBean.setRealName(userName);
		memberBean.setUid(uid);
		memberBean.setuName(nickName);
		memberBean.setUid(uid);
		memberBean.setTroopName(troopName);

		return memberBean;
	}

}

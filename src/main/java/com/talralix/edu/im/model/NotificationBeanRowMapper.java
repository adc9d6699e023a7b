/*
 * Maps a notification table row to a NotificationBean. It copies the title, the content, three
 * generic key columns and the creation date as strings, without interpreting the keys.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

public class NotificationBeanRowMapper implements SQLiteTemplate.RowMapper<NotificationBean> {

	@Override
	public NotificationBean mapRow(Cursor cursor, int i) {
		// Each index is resolved by name on every call, so the query must select all six columns
		// but may list them in any order.
		int titleIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.title);
		int contentIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.content);
		int key1Index = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.key1);
		int key2Index = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.key2);
		int key3Index = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.key3);
		int cdateIndex = cursor.getColumnIndex(DataBaseHelper.NotificationCloums.cdate);
		String title = cursor.getString(titleIndex);
		String content = cursor.getString(contentIndex);
		String key1 = cursor.getString(key1Index);
		String key2 = cursor.getString(key2Index);
		String key3 = cursor.getString(key3Index);
		String cdate = cursor.getString(cdateIndex);
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setTitle(title);
		notificationBean.setContent(content);
		notificationBean.setKey1(key1);
		notificationBean.setKey2(key2);
		notificationBean.setKey3(key3);
		// cdate is passed through as stored text, so its format is whatever the writer of the
		// table used.
		notificationBean.setCdate(cdate);
		
		return notificationBean;
	}

}

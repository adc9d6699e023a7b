/*
 * Maps a row of the recent conversations table to a CzingMessageBean that summarises one
 * conversation: its peer, display name, avatar, last message body, last message time and count.
 * The bean type is shared with the history mapper, but only these summary fields and the type are
 * filled. Message id, sent flag and file data are left untouched.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;
import android.util.Log;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

import org.jivesoftware.smack.packet.Message;

public class RecentRowMapper implements SQLiteTemplate.RowMapper<CzingMessageBean> {

	@Override
	public CzingMessageBean mapRow(Cursor cursor, int i) {
		int fromIdIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.fromId);
		int nameIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.name);
		int ownerIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.msgOwner);
		int msgBodyIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.msgBody);
		int msgTypeIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.msgType);
		int extTypeIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.extType);
		int timeIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.lastMsgTime);
		int numIndex = cursor.getColumnIndex(DataBaseHelper.recentCloums.countNum);
		int imageindex = cursor.getColumnIndex(DataBaseHelper.recentCloums.image);
		String fromIdString = cursor.getString(fromIdIndex);
		String nameString = cursor.getString(nameIndex);
		String ownerString = cursor.getString(ownerIndex);
		String msgBodyString = cursor.getString(msgBodyIndex);
		String msgTypeString = cursor.getString(msgTypeIndex);
		int extTypeInt = cursor.getInt(extTypeIndex);
		String timeString = cursor.getString(timeIndex);
		// countNum is read as an int and becomes the bean's message number; lastMsgTime becomes
		// its receive time.
		int numInt = cursor.getInt(numIndex);
		String imageString = cursor.getString(imageindex);
		// Verbose log of the peer id, name and owner joined with no separator, so "a", "b" and "c"
		// log as "abc".
		Log.v("queryRecent", fromIdString + nameString + ownerString);
		CzingMessageBean cmb = new CzingMessageBean();
		cmb.setFrom(fromIdString);
		cmb.setFromNick(nameString);
		cmb.setResouce(ownerString);
		cmb.setMessage(msgBodyString);
		cmb.setExtType(extTypeInt);
		cmb.setReceiveTime(timeString);
		cmb.setAvatar(imageString);
		// The comparison is written constant-first, so a null msgType does not throw; anything
		// other than "chat", including null, is treated as groupchat.
		if (Message.Type.chat.name().equals(msgTypeString)) {
			cmb.setType(Message.Type.chat);
		} else {
			cmb.setType(Message.Type.groupchat);
		}
		cmb.setMessageNum(numInt);

		return cmb;
	}

}

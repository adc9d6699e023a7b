/*
 * Turns one row of the history message table into a CzingMessageBean for the SQLiteTemplate query
 * helpers. Columns are found by name on each call, so the query may select them in any order but
 * must include them. Text rows get only the message fields. Rows whose extType is nonzero also get
 * a FileBean, built from the file columns of the same row.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

import org.jivesoftware.smack.packet.Message;

public class CzingMessageBeanRowMapper implements SQLiteTemplate.RowMapper<CzingMessageBean> {

	@Override
	public CzingMessageBean mapRow(Cursor cursor, int i) {
		// All indices are resolved before any value is read, and the cursor must already be
		// positioned on the row being mapped.
		int _idIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums._id);
		int msgIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgId);
		int fromIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fromId);
		int msgOwnerIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgOwner);
		int msgBodyIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgBody);
		int msgTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgType);
		int extTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extType);
		int typeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.type);
		int cdateIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.cdate);
		int extensionIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extension);
		String _idString = cursor.getString(_idIndex);
		String msgIdString = cursor.getString(msgIdIndex);
		String fromIdString = cursor.getString(fromIdIndex);
		String msgOwnerString = cursor.getString(msgOwnerIndex);
		String msgBodyString = cursor.getString(msgBodyIndex);
		String msgTypeString = cursor.getString(msgTypeIndex);
		// extType is read as an int because it decides below whether the file columns are read: 0
		// means a plain message, and any other value attaches a FileBean.
		int extTypeInt = cursor.getInt(extTypeIndex);
		String typeString = cursor.getString(typeIndex);
		String cdateString = cursor.getString(cdateIndex);
		String extensionString = cursor.getString(extensionIndex);
		CzingMessageBean cmb = new CzingMessageBean();
		cmb.set_id(_idString);
		cmb.setMessageId(msgIdString);
		cmb.setFrom(fromIdString);
		// The msgOwner column goes into the resource field, and cdate becomes the receive time
		// string unchanged.
		cmb.setResouce(msgOwnerString);
		cmb.setMessage(msgBodyString);
		cmb.setReceiveTime(cdateString);
		cmb.setExtType(extTypeInt);
		// type "0" marks a message sent by the local user
		if (typeString.equals("0")) {
			cmb.setMySend(true);
		} else {
			// Any value other than "0" counts as received; the column must be non-null because
			// equals is called on it.
			cmb.setMySend(false);
		}
		// msgType is compared with the Smack enum names, so a stored "groupchat" maps to
		// Message.Type.groupchat, while any unmatched string such as "normal" falls through to
		// normal.
		if (msgTypeString.equals(Message.Type.chat.name())) {
			cmb.setType(Message.Type.chat);
		} else if (msgTypeString.equals(Message.Type.groupchat.name())) {
			cmb.setType(Message.Type.groupchat);
		} else if (msgTypeString.equals(Message.Type.error.name())) {
			cmb.setType(Message.Type.error);
		} else {
			cmb.setType(Message.Type.normal);
		}
		cmb.setExtension(extensionString);
		// File columns are read only for file messages, so text rows may leave them empty without
		// affecting the result.
		if (extTypeInt != 0) {
			int fileSizeIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileSize);
			int fileNameIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileName);
			int severPathIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.severPath);
			int localPathIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.localPath);
			int fileProgressIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileProgress);
			int fileStatusIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileStatus);
			int fileIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileId);
			int fileMD5Index = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileMD5);
			String fileSizeString = cursor.getString(fileSizeIndex);
			String fileNameString = cursor.getString(fileNameIndex);
			String severPathString = cursor.getString(severPathIndex);
			String localPathString = cursor.getString(localPathIndex);
			String fileProgressString = cursor.getString(fileProgressIndex);
			String fileStatusString = cursor.getString(fileStatusIndex);
			String fileIdString = cursor.getString(fileIdIndex);
			String fileMD5String = cursor.getString(fileMD5Index);
			FileBean fileBean = new FileBean();
			fileBean.setFileName(fileNameString);
			fileBean.setFileSize(fileSizeString);
			fileBean.setServerPath(severPathString);
			fileBean.setLocalPath(localPathString);
			// Progress and status are stored as text and parsed here, so "45" gives 45;
			// Integer.valueOf throws NumberFormatException if either is null or not a decimal
			// integer, so file rows need both filled.
			fileBean.setFileProgress(Integer.valueOf(fileProgressString));
			fileBean.setFileStatus(Integer.valueOf(fileStatusString));
			fileBean.setFileId(fileIdString);
			fileBean.setFileMD5(fileMD5String);
			cmb.setFileBean(fileBean);
		}

		return cmb;
	}

}

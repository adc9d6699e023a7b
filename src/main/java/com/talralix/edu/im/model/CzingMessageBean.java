/*
 * Serializable, cloneable holder for one message's data: the sender and receiver with their
 * nicknames, text, Smack message type, receive time, direction and read flags, avatar, and an
 * optional FileBean. It has only plain accessors plus copy(), which goes through Object.clone.
 */
package com.talralix.edu.im.model;

import java.io.Serializable;
import org.jivesoftware.smack.packet.Message;

/**
 * One chat message, or one recent conversation summed up (messageNum unread), with its file when extType is nonzero.
 */
public class CzingMessageBean implements Serializable, Cloneable {

	/**
	 * Fixed serial version; changing this value makes beans serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String _id;
	private String messageId;
	private String from;
	private String fromNick;
	private String to;
	private String toNick;
	private String resouce;
	private String message;
	private String subject;
	private String language;
	/**
	 * Kept as text, not as a date; its format is whatever the caller stores.
	 */
	private String receiveTime;
	/**
	 * Smack's Message.Type enum, for example chat or groupchat; null until set.
	 */
	private Message.Type type;
	private boolean mySend;
	private boolean unReaded;
	private String avatar;
	private int avatarId;
	private int extType;
	private String extension;
	/**
	 * A copy made with copy() shares this same FileBean with the original, so a change to its
	 * progress or status shows in both.
	 */
	private FileBean fileBean;
	/**
	 * Starts at zero; the bean never counts anything itself, so the caller sets it.
	 */
	private int messageNum;

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getResouce() {
		return resouce;
	}

	public void setResouce(String resouce) {
		this.resouce = resouce;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Message.Type getType() {
		return type;
	}

	public void setType(Message.Type type) {
		this.type = type;
	}

	public boolean isMySend() {
		return mySend;
	}

	public void setMySend(boolean mySend) {
		this.mySend = mySend;
	}

	public boolean isUnReaded() {
		return unReaded;
	}

	public void setUnReaded(boolean unReaded) {
		this.unReaded = unReaded;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}

	public int getExtType() {
		return extType;
	}

	public void setExtType(int extType) {
		this.extType = extType;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public FileBean getFileBean() {
		return fileBean;
	}

	public void setFileBean(FileBean fileBean) {
		this.fileBean = fileBean;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	/** A shallow copy: the same field values in a bean of its own. */
	public CzingMessageBean copy() {
		try {
			// Object.clone copies each field by reference, so the strings and the FileBean are
			// shared, not duplicated.
			return (CzingMessageBean) clone();
		} catch (CloneNotSupportedException e) {
			// Reached only if Cloneable were removed from the class declaration, since clone then
			// throws.
			throw new AssertionError(e);
		}
	}
}

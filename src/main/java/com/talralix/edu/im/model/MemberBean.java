/*
 * Serializable holder for a user's identifiers (account, xid, uid, userId), names, avatar, email,
 * troop name and message time. Location, sex and userId can be set but not read back through this
 * class, and msgTime has a getter but no setter here.
 */
package com.talralix.edu.im.model;

import java.io.Serializable;

/**
 * A friend or searched user: XMPP account (xid), names, avatar and the troop (roster group) it is in.
 */
public class MemberBean implements Serializable {

	/**
	 * Fixed serial version; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String account;
	private String xid;
	private String uid;
	private String uName;
	private String realName;
	private String avatar;
	private String email;
	private String troopName;
	private String msgTime;
	private String location;
	private String sex;
	private String userId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The accessors keep the lowercase-u form, so JavaBeans introspection names this property
	 * uName.
	 */
	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTroopName() {
		return troopName;
	}

	public void setTroopName(String troopName) {
		this.troopName = troopName;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * Mutable holder for a member's account, group id and name, nickname and user name; only the
 * nickname and user name can be read back through this class.
 */
package com.talralix.edu.im.model;

/**
 * One member of a group (MUC room) as stored in the groupMember table.
 */
public class GroupMemberBean {

	private String account;
	private String groupId;
	private String groupName;
	private String nickName;
	private String userName;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

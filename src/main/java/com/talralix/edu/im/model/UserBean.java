/*
 * Mutable holder for the user's id, account, password, name, photo, platform, email, mobile and
 * oauth pair, all strings. Email, mobile and both oauth fields have setters only.
 */
package com.talralix.edu.im.model;

/**
 * The logged-in user: XMPP account and password, the web account (oauth name and password) and profile.
 */
public class UserBean {

	/**
	 * id and account are separate strings; nothing here links or checks them.
	 */
	private String id;
	private String account;
	private String password;
	private String userName;
	private String photo;
	private String platform;
	private String email;
	private String mobile;
	/**
	 * The oauth name and password are stored apart from account and password, and nothing here
	 * reads them back.
	 */
	private String oauthName;
	private String oauthPassword;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOauthName(String oauthName) {
		this.oauthName = oauthName;
	}

	public void setOauthPassword(String oauthPassword) {
		this.oauthPassword = oauthPassword;
	}
}

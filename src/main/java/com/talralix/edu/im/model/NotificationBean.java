/*
 * Six string fields, each with a setter and no getter, for a notification's title, content, three
 * keys and cdate.
 */
package com.talralix.edu.im.model;

/**
 * One stored notification.
 */
public class NotificationBean {

	private String title;
	private String content;
	private String key1;
	private String key2;
	private String key3;
	private String cdate;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public void setKey3(String key3) {
		this.key3 = key3;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
}

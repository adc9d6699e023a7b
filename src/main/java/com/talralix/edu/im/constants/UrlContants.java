/*
 * Reads server.properties from the classpath once, in the static initializer, and builds the
 * service endpoints from it. If the file is missing or unreadable, or a key is absent, the value
 * is an empty string, so every URL becomes a bare path such as "/api/push/binding".
 */
package com.talralix.edu.im.constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址及接口认证信息，从 classpath 中的 server.properties 读取
 */
public class UrlContants {

	/** 服务地址，不以 / 结尾 */
	public static final String BASE_SERVICE_URL;
	public static final String oauthName;
	public static final String oauthPassword;

	static {
		Properties props = new Properties();
		try {
			InputStream in = UrlContants.class.getClassLoader().getResourceAsStream("server.properties");
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = props.getProperty("service.url", "");
		// Trailing slashes are stripped so that appending "/api/..." does not produce a double
		// slash; "base//" becomes "base".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		BASE_SERVICE_URL = url;
		oauthName = props.getProperty("service.oauth_token", "");
		oauthPassword = props.getProperty("service.oauth_secret", "");
	}

	/** 用户资料，后接账号 */
	public static final String PERSON_URL = BASE_SERVICE_URL + "/api/user/profile/edu?format=json&account=";
	/** 头像地址，后接账号和 &size= */
	public static final String AVATAR_IMG_URL = BASE_SERVICE_URL + "/api/user/avatar?account=";
	/**
	 * Fields declared after the static block are initialized in source order, so BASE_SERVICE_URL
	 * is already set when these are built.
	 */
	public static final String DEFAULT_AVATAR_URL = BASE_SERVICE_URL + "/images/default_avatar.png";
	public static final String GROUP_DEFAULT_AVATAR_URL = BASE_SERVICE_URL + "/images/group_default_avatar.png";
	/** 推送绑定，POST JSON */
	public static final String PUSH_BINDING_URL = BASE_SERVICE_URL + "/api/push/binding";
}

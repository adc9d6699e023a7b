/*
 * Checks for a connected network through ConnectivityManager and opens the system wireless
 * settings screen.
 */
package com.talralix.edu.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络工具
 */
public class NetWorkUtil {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, read as unavailable; a network that exists but is not yet
		// connected also counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void startNetworkSetting(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}

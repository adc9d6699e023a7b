package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager, which no registry serves. It sends nothing off
 * the device: binding gives this installation an app id, user id and channel id of its own (kept
 * in its preferences) and hands them to the app's push receiver as a bind result; tags are kept
 * beside them. Broadcasts carrying ACTION_MESSAGE or ACTION_NOTIFICATION_CLICK, sent to this
 * package, reach the receiver as a message or a notification click.
 */
public class PushManager {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.NOTIFICATION_CLICK";

	private static final String PREFS = "push_standin";

	/**
	 * Binds this installation (ids made once, then kept) and delivers the bind result.
	 */
	public static void bind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString("channelId", null) == null) {
			Random random = new Random();
			sp.edit().putString("appId", String.valueOf(1000000 + random.nextInt(9000000)))
					.putString("userId", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString("channelId", String.valueOf(random.nextLong() & Long.MAX_VALUE)).commit();
		}
		Intent intent = new Intent(ACTION_BIND);
		intent.setPackage(context.getPackageName());
		intent.putExtra("errorCode", 0);
		intent.putExtra("appId", sp.getString("appId", null));
		intent.putExtra("userId", sp.getString("userId", null));
		intent.putExtra("channelId", sp.getString("channelId", null));
		intent.putExtra("requestId", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the tags this installation is to receive pushes for.
	 */
	public static void setTags(Context context, List<String> tags) {
		StringBuilder sb = new StringBuilder();
		for (String tag : tags) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(tag);
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("tags", sb.toString()).commit();
	}
}

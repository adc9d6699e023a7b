/*
 * Handles push-library callbacks. A successful bind stores appId, userId and channelId in the
 * private eledu_bind preferences, and getBind reads them back as JSON. A clicked notification
 * opens OpenViewActivity with its title, description and custom content. Plain messages are only
 * logged.
 */
package com.melvelio.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收：保存绑定信息，点击通知打开通知详情
 */
public class EleduPushMessageReceiver extends FrontiaPushMessageReceiver {

	private static final String TAG = EleduPushMessageReceiver.class.getSimpleName();

	private static final String BIND_PREFS = "eledu_bind";

	@Override
	public void onBind(Context context, int errorCode, String appId, String userId, String channelId,
			String requestId) {
		Log.i(TAG, "onBind errorCode:" + errorCode + ",appId:" + appId + ",userId:" + userId + ",channelId:"
				+ channelId);
		// Only errorCode 0 is saved; a failed bind leaves any earlier values in place.
		if (errorCode == 0) {
			SharedPreferences.Editor ed = context.getSharedPreferences(BIND_PREFS, Context.MODE_PRIVATE).edit();
			ed.putString("bind_appId", appId);
			ed.putString("bind_userId", userId);
			ed.putString("bind_channelId", channelId);
			ed.commit();
		}
	}

	/**
	 * 绑定信息，未绑定时为 null
	 */
	public static JSONObject getBind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BIND_PREFS, Context.MODE_PRIVATE);
		// channelId alone decides whether a bind exists; the other two keys fall back to empty
		// strings.
		if (sp.getString("bind_channelId", null) == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("bind_appId", sp.getString("bind_appId", ""));
			obj.put("bind_userId", sp.getString("bind_userId", ""));
			obj.put("bind_channelId", sp.getString("bind_channelId", ""));
			return obj;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		Log.i(TAG, "onMessage message:" + message + ",customContent:" + customContent);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		Intent intent = new Intent(context, OpenViewActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("actionMsg", customContent);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		context.startActivity(intent);
	}
}

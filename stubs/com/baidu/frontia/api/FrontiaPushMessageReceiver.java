package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

/**
 * Stand-in for the push message receiver base class of the Baidu push (Frontia) SDK, which no
 * registry serves. The app's receiver extends it; it turns the broadcasts that the stand-in
 * PushManager sends inside this app (bind result, pass-through message, notification click) into
 * the three callbacks below. The app's manifest entry for the receiver lists those actions.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_BIND.equals(action)) {
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appId"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
					intent.getStringExtra("requestId"));
		} else if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
		} else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContent"));
		}
	}

	/** The device was bound to the push service (errorCode 0) or the binding failed. */
	public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
			String requestId);

	/** A pass-through message arrived. */
	public abstract void onMessage(Context context, String message, String customContent);

	/** The user tapped a push notification. */
	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContent);
}

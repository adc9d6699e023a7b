package com.baidu.frontia;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/**
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication, which no registry serves: setting up
 * the SDK for the app starts its push service, which here is the stand-in PushManager binding
 * this installation on the device itself.
 */
public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		PushManager.bind(context);
	}
}

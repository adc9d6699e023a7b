/*
 * Returns the current screen width in pixels from the display metrics.
 */
package com.talralix.edu.im.util;

import android.content.Context;

/**
 * 屏幕工具
 */
public class ScreenUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

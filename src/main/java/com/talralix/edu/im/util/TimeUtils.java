/*
 * Formats a timestamp string for list display relative to the device's current date.
 */
package com.talralix.edu.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示工具
 */
public class TimeUtils {

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 的时间变成列表里显示的样子：
	 * 今天显示时分，昨天显示"昨天"，今年显示月日，更早显示年月日
	 */
	public static String getDateTime(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			// Text that does not match the pattern is returned as given.
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		// Only reached within the same year, so day-of-year numbers compare directly: day 41 now
		// and day 40 then give 1, shown as 昨天; a later day gives a negative count and falls
		// through to month-day.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (days == 1) {
			return "昨天";
		}
		return new SimpleDateFormat("MM-dd").format(date);
	}
}

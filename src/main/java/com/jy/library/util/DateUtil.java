/*
 * Turns an epoch-millisecond timestamp into a Chinese weekday label, using the device's default
 * calendar and time zone, by appending one character to a fixed prefix.
 */
package com.jy.library.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getWeek(long timeMillis){
		String Week = "星期";
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(timeMillis));

		// Calendar numbers Sunday as 1 up to Saturday as 7, so exactly one branch matches.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}

}

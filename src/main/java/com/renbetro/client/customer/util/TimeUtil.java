/*
 * Builds date strings for the phone's current time zone: now, today, yesterday, the Monday of this
 * week and the first of this month, plus a reformat of a loosely written date. Each method builds
 * its own SimpleDateFormat through format, so no formatter is shared between calls or threads.
 */
package com.renbetro.client.customer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串。日期都是 "yyyy-MM-dd"，按手机的时区。
 */
public class TimeUtil {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"（打印时间）
	 */
	public static String getnowtime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public static String getToday() {
		return format("yyyy-MM-dd", new Date());
	}

	public static String getDateOfYesterday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		return format("yyyy-MM-dd", c.getTime());
	}

	/**
	 * 本周第一天（周一）
	 */
	public static String getDateOfWeek() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs Sunday=1 .. Saturday=7; this gives the days since Monday.
		int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Example: a Wednesday has DAY_OF_WEEK 4, so (4 + 5) % 7 = 2 and going back two days gives
		// Monday; a Sunday gives (1 + 5) % 7 = 6 days back.
		c.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
		return format("yyyy-MM-dd", c.getTime());
	}

	/**
	 * 本月第一天
	 */
	public static String getDateOfMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format("yyyy-MM-dd", c.getTime());
	}

	/**
	 * "yyyy-M-d" -> "yyyy-MM-dd"
	 */
	public static String changetimetype4(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(time);
		return format("yyyy-MM-dd", date);
	}
}

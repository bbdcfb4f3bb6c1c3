/*
 * Returns today's date as year-month-day text, with Locale.US keeping the digits ASCII whatever
 * the device language.
 */
package com.renbetro.client.customer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 今天 "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}

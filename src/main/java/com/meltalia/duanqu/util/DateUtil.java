/*
 * Formats epoch milliseconds with the given SimpleDateFormat pattern, creating a new formatter on
 * each call.
 */
package com.meltalia.duanqu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	public static String formatDate(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = new Date(time);
		return format.format(date);
	}
}

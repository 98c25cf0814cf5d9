/*
 * Formats epoch millis or a Date through a new SimpleDateFormat on each call, in the default
 * locale, using yyyy-MM-dd HH:mm:ss when the pattern is null or empty.
 */
package com.velmevia.yxtms.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期/时间工具类
 */
public class DateUtils {

	public static String formatMillis(long time, String format) {
		if (format == null || format.length() <= 0) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(new Date(time));
	}

	public static String formatDate(Date date, String format) {
		if (format == null || format.length() <= 0) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(format).format(date);
	}

}

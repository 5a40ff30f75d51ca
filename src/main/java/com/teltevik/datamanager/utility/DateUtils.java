/*
 * Formats dates as text and parses them back with one fixed pattern, using a new SimpleDateFormat
 * per call because that class is not thread-safe.
 */
package com.teltevik.datamanager.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 导出文件的日期格式，getDateByString读回getDateString写出的文本。
 */
public class DateUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getDateString(Date date) {
		// A null date becomes an empty string, and getDateByString turns that back into null.
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * 空文本返回null，格式不对时抛出IllegalArgumentException。
	 */
	public static Date getDateByString(String text) {
		if (text == null || text.isEmpty())
			return null;
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式应为" + DATE_FORMAT + "：" + text, e);
		}
	}

	public static String getDateStringOnlyDay(Date date) {
		// Unlike getDateString, this does not accept null: a null date throws.
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}
}

/*
 * Converts values to and from export-line text: getPrintValue renders one value, buildExportString
 * joins several, and getStringValue reads a field back.
 */
package com.teltevik.datamanager.utility;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.activiti.engine.identity.Group;

/**
 * 导出文件（以"|"分隔）的读写：null写成空串，空串和"null"读回为null。
 */
public class StringUtils {

	public static String getPrintValue(Object value) {
		if (value == null)
			return "";
		if (value instanceof Date)
			return DateUtils.getDateString((Date) value);
		// Collection elements are joined with commas, so [a, b] becomes a,b. Values are not
		// escaped, so a "|" inside one shifts the fields when the line is split.
		if (value instanceof Collection)
			return org.apache.commons.lang3.StringUtils.join((Collection<?>) value, ",");
		return String.valueOf(value);
	}

	public static String getStringValue(String value) {
		// The literal text null also reads back as null, so a real value "null" does not survive a
		// round trip.
		if (value == null || value.isEmpty() || "null".equals(value))
			return null;
		return value;
	}

	public static String getGroupIds(List<Group> groups) {
		StringBuilder sb = new StringBuilder();
		for (Group group : groups) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(group.getId());
		}
		return sb.toString();
	}

	/**
	 * 每个值前加"|"，所以结果以"|"开头。
	 */
	public static String buildExportString(List<Object> values) {
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			// [1, null, "x"] becomes "|1||x", so splitting on "\\|" gives an empty first field.
			sb.append("|").append(getPrintValue(value));
		}
		return sb.toString();
	}
}

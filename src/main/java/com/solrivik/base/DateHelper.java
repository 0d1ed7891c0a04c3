/*
 * Formats a time given in seconds since the epoch as text in a caller-supplied date pattern.
 */
package com.solrivik.base;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description： 日期字符串处理类Date Helper
 */
@SuppressLint("SimpleDateFormat")
public class DateHelper {

	/**
	 * Long time 转 String，dateTime 的单位为秒
	 * */
	public static String formatString(long dateTime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Seconds times 1000 gives milliseconds, so 90 becomes 90000.
		Date dt = new java.sql.Date(dateTime * 1000);
		return sdf.format(dt);
	}

}

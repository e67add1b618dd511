/*
 * Formats the current time to the second; it makes a new formatter on each call because
 * SimpleDateFormat is not thread-safe.
 */
package com.valronor.datastatiscal.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	// 当前时间的文本
	public static String getTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}

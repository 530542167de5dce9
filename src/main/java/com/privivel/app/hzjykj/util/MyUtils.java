/*
 * Formats the current moment as yyyy-MM-dd HH:mm:ss in the default time zone; getNowTime simply
 * returns getNowDate's string.
 */
package com.privivel.app.hzjykj.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtils {

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getNowTime() {
		return getNowDate();
	}
}

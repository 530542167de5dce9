/*
 * The pattern needs at least one ASCII digit, so an empty string returns false.
 */
package com.privivel.app.hzjykj.util;

public class StringUtil {

	// 非空且全为数字
	public static boolean isNum(String s) {
		return s != null && s.matches("[0-9]+");
	}
}

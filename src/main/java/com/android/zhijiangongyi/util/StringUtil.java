/*
 * Null-safe blank checks: null, empty and whitespace-only strings count as blank.
 */
package com.android.zhijiangongyi.util;

public class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}

/*
 * Logs debug and error messages, tagged with the given class's simple name; a null message prints
 * as "null".
 */
package com.android.zhijiangongyi.util;

import android.util.Log;

public class LG {

	public static void d(Class<?> c, String msg) {
		Log.d(c.getSimpleName(), String.valueOf(msg));
	}

	public static void e(Class<?> c, String msg) {
		Log.e(c.getSimpleName(), String.valueOf(msg));
	}
}

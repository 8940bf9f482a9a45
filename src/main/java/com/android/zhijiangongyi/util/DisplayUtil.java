/*
 * Converts dp to whole pixels using the screen density, adding 0.5 before the cast. For example,
 * 10dp at density 1.5 gives 15.
 */
package com.android.zhijiangongyi.util;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(float dpValue, Context ctx) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

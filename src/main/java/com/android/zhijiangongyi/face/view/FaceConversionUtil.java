/*
 * Turns text into a SpannableString in which each [name] token that matches a drawable resource of
 * the app is drawn as a 20dp square image. Tokens whose name has no drawable stay as plain text,
 * and null text gives an empty string.
 */
package com.android.zhijiangongyi.face.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
	/**
	 * Group 1 is the name inside the brackets. Only ASCII letters, digits and underscores match.
	 */
	private static final Pattern FACE = Pattern.compile("\\[([A-Za-z0-9_]+)\\]");
	private static FaceConversionUtil instance;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public CharSequence getExpressionString(Context ctx, String text) {
		if (text == null) {
			return "";
		}
		SpannableString s = new SpannableString(text);
		// This is 20dp in pixels, rounded. At density 1.5 it gives 30.5, which the cast turns into
		// 30.
		int size = (int) (20 * ctx.getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int id = ctx.getResources().getIdentifier(m.group(1), "drawable", ctx.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, so the token is left as
			// text.
			if (id == 0) {
				continue;
			}
			Drawable d = ctx.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			s.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}

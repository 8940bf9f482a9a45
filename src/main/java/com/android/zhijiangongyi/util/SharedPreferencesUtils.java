/*
 * Stores and reads single values in one private preferences file. The typed accessor is chosen
 * from the runtime type of the value on write, or of the default on read.
 */
package com.android.zhijiangongyi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private static final String FILE_NAME = "zhijiangongyi";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void setParam(Context ctx, String key, Object value) {
		SharedPreferences.Editor editor = prefs(ctx).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value == null) {
			// A null value deletes the key rather than storing anything.
			editor.remove(key);
		} else {
			// Any other object is stored as its toString text, e.g. a Double 1.5 becomes "1.5" and
			// reads back as a String.
			editor.putString(key, value.toString());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static Object getParam(Context ctx, String key, Object defaultValue) {
		SharedPreferences sp = prefs(ctx);
		try {
			if (defaultValue instanceof Integer) {
				return sp.getInt(key, (Integer) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				return sp.getBoolean(key, (Boolean) defaultValue);
			} else if (defaultValue instanceof Long) {
				return sp.getLong(key, (Long) defaultValue);
			} else if (defaultValue instanceof Float) {
				return sp.getFloat(key, (Float) defaultValue);
			}
			// A null default, or a default of any other type, reads a string; with a null default
			// an absent key returns null.
			return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
}

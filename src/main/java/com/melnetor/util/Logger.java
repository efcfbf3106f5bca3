/*
 * Writes String.format-formatted warnings to the Android log, but only after setEnabled(true);
 * logging is off by default.
 */
package com.melnetor.util;

import android.util.Log;

public class Logger {
	private static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static void warn(String tag, String format, Object... args) {
		if (enabled) {
			Log.w(tag, String.format(format, args));
		}
	}
}

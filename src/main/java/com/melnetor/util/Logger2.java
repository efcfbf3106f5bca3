/*
 * Writes a debug message to the Android log on every call.
 */
package com.melnetor.util;

import android.util.Log;

public class Logger2 {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}

/*
 * Shows toasts from a string resource or plain text, short by default or with a given duration.
 */
package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, int resId) {
		show(context, Toast.LENGTH_SHORT, resId);
	}

	/**
	 * Takes the duration before the resource id, unlike Toast.makeText.
	 */
	public static void show(Context context, int duration, int resId) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

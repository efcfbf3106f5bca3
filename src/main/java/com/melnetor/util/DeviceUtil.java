package com.melnetor.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class DeviceUtil {

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The China build is the one running in a Chinese mainland locale.
	 */
	public static boolean isChinaVersion(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
	}
}

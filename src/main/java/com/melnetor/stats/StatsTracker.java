package com.melnetor.stats;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Sends the app's events and screen visits to the analytics service while enabled.
 */
public class StatsTracker {
	private static Context appContext = null;
	private static boolean enabled = false;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void setEnabled(boolean enabled) {
		StatsTracker.enabled = enabled;
	}

	public static void onResume(Activity activity) {
		if (enabled) {
			MobclickAgent.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (enabled) {
			MobclickAgent.onPause(activity);
		}
	}

	public static void onEvent(Context context, String eventId) {
		if (enabled) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		if (enabled) {
			MobclickAgent.onEvent(context, eventId, params);
		}
	}

	/** An event of a screen: the id is the event and the page its label. */
	public static void onEvent(String pageName, String eventId) {
		if (enabled) {
			MobclickAgent.onEvent(appContext, eventId, pageName);
		}
	}
}

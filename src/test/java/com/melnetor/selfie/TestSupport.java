package com.melnetor.selfie;

import com.melnetor.selfie.camera.BeautyPreferences;

import java.lang.reflect.Field;

/** Drops the preferences that singletons cached from an earlier test's application. */
public class TestSupport {

	public static void resetSingletons() throws Exception {
		Field prefs = AppConfig.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(AppConfig.getInstance(), null);
		Field beauty = BeautyPreferences.class.getDeclaredField("instance");
		beauty.setAccessible(true);
		beauty.set(null, null);
	}

	/** Waits for background work that posts back to the main looper, running what it posts. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}

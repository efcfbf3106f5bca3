package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.camera.BeautyPreferences;

import java.lang.reflect.Field;

/** Helpers for the tests. */
public class TestSupport {

	/**
	 * The app as the tests start it: each test has a new application, so the singletons first drop
	 * the preferences they cached from the one before.
	 */
	public static class TestMainApplication extends MainApplication {
		@Override
		public void onCreate() {
			try {
				resetSingletons();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			super.onCreate();
		}
	}

	public static void resetSingletons() throws Exception {
		Field prefs = AppConfig.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(AppConfig.getInstance(), null);
		Field beauty = BeautyPreferences.class.getDeclaredField("instance");
		beauty.setAccessible(true);
		beauty.set(null, null);
	}

	/**
	 * The device's MediaStore as apps that target SDK 23 see it, where a row may name its file in
	 * _data; Robolectric's own media provider refuses that. It keeps nothing.
	 */
	public static class LegacyMediaProvider extends android.content.ContentProvider {
		private static long lastId = 0;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return android.content.ContentUris.withAppendedId(uri, ++lastId);
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}
	}

	public static void useLegacyMediaStore() {
		org.robolectric.Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
	}

	/** Installs an app whose activity takes the intent. */
	public static void installTarget(android.content.Context context, android.content.Intent intent, String activity) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
		info.activityInfo.name = activity;
		org.robolectric.Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/**
	 * Checks that a capture screen shows blur as kept, on its preview and Blur button, taps Blur, and
	 * checks that the hint says what it did and the screen shows the other state.
	 */
	public static void tapBlur(Activity screen, FilterView preview, boolean wasOn) {
		assertBlurShown(screen, preview, wasOn);
		screen.findViewById(R.id.ctblur).performClick();
		assertEquals(screen.getString(wasOn ? R.string.blur_hint_close : R.string.blur_hint_open),
				((TextView) screen.findViewById(R.id.filter_progress_text)).getText().toString());
		assertBlurShown(screen, preview, !wasOn);
	}

	private static void assertBlurShown(Activity screen, FilterView preview, boolean on) {
		assertEquals(on ? 1f : 0f, preview.getBlur(), 0f);
		assertEquals(on ? R.drawable.blur_pressed : R.drawable.blur_selector, imageRes(screen, R.id.ctblur));
		assertEquals(on, BeautyPreferences.getInstance(screen).isBlurEnabled());
	}

	/** The drawable resource that an ImageView shows. */
	public static int imageRes(Activity screen, int id) {
		return org.robolectric.Shadows.shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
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

/*
 * Reads and writes two boolean switches in a private SharedPreferences file through one lazily
 * made shared instance. Both default to false when never set, and each setter commits
 * synchronously.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The blur and vignette switches, kept across starts.
 */
public class BeautyPreferences {
	/**
	 * Made on the first getInstance call; later calls reuse it and ignore their context.
	 */
	private static BeautyPreferences instance = null;
	private final SharedPreferences prefs;

	private BeautyPreferences(Context context) {
		prefs = context.getSharedPreferences("beauty_pref", Context.MODE_PRIVATE);
	}

	public static BeautyPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new BeautyPreferences(context);
		}
		return instance;
	}

	public boolean isBlurEnabled() {
		return prefs.getBoolean("blur", false);
	}

	public void setBlurEnabled(boolean enabled) {
		// commit writes before returning, on the calling thread.
		prefs.edit().putBoolean("blur", enabled).commit();
	}

	public boolean isVignetteEnabled() {
		return prefs.getBoolean("vignette", false);
	}

	public void setVignetteEnabled(boolean enabled) {
		prefs.edit().putBoolean("vignette", enabled).commit();
	}
}

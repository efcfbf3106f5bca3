/*
 * Holds process-wide state that the app's screens share through one lazily created instance:
 * screen size, capture settings, the last update-check response, the application context and a
 * list of photo URIs. It also reads and writes flags and a saved version code in the private
 * preferences file "config_pref". That file is opened on first use by whichever preference method
 * runs first, and then reused. appContext must be set before any preference, version or debug
 * method is called, because each of them dereferences it; MainApplication.onCreate sets it.
 */
package com.melnetor.selfie;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.util.DeviceUtil;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfig {
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static AppConfig instance = null;
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();


	/**
	 * Overwritten from the default display each time a BaseActivity subclass runs onCreate.
	 */
	public int screenWidth;
	public int screenHeight;
	
	/**
	 * getPhotoUris returns this same list, so any changes a caller makes alter the shared state.
	 */
	private ArrayList<Uri> photoUris = new ArrayList<Uri>();
	
	public boolean enabled = false;
	public int sampleCount = 0;
	public int sampleIndex = 0;
	/**
	 * Set by SettingActivity when an update check returns; its hasUpdate field decides whether the
	 * new-version marker is shown.
	 */
	public UpdateResponse updateResponse = null;
	public Context appContext = null;
	private SharedPreferences prefs = null;

	private String versionName = null;
	/**
	 * Stays -1 until loadVersionInfo succeeds at least once.
	 */
	private int versionCode = -1;
	private int sampleSize = 1;
	public int outputMode = 1;
	private String filterMode = "off";
	/** The chosen filter's position in the capture screen's list. */
	public int filterIndex = 0;
	/** The screen that events are logged for. */
	public String pageName = null;
	public final String language = Locale.getDefault().getLanguage();
	
	private AppConfig() {
	}
	
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public void setBooleanPref(String key, boolean value) {
		if (prefs == null) {
			prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * When the flag was never stored, the default is on for phones and off for tablets, as
	 * DeviceUtil.isTablet reports.
	 */
	public boolean isWatermarkEnabled() {
		if (prefs == null) {
			prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("set_watermark", !DeviceUtil.isTablet(appContext));
	}

	public boolean isSaveOriginImage() {
		if (prefs == null) {
			prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("save_origin_image", false);
	}
	
	/**
	 * Returns true and stores the current code when it differs from the stored one. For example,
	 * with nothing stored (read as 0) and version code 12, it stores 12 and returns true; later
	 * calls return false until the code changes.
	 */
	public boolean saveVersionIfChanged(String key) {
		boolean result = false;
		if (prefs == null) {
			prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		int savedVersion = prefs.getInt(key, 0);
		if (getVersionCode() != savedVersion) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, getVersionCode());
			editor.commit();
			result = true;
		}
		return result;
	}
	
	/**
	 * Queries the package manager again on every call instead of reusing an earlier result.
	 */
	public int getVersionCode() {
		loadVersionInfo();
		return versionCode;
	}
	
	/**
	 * If the lookup throws, versionCode and versionName keep their previous values.
	 */
	private void loadVersionInfo() {
		PackageManager manager = appContext.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(appContext.getPackageName(), 0);
			this.versionCode = packageInfo.versionCode;
			this.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isDebug() {
		// True when the installed package carries the debuggable flag.
		return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}
	
	public int getSampleSize() {
		return this.sampleSize;
	}
	
	public void addPhotoUri(Uri uri){
		photoUris.add(uri);
	}
	public void clearPhotoUris(){
		photoUris.clear();
	}
	public ArrayList<Uri> getPhotoUris(){
		return photoUris;
	}
	
}

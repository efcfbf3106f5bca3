/*
 * At process start it stores the application context in AppConfig, then initializes filters, stats
 * tracking (switched on) and app start-up work; initAds has an empty body.
 */
package com.melnetor.selfie;

import android.support.multidex.MultiDexApplication;

import com.melnetor.filter.FilterInitializer;
import com.melnetor.startup.AppInitializer;
import com.melnetor.stats.StatsTracker;

public class MainApplication extends MultiDexApplication {
	
	public static final String TAG = "MainApplication";

	@Override
	public void onCreate() {		//不要做耗时操作,包括加载太多的assets资源
		super.onCreate();

		// Set before the initializers run, so that AppConfig's preference and version helpers have
		// a context from here on.
		AppConfig.getInstance().appContext = getApplicationContext();
		
		FilterInitializer.init(getApplicationContext());
		StatsTracker.init(this);
		StatsTracker.setEnabled(true);
		AppInitializer.init(getApplicationContext());
		
		initAds();
	}
	
	private void initAds() {
	}

}

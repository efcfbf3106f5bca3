package com.melnetor.startup;

import android.content.Context;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterGroup;
import com.melnetor.filter.FilterInitializer;
import com.melnetor.selfie.AppConfig;

/**
 * Start-up work: on the first start of a new version, lists the filters that it brings as new.
 */
public class AppInitializer {

	public static void init(Context context) {
		if (AppConfig.getInstance().saveVersionIfChanged("last_version_code")) {
			StringBuilder names = new StringBuilder();
			for (FilterGroup group : FilterInitializer.getFilterGroups()) {
				for (Filter filter : group.getFilters()) {
					if (filter.isNew()) {
						names.append(filter.getKey()).append(',');
					}
				}
			}
			context.getSharedPreferences("isFilterUnlocked", 0).edit()
					.putString("newFilterNameList", names.toString()).commit();
		}
	}
}

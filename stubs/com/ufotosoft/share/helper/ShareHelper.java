/* Stand-in for the maker's share helper: sends the file to the share target with the given id. */
package com.ufotosoft.share.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.ufotosoft.share.ui.adapter.ShareAdapter;

public class ShareHelper {
	private final Activity activity;
	private final Uri uri;
	private final String type;

	private ShareHelper(Activity activity, Uri uri, String type) {
		this.activity = activity;
		this.uri = uri;
		this.type = type;
	}

	/** The file at path is the one the Uri names. */
	public static ShareHelper create(Activity activity, String path, Uri uri) {
		return new ShareHelper(activity, uri, "image/*");
	}

	public static ShareHelper create(Activity activity, Uri uri, String type) {
		return new ShareHelper(activity, uri, type);
	}

	/** id is the target's position in ShareAdapter's list for the same type. */
	public void share(int id) {
		ActivityInfo target = ShareAdapter.queryTargets(activity, type).get(id).activityInfo;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setComponent(new ComponentName(target.packageName, target.name));
		activity.startActivity(intent);
	}
}

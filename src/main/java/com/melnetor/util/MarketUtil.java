package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ufotosoft.video.VideoView;

public class MarketUtil {

	private static Intent marketIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	/**
	 * True when an installed app resolves this app's market page.
	 */
	public static boolean isMarketAvailable(Context context) {
		return !context.getPackageManager().queryIntentActivities(marketIntent(context), 0).isEmpty();
	}

	public static void openMarket(Context context, boolean newTask) {
		Intent intent = marketIntent(context);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Runs the work on a background thread; the work posts its results through the handler.
	 */
	public static void runAsync(Activity activity, Runnable work, Handler handler) {
		Thread thread = new Thread(work, activity.getClass().getSimpleName() + " worker");
		thread.start();
	}

	/**
	 * A listener that runs the save work in the background once the view starts its save.
	 */
	public static VideoView.SaveProgressListener createSaveListener(final Activity activity, final Runnable work,
			final Handler handler) {
		return new VideoView.SaveProgressListener() {
			@Override
			public void onSaveStarted() {
				runAsync(activity, work, handler);
			}
		};
	}
}

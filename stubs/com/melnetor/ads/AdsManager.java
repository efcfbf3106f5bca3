/* Stand-in for the ad service, which is not rebuilt: an ad "loads" at once as a placeholder view. */
package com.melnetor.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdsManager {

	public interface AdsListener {
		public void onAdLoaded();
	}

	private static final Map<Integer, NativeAdsView> loaded = new HashMap<Integer, NativeAdsView>();

	/** Fills the view with the placeholder ad and tells the listener on the main thread. */
	public static void loadAd(int placementId, NativeAdsView view, final AdsListener listener) {
		loaded.put(placementId, view);
		view.showPlaceholder();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded();
			}
		});
	}

	public static void releaseAd(int placementId) {
		NativeAdsView view = loaded.remove(placementId);
		if (view != null) {
			view.removeAllViews();
		}
	}
}

/* Stand-in for the ad service's native ad view: a plain labelled box. */
package com.melnetor.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdsView extends FrameLayout {

	public NativeAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void showPlaceholder() {
		removeAllViews();
		TextView text = new TextView(getContext());
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(0xff607d8b);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}

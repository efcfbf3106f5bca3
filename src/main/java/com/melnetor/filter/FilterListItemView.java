/*
 * Builds one filter tile in code: a square frame holding the thumbnail, a translucent selection
 * overlay and a corner badge, with the name beneath, all sized from 64 dp. The overlay and badge
 * start hidden; showSelection, hideSelection, setAsNew and clearNew only flip their visibility, so
 * a reused tile needs each state set again on every bind. The stored Filter is kept for callers
 * and plays no part in drawing.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.util.DimenUtil;

/**
 * One filter in a list: its thumbnail, its name, a selection mark and a "new" badge.
 */
public class FilterListItemView extends LinearLayout {
	protected ImageView thumbImage;
	protected ImageView markImage;
	protected ImageView newImage;
	protected TextView nameText;
	private Filter filter = null;

	public FilterListItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// One pixel size serves the thumbnail, the overlay and the label width, so the name lines
		// up under the square.
		int size = DimenUtil.dpToPx(context, 64);
		FrameLayout frame = new FrameLayout(context);
		thumbImage = new ImageView(context);
		// Crops instead of letterboxing, so a thumbnail of any shape fills the square.
		thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(thumbImage, new FrameLayout.LayoutParams(size, size));
		markImage = new ImageView(context);
		markImage.setBackgroundColor(0x80ff4081);
		markImage.setVisibility(View.GONE);
		// Added after the thumbnail so it draws over it; FrameLayout stacks children in the order
		// they are added.
		frame.addView(markImage, new FrameLayout.LayoutParams(size, size));
		newImage = new ImageView(context);
		newImage.setImageResource(R.drawable.new_badge);
		newImage.setVisibility(View.GONE);
		// Pinned to the top right corner, over both squares.
		frame.addView(newImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		addView(frame);
		nameText = new TextView(context);
		nameText.setTextColor(Color.WHITE);
		nameText.setGravity(Gravity.CENTER);
		addView(nameText, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
	}

	public void setFilterThumb(Bitmap thumb) {
		thumbImage.setImageBitmap(thumb);
	}

	public void setFilterName(String name) {
		nameText.setText(name);
	}

	public String getFilterName() {
		// Reads the label back, so it reflects the last setFilterName call rather than the stored
		// filter.
		return nameText.getText().toString();
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}

	public void showSelection() {
		// Delegates to the plain mark, so both methods show the same overlay.
		showSelectionWithoutLevel();
	}

	/** The mark alone, for a filter that has no strength to set. */
	public void showSelectionWithoutLevel() {
		// Clearing any drawable leaves only the translucent background colour visible.
		markImage.setImageDrawable(null);
		markImage.setVisibility(View.VISIBLE);
	}

	public void hideSelection() {
		markImage.setVisibility(View.GONE);
	}

	public void setAsNew() {
		newImage.setVisibility(View.VISIBLE);
	}

	public void clearNew() {
		newImage.setVisibility(View.GONE);
	}
}

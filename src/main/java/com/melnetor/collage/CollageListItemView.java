/*
 * Draws one collage layout as a list tile and routes taps on it. setCollage stores the layout and
 * listener and repaints. onDraw fills a background chosen by the view's selected state, then draws
 * one inset rectangle per cell, grey when the layout is locked. handleClick is not bound to a
 * click here; whoever calls it gets either the locked toast or the listener's onCollageSelected.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.util.ToastUtil;

/**
 * Shows a collage layout's cells; selected, it draws on a highlighted background.
 */
public class CollageListItemView extends View {

	public interface OnCollageListener {
		public void onCollageSelected(Collage collage);
	}

	private Collage collage = null;
	private OnCollageListener listener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CollageListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both values are replaced together; a null listener makes handleClick on an unlocked layout
	 * do nothing.
	 */
	public void setCollage(Collage collage, OnCollageListener listener) {
		this.collage = collage;
		this.listener = listener;
		invalidate();
	}

	public View getSelectView() {
		return this;
	}

	public boolean isLocked() {
		// With no layout set this is false, so handleClick then passes null to the listener.
		return collage != null && collage.isLocked();
	}

	/** A locked layout only says so; another is handed to the listener. */
	public void handleClick() {
		if (isLocked()) {
			ToastUtil.show(getContext(), R.string.collage_locked);
		} else if (listener != null) {
			listener.onCollageSelected(collage);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(isSelected() ? 0xffff4081 : 0xff455a64);
		if (collage == null) {
			return;
		}
		// Cells are fractions, so each is scaled to the view and inset by pad on every side; in a
		// 100 x 100 view the cell (0, 0, 0.5, 1) becomes (4, 4, 46, 96).
		int w = getWidth(), h = getHeight(), pad = 4;
		paint.setColor(isLocked() ? Color.GRAY : Color.WHITE);
		for (RectF c : collage.getCells()) {
			canvas.drawRect(c.left * w + pad, c.top * h + pad, c.right * w - pad, c.bottom * h - pad, paint);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Repaints at once so the background follows the new selected state.
		invalidate();
	}
}

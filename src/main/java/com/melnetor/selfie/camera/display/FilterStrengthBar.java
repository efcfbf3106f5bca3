/*
 * Draws a translucent full-size backdrop and over it a bar filled up from the bottom in proportion
 * to the strength; setStrength clamps and repaints.
 */
package com.melnetor.selfie.camera.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical bar filled from the bottom by the strength, 0..1.
 */
public class FilterStrengthBar extends View {
	private float strength = 0f;
	private final Paint paint = new Paint();

	public FilterStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrength(float strength) {
		// Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
		this.strength = Math.max(0f, Math.min(1f, strength));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(0x66ffffff);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(0xffff4081);
		// The top edge sits at h * (1 - strength); with h = 200 and strength 0.25 the fill spans y
		// 150 to 200.
		canvas.drawRect(0, h * (1 - strength), w, h, paint);
	}
}

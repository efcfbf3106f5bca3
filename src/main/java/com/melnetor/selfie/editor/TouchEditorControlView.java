/*
 * Catches touches over the edited photo and reports each fling that moves more sideways than up or
 * down to the registered listener as a swipe direction.
 */
package com.melnetor.selfie.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the edited photo and turns horizontal swipes into onSwipe: +1 for a swipe to the
 * left (the next filter), -1 for one to the right.
 */
public class TouchEditorControlView extends View {

	public interface TouchEditorControlListener {
		public void onSwipe(int direction);
	}

	private TouchEditorControlListener listener = null;
	private final GestureDetector detector;

	public TouchEditorControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming to this view;
				// without it onFling would never fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// A fling with dx -200 and dy 50 counts and reports +1; a mostly vertical fling,
				// or a missing listener, returns false.
				if (listener != null && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					listener.onSwipe(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
	}

	public void setTouchEditorControlListener(TouchEditorControlListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}

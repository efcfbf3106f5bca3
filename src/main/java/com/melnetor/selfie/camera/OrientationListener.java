/*
 * Receives device orientation events and rounds each known angle with OrientationUtil against the
 * previous rounded value. On every known event it passes the rounded angle to the optional
 * callback. It also stores that angle plus the activity's display rotation.
 */
package com.melnetor.selfie.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.melnetor.util.OrientationUtil;

public class OrientationListener extends OrientationEventListener {

    /**
     * Stays -1 until the first known event; roundOrientation is given it as the previous value.
     */
    private int orientation = -1;
    private int rotation = 0;
    private OrientationCallback callback = null;
    private Activity activity = null;

    public OrientationListener(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            this.orientation = OrientationUtil.roundOrientation(orientation, this.orientation);
            int r = this.orientation + OrientationUtil.getDisplayRotation(this.activity);
            if (this.rotation != r) {
                this.rotation = r;
            }
            if (this.callback != null) {
                // Reports the rounded device orientation, not the stored sum with the display
                // rotation, and reports it even when it has not changed.
                this.callback.onRotationChanged(this.orientation);
            }
        }
    }

    public interface OrientationCallback {
        public void onRotationChanged(int rotation);
    }
}

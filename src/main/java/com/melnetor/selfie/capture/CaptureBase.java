package com.melnetor.selfie.capture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.selfie.AppConfig;

/**
 * The root view of a capture mode and its containers. The subclass fills them in initViews,
 * which it calls itself once its own fields are set.
 */
public class CaptureBase {
	protected Activity activity;
	protected AppConfig config = AppConfig.getInstance();
	protected View rootView;
	protected ViewGroup topContainer;
	protected ViewGroup leftLayout;
	/** rightLayout and rightContainer are the same right-hand container. */
	protected ViewGroup rightLayout;
	protected ViewGroup rightContainer;
	protected ViewGroup bottomLayout;
	/** The list that panel 3 shows. */
	protected View extraListView;
	/** captureButton and doneButton are the same shutter button. */
	protected ImageView captureButton;
	protected ImageView doneButton;

	public CaptureBase(Activity activity) {
		this.activity = activity;
		rootView = View.inflate(activity, R.layout.view_mode_capture_base, null);
		topContainer = (ViewGroup) rootView.findViewById(R.id.top_container);
		leftLayout = (ViewGroup) rootView.findViewById(R.id.left_container);
		rightLayout = rightContainer = (ViewGroup) rootView.findViewById(R.id.right_container);
		bottomLayout = (ViewGroup) rootView.findViewById(R.id.bottom_container);
		captureButton = doneButton = (ImageView) rootView.findViewById(R.id.takePic);
	}

	protected void initViews() {
	}

	public View getRootView() {
		return rootView;
	}
}

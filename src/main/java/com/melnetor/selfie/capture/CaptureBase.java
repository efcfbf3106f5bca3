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
	protected ViewGroup rightLayout;
	protected ViewGroup bottomLayout;
	protected ImageView captureButton;

	public CaptureBase(Activity activity) {
		this.activity = activity;
		rootView = View.inflate(activity, R.layout.view_mode_capture_base, null);
		topContainer = (ViewGroup) rootView.findViewById(R.id.top_container);
		leftLayout = (ViewGroup) rootView.findViewById(R.id.left_container);
		rightLayout = (ViewGroup) rootView.findViewById(R.id.right_container);
		bottomLayout = (ViewGroup) rootView.findViewById(R.id.bottom_container);
		captureButton = (ImageView) rootView.findViewById(R.id.takePic);
	}

	protected void initViews() {
	}

	public View getRootView() {
		return rootView;
	}
}

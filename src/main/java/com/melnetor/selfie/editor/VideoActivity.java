/*
 * Runs one screen in two phases. While recording, camera preview frames are drawn into the
 * VideoView and the microphone is captured into the recorder's soundtrack file. After stopVideo
 * the capture controls are replaced by a VideoReviewMode, and the camera stays closed across
 * resumes. In review, startRecord, stopRecord and finishRecord move recordState to 1, then 2, then
 * back to 0, capturing again into the recorder's current file.
 */
package com.melnetor.selfie.editor;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.camera.VideoReviewMode;
import com.melnetor.selfie.capture.CameraActivity;
import com.melnetor.selfie.capture.CaptureControls;
import com.ufotosoft.video.VideoView;

/**
 * Records a clip from the camera's preview while the capture button is on, with the microphone
 * as its own sound, then reviews it. In the review it records the voice-over (recordState 1).
 */
public class VideoActivity extends BaseActivity implements Camera.PreviewCallback {
	public static final String DEFAULT_AUDIO = "/sdcard/default_audio.pcm";
	public AudioRecorder recorder = new AudioRecorder();
	/**
	 * Another name for the same AudioRecorder, not a second instance.
	 */
	public AudioRecorder musicController = recorder;
	/**
	 * 0 is idle, 1 is recording the voice-over, 2 is the voice-over stopped.
	 */
	public int recordState = 0;
	public VideoView videoView;
	public CaptureControls controls;
	private FrameLayout root;
	Camera camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.pageName = "video";
		root = new FrameLayout(this);
		videoView = new VideoView(this);
		root.addView(videoView);
		controls = new CaptureControls(this, videoView);
		root.addView(controls.getRootView());
		setContentView(root);
		controls.getRootView().findViewById(com.beautycamera.selfiecamerapro.R.id.takePic)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!videoView.isRecording()) {
							startVideo();
						} else {
							stopVideo();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The review controls need no camera, so only the capture phase reopens it.
		if (!(controls instanceof VideoReviewMode)) {
			camera = CameraActivity.openCamera(this);
		}
		videoView.onActivityResume();
	}

	@Override
	protected void onPause() {
		videoView.onActivityPause();
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		CameraActivity.releaseCamera(camera);
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		videoView.setImage(CameraActivity.frameToBitmap(data, size.width, size.height));
	}

	private void startVideo() {
		keepScreenOn();
		// reset stops any running capture and clears the source; the source must then be set
		// before startCapture, which does nothing while it is null.
		recorder.reset();
		recorder.prepare();
		recorder.setAudioSource(16, DEFAULT_AUDIO);
		recorder.startCapture();
		videoView.startRecord();
	}

	/** Ends the clip and switches to its review, with the clip's own sound as the soundtrack. */
	private void stopVideo() {
		videoView.stopRecord();
		// stopCapture waits for the capture thread, so the soundtrack file is closed before the
		// review starts.
		recorder.stopCapture();
		clearKeepScreenOn();
		releaseCamera();
		root.removeView(controls.getRootView());
		controls = new VideoReviewMode(this, videoView);
		root.addView(controls.getRootView());
	}

	/** Starts the voice-over: the microphone records while the clip's time runs. */
	public void startRecord() {
		recordState = 1;
		// Uses whatever source the recorder still holds; the file is opened without append, so the
		// voice-over overwrites it.
		recorder.startCapture();
		controls.totalDuration = (int) videoView.getDuration();
		controls.startTime = System.currentTimeMillis();
		controls.startTimer();
	}

	public void stopRecord() {
		controls.stopTimer();
		recorder.stopCapture();
		recordState = 2;
	}

	public void finishRecord() {
		recordState = 0;
		controls.resetRecordState();
	}
}

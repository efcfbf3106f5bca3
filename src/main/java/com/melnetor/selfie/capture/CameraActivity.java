/*
 * Runs the capture screen: opens the camera in onResume and releases it in onPause, converts each
 * NV21 preview frame to a bitmap and hands it to the FilterView, which renders it through the
 * current settings. The shutter starts or cancels the DelayCaptureController countdown, whose
 * callbacks disable and re-enable the controls and finally call takePhoto. takePhoto saves the
 * filtered frame and either opens the editor on it or, for a multi-cell collage, collects photos
 * in the shared AppConfig until every cell has one, then composes them. A vertical drag sets
 * exposure compensation, and rotation callbacks counter-rotate the buttons.
 */
package com.melnetor.selfie.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.collage.Collage;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.SettingActivity;
import com.melnetor.selfie.camera.CameraFlashHelper;
import com.melnetor.selfie.camera.DelayCaptureController;
import com.melnetor.selfie.camera.OrientationListener;
import com.melnetor.selfie.editor.EditorActivity;
import com.melnetor.selfie.editor.VideoActivity;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the camera's preview through the chosen filter, with the capture controls, the
 * self-timer, flash, collage, orientation and brightness.
 */
public class CameraActivity extends BaseActivity implements Camera.PreviewCallback,
		DelayCaptureController.CaptureCallback, OrientationListener.OrientationCallback {
	/**
	 * The only request code onActivityResult reacts to, and only with RESULT_OK and data.
	 */
	public static final int REQUEST_EDIT = 1;
	/**
	 * Self-timer choices cycled by the timer button; the selected entry is passed to
	 * setCaptureCount.
	 */
	private static final int[] TIMER_SECONDS = { 0, 3, 10 };

	private FilterView filterView;
	private CaptureControls controls;
	/**
	 * Null while paused or when openCamera failed; each use in this class checks for null first.
	 */
	Camera camera = null;
	private DelayCaptureController delayController;
	OrientationListener orientationListener;
	private final CameraFlashHelper flashHelper = new CameraFlashHelper();
	private TextView countdownText;
	private Button flashButton;
	private Button timerButton;
	/**
	 * Indexes TIMER_SECONDS; flashIndex likewise indexes the mode list the flash helper returns.
	 */
	private int timerIndex = 0;
	private int flashIndex = 0;
	/**
	 * The first layout, one full-frame cell, is the default, so captures start as single shots.
	 */
	private List<Collage> collages = Collage.getCollages();
	private Collage collage = collages.get(0);
	/**
	 * Last brightness on a 0..1 scale; each drag starts from it.
	 */
	private float brightness = 0.5f;
	/**
	 * Where the current drag began; each move is measured from here, not from the previous event.
	 */
	private float touchStartY;
	private float touchStartBrightness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config.pageName = "camera";
		setContentView(R.layout.activity_camera);
		filterView = (FilterView) findViewById(R.id.camera_filter_view);
		countdownText = (TextView) findViewById(R.id.countdown_text);
		// Inserting at index 1 places the controls just after the root's first child, so they draw
		// over it.
		controls = new CaptureControls(this, filterView);
		((ViewGroup) findViewById(R.id.camera_root)).addView(controls.getRootView(), 1);
		// Inflates the camera's own top bar into the controls, so the flash and timer buttons
		// exist only after this and must be looked up afterwards.
		View.inflate(this, R.layout.view_mode_camera_top, controls.topContainer);
		flashButton = (Button) findViewById(R.id.flash_button);
		timerButton = (Button) findViewById(R.id.timer_button);

		delayController = new DelayCaptureController(this);
		orientationListener = new OrientationListener(this, this);
		orientationListener.setCallback(this);

		// Choosing a layout restarts collage progress: the cell count becomes sampleCount and any
		// photos gathered for the previous layout are dropped.
		controls.collageAdapter = new CollageAdapter(this, collages, 0, new CollageListItemView.OnCollageListener() {
			@Override
			public void onCollageSelected(Collage selected) {
				collage = selected;
				config.sampleCount = selected.getCellCount();
				config.sampleIndex = 0;
				config.clearPhotoUris();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		controls.collageRecycler.setLayoutManager(layoutManager);
		controls.collageRecycler.setAdapter(controls.collageAdapter);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.takePic:
					// A second tap during a countdown cancels it instead of starting another.
					if (delayController.isCapturing()) {
						delayController.cancelCapture();
					} else {
						delayController.setCaptureCount(TIMER_SECONDS[timerIndex]);
						delayController.startCapture();
					}
					break;
				case R.id.timer_button:
					// Wraps through 0, 1, 2, so the timer cycles 0, 3, 10, 0 seconds.
					timerIndex = (timerIndex + 1) % TIMER_SECONDS.length;
					timerButton.setText(getString(R.string.timer) + " " + TIMER_SECONDS[timerIndex]);
					break;
				case R.id.flash_button:
					cycleFlash();
					break;
				case R.id.collage_button:
					// Passes panel 3 while the collage list is hidden and 0 while it shows.
					controls.showPanel(controls.collageRecycler.getVisibility() == View.VISIBLE ? 0 : 3);
					break;
				case R.id.setting_button:
					startActivity(new Intent(CameraActivity.this, SettingActivity.class));
					break;
				case R.id.video_button:
					startActivity(new Intent(CameraActivity.this, VideoActivity.class));
					break;
				}
			}
		};
		for (int id : new int[] { R.id.takePic, R.id.timer_button, R.id.flash_button, R.id.collage_button,
				R.id.setting_button, R.id.video_button }) {
			findViewById(id).setOnClickListener(clickListener);
		}

		// A vertical drag on the preview sets the exposure: up brightens, down darkens.
		filterView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchStartY = event.getY();
					touchStartBrightness = brightness;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Moving up by the full view height adds 1; starting at 0.5, a 100 px upward
					// drag on a 400 px view gives 0.75. Math.max keeps the divisor at least 1
					// before layout.
					float b = touchStartBrightness + (touchStartY - event.getY()) / Math.max(1, v.getHeight());
					// isFirstIn is true only when the move carries no batched history samples.
					setBrightness(Math.max(0f, Math.min(1f, b)), event.getHistorySize() == 0);
				}
				// Consuming the down event is what makes the view keep receiving the move events
				// of the drag.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopened on every resume because onPause releases it; may come back null.
		camera = openCamera(this);
		// Unpauses rendering so frames from the reopened camera show.
		filterView.onActivityResume();
		controls.refreshFilterStates();
		orientationListener.enable();
	}

	@Override
	protected void onPause() {
		// Stops rotation callbacks and any running countdown first, so no capture fires while
		// paused, then stops rendering before the camera is released and the reference dropped.
		orientationListener.disable();
		delayController.cancelCapture();
		filterView.onActivityPause();
		releaseCamera(camera);
		camera = null;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (controls.isPanelShowing()) {
			controls.hidePanels();
		} else {
			super.onBackPressed();
		}
	}

	/** Opens the camera and sends its preview frames to the activity; null when none can be had. */
	public static Camera openCamera(Activity activity) {
		try {
			// Failures to open or start the camera surface as RuntimeException and turn into a
			// null return.
			Camera camera = Camera.open();
			// The cast needs the activity to implement Camera.PreviewCallback; a
			// ClassCastException is also a RuntimeException and so also yields null.
			camera.setPreviewCallback((Camera.PreviewCallback) activity);
			camera.startPreview();
			return camera;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static void releaseCamera(Camera camera) {
		if (camera != null) {
			// Detaching the callback first stops frames reaching the activity while the camera
			// goes away.
			camera.setPreviewCallback(null);
			camera.release();
		}
	}

	/** An NV21 preview frame as an ARGB bitmap. */
	public static Bitmap frameToBitmap(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int lum = nv21[y * width + x] & 0xff;
				// NV21 holds the full Y plane, then interleaved V,U bytes at half resolution both
				// ways, so each 2x2 block shares one pair; y >> 1 picks the chroma row and x & ~1
				// the pair's first byte. For width 640, pixel (5, 3) reads V at 640 * height + 640
				// + 4.
				int uv = width * height + (y >> 1) * width + (x & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				// BT.601 conversion; with lum 100 and v 20, red is 100 + 28.04, clamped and
				// truncated to 128.
				int r = clamp(lum + 1.402f * v);
				int g = clamp(lum - 0.344f * u - 0.714f * v);
				int b = clamp(lum + 1.772f * u);
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float value) {
		return value < 0 ? 0 : value > 255 ? 255 : (int) value;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The preview size comes from the camera's parameters on each frame, and each frame builds
		// a new bitmap and a full render.
		Camera.Size size = cam.getParameters().getPreviewSize();
		filterView.setImage(frameToBitmap(data, size.width, size.height));
	}

	private void cycleFlash() {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		List<String> modes = flashHelper.getFlashModes(params);
		if (modes == null) {
			return;
		}
		// Advances before applying, so the first tap picks the second mode; the index wraps at the
		// list size.
		flashIndex = (flashIndex + 1) % modes.size();
		params.setFlashMode(modes.get(flashIndex));
		camera.setParameters(params);
		flashButton.setText(getString(R.string.flash) + " " + modes.get(flashIndex));
	}

	private void setBrightness(float value, boolean isFirstIn) {
		brightness = value;
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			// Maps 0..1 linearly onto the camera's compensation range; with -12..12, 0.5 gives 0
			// and 0.75 gives 6.
			int min = params.getMinExposureCompensation(), max = params.getMaxExposureCompensation();
			params.setExposureCompensation(Math.round(min + (max - min) * value));
			camera.setParameters(params);
		}
		// The brightness indicator updates even with no camera open.
		controls.showBrightness(value, isFirstIn);
	}

	/**
	 * Saves the shown frame through the filter (and unfiltered too while save_origin_image is on).
	 * A single shot opens the editor on it; a collage waits for all its cells, then composes them.
	 */
	private void takePhoto() {
		// No frame has arrived yet, so there is nothing to save.
		if (!filterView.hasImage()) {
			return;
		}
		long dateTaken = System.currentTimeMillis();
		StorageUtils.prepareDirectory();
		String path = FileNameUtil.getImagePath(dateTaken);
		// Writes the frame through the current filter settings, plus the watermark when it is on.
		filterView.saveTo(path, null);
		StorageUtils.insertImage(path, dateTaken, 0, filterView.getImage().getWidth() * filterView.getImage().getHeight(),
				null, getContentResolver());
		if (config.isSaveOriginImage()) {
			// The unfiltered copy goes beside the filtered one, so photo.jpg is also saved as
			// photo_origin.jpg.
			String originPath = path.replace(".jpg", "_origin.jpg");
			if (writeJpeg(filterView.getImage(), originPath)) {
				StorageUtils.insertImage(originPath, dateTaken, 0, 0, null, getContentResolver());
			}
		}
		Uri uri = Uri.fromFile(new File(path));
		// A sampleCount above 1 means a multi-cell collage: each shot's file is stored and
		// counted, and the editor opens only after the last cell.
		if (config.sampleCount > 1) {
			config.addPhotoUri(uri);
			config.sampleIndex++;
			// With four cells, shots one to three return here; the fourth brings sampleIndex to 4
			// and goes on to compose.
			if (config.sampleIndex < config.sampleCount) {
				return;
			}
			List<Bitmap> photos = new ArrayList<Bitmap>();
			for (Uri photo : config.getPhotoUris()) {
				photos.add(BitmapFactory.decodeFile(photo.getPath()));
			}
			// The first photo's size sets the collage canvas, and every photo is scaled into its
			// cell.
			Bitmap first = photos.get(0);
			Bitmap composed = collage.compose(photos, first.getWidth(), first.getHeight());
			// Asks FileNameUtil for a path from dateTaken + 1 rather than the dateTaken used for
			// the last cell's file.
			path = FileNameUtil.getImagePath(dateTaken + 1);
			if (!writeJpeg(composed, path)) {
				// On a failed write the collected photos and sampleIndex stay as they are.
				return;
			}
			uri = Uri.fromFile(new File(path));
			// Progress resets only after the composed image is written, ready for the next
			// collage.
			config.sampleIndex = 0;
			config.clearPhotoUris();
		}
		// Single shots and finished collages both open the editor here.
		startActivityForResult(new Intent(this, EditorActivity.class).setData(uri), REQUEST_EDIT);
	}

	private static boolean writeJpeg(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
			// The editor returns a PhotoInfo under this key.
			GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) data.getSerializableExtra("savePathResult");
			Bitmap saved = BitmapFactory.decodeFile(info.path);
			if (saved != null) {
				// A 128 px wide thumbnail that keeps the aspect ratio; 1080 x 1920 gives 128 x 227
				// by integer division.
				controls.setPreviewBitmap(Bitmap.createScaledBitmap(saved, 128, 128 * saved.getHeight() / saved.getWidth(), true));
			}
		}
	}

	@Override
	public boolean isSoundEnabled() {
		return delayController.isSoundEnabled();
	}

	@Override
	public boolean isShutterEnabled() {
		// The shutter stays allowed until the activity starts finishing.
		return !isFinishing();
	}

	@Override
	public void onCaptureCancelled() {
		// Clearing the flag makes the next shutter tap start a countdown rather than cancel one.
		delayController.setCapturing(false);
		countdownText.setVisibility(View.GONE);
		controls.enableButtons();
	}

	@Override
	public void onCaptureStarted() {
		// Everything waits for the countdown but the shutter, whose second tap cancels it.
		controls.disableButtons();
		controls.captureButton.setEnabled(true);
	}

	@Override
	public void onCountdownTick(int count) {
		// A count of 0 hides the text.
		countdownText.setText(String.valueOf(count));
		countdownText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCaptureFinished() {
		// The controls are re-enabled before takePhoto, which may leave for the editor.
		delayController.setCapturing(false);
		controls.enableButtons();
		takePhoto();
	}

	@Override
	public void onRotationChanged(int rotation) {
		View[] buttons = { controls.captureButton, controls.shuffleButton, controls.filterButton,
				controls.beautyButton, controls.blurButton, controls.vignetteButton, flashButton, timerButton,
				findViewById(R.id.collage_button), findViewById(R.id.setting_button), findViewById(R.id.video_button) };
		for (View button : buttons) {
			// Counter-rotates to keep buttons upright: rotation 90 gives 270, and 0 stays 0.
			button.setRotation((360 - rotation) % 360);
		}
	}
}

/*
 * Exercises the camera screen under Robolectric by feeding synthetic preview frames through the
 * shadow camera and pressing its controls. It covers the shutter with and without the timer,
 * collage layouts, the filter list, blur and vignette, flash, orientation and brightness dragging.
 * Shots reach the editor through startActivityForResult, so tests read the photo from the file the
 * editor intent names and compare its grey levels with the level they fed. AppConfig is a shared
 * singleton, so setUp resets its collage counters, filter index and photo URIs before building a
 * new activity. Tests set its preferences before the shot they affect.
 */
package com.melnetor.selfie.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.TestSupport;
import com.melnetor.selfie.editor.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	/**
	 * Built fresh in setUp for every test.
	 */
	private CameraActivity activity;

	@Before
	public void setUp() throws Exception {
		// Registers the media provider that accepts rows naming their file in _data, which saving
		// a shot inserts.
		TestSupport.useLegacyMediaStore();
		// sampleCount is the number of cells in the chosen collage and sampleIndex counts shots
		// taken toward it; both live in the singleton and would otherwise carry over from an
		// earlier test.
		AppConfig.getInstance().sampleCount = 0;
		AppConfig.getInstance().sampleIndex = 0;
		AppConfig.getInstance().filterIndex = 0;
		AppConfig.getInstance().clearPhotoUris();
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
	}

	/** Feeds one NV21 frame of a single grey level. */
	private void feed(int level) {
		// The frame has to match the current preview size or the callback's data would be the
		// wrong length.
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// The first width*height bytes are the Y plane, set to the level; the rest is the chroma
		// plane at 128, which carries no colour, so the frame is plain grey at that level.
		Arrays.fill(frame, 0, size.width * size.height, (byte) level);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		shadowOf(activity.camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent waitForEditor() throws Exception {
		// peek leaves the intent in place for the wait; get then removes it, so a later wait sees
		// only the next shot.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditorActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	/**
	 * A RecyclerView makes no children until it is measured and laid out; an exact 2000 x 200 size
	 * leaves room for the items the tests click by index.
	 */
	private RecyclerView laidOut(int id) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(id);
		recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 2000, 200);
		return recycler;
	}

	private int grey(Bitmap bitmap, int x, int y) {
		// The low byte of an ARGB pixel is blue, which is enough as a grey level because the fed
		// frames are grey.
		return bitmap.getPixel(x, y) & 0xff;
	}

	@Test
	public void shutterWithoutTimerOpensEditorOnFrameAndShowsResult() throws Exception {
		// Keep-original on so the _origin copy is written, and watermark off so it does not change
		// the pixels measured.
		AppConfig.getInstance().setBooleanPref("save_origin_image", true);
		AppConfig.getInstance().setBooleanPref("set_watermark", false);
		feed(200);
		activity.findViewById(R.id.takePic).performClick();
		Intent editor = waitForEditor();
		Bitmap photo = BitmapFactory.decodeFile(editor.getData().getPath());
		// Allowing 40 levels either side of the fed 200 leaves room for JPEG loss and processing.
		assertTrue(Math.abs(grey(photo, photo.getWidth() / 2, photo.getHeight() / 2) - 200) < 40);
		// The original sits beside the photo under the same name with _origin before .jpg.
		assertTrue(new File(editor.getData().getPath().replace(".jpg", "_origin.jpg")).exists());

		// the next shot works too
		activity.findViewById(R.id.takePic).performClick();
		// A second shot opens the editor again, so the first capture left the shutter ready.
		waitForEditor();

		GalleryUtil.PhotoInfo info = new GalleryUtil.PhotoInfo();
		info.path = editor.getData().getPath();
		// Delivers the editor's result as PhotoInfo under savePathResult; the screen then shows
		// that photo in its preview image.
		shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("savePathResult", info));
		assertNotNull(((ImageView) activity.findViewById(R.id.preview_image)).getDrawable());
	}

	@Test
	public void timerCountsDownAndSecondTapCancels() throws Exception {
		feed(120);
		// The timer button turns on the countdown used by the next shutter tap.
		activity.findViewById(R.id.timer_button).performClick();
		activity.findViewById(R.id.takePic).performClick();
		final TextView countdown = (TextView) activity.findViewById(R.id.countdown_text);
		// The countdown starts at 3 and runs off the main looper's clock, so waitFor drains it
		// until that digit shows.
		TestSupport.waitFor(() -> "3".equals(countdown.getText().toString()));
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// The filter control is disabled while counting down.
		assertFalse(activity.findViewById(R.id.ctfilter).isEnabled());
		// A second shutter tap cancels: the countdown hides and the filter control is enabled
		// again.
		activity.findViewById(R.id.takePic).performClick();
		assertEquals(View.GONE, countdown.getVisibility());
		assertTrue(activity.findViewById(R.id.ctfilter).isEnabled());
		// Waiting past the next tick and idling shows the cancelled countdown does not take a shot
		// later.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		activity.findViewById(R.id.takePic).performClick();
		// A new countdown reaches 1 and then opens the editor with a written photo.
		TestSupport.waitFor(() -> "1".equals(countdown.getText().toString()));
		Intent editor = waitForEditor();
		assertTrue(new File(editor.getData().getPath()).exists());
	}

	@Test
	public void twoCellCollageComposesTwoFrames() throws Exception {
		activity.findViewById(R.id.collage_button).performClick();
		RecyclerView list = laidOut(R.id.collage_recycler_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Child 1 is the two-cell layout and sets sampleCount to 2; child 3 is locked, shows a
		// toast and leaves the count at 2.
		list.getChildAt(1).findViewById(R.id.collage_item_view).performClick();
		assertEquals(2, AppConfig.getInstance().sampleCount);
		list.getChildAt(3).findViewById(R.id.collage_item_view).performClick();
		assertEquals(activity.getString(R.string.collage_locked), ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppConfig.getInstance().sampleCount);

		// another panel closes the collage list; the filters show alone and take taps
		activity.findViewById(R.id.ctfilter).performClick();
		// Opening the filter panel hid the collage list.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_filter_panel).getVisibility());
		RecyclerView filters = laidOut(R.id.filter_recyclerView_view);
		FilterView preview = (FilterView) activity.findViewById(R.id.camera_filter_view);
		Filter before = preview.getFilter();
		// The third filter item sets filterIndex to 2 and gives the preview a different Filter
		// object.
		filters.getChildAt(2).performClick();
		assertEquals(2, AppConfig.getInstance().filterIndex);
		assertNotSame(before, preview.getFilter());
		// the collage button toggles its list
		activity.findViewById(R.id.collage_button).performClick();
		// The collage button opens its list and hides the filter panel, and a second press closes
		// the list.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.camera_filter_panel).getVisibility());
		activity.findViewById(R.id.collage_button).performClick();
		assertEquals(View.GONE, list.getVisibility());

		AppConfig.getInstance().setBooleanPref("set_watermark", false);
		// The bright frame is shot first: it only moves sampleIndex to 1 and opens no editor, and
		// the dark shot below completes the collage.
		feed(230);
		activity.findViewById(R.id.takePic).performClick();
		TestSupport.waitFor(() -> AppConfig.getInstance().sampleIndex == 1);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		feed(30);
		activity.findViewById(R.id.takePic).performClick();
		Bitmap composed = BitmapFactory.decodeFile(waitForEditor().getData().getPath());
		int x = composed.getWidth() / 2;
		// Top quarter bright and bottom quarter dark show the two cells stacked in shot order;
		// sampleIndex then returns to 0 for the next collage.
		assertTrue(grey(composed, x, composed.getHeight() / 4) > 150);
		assertTrue(grey(composed, x, composed.getHeight() * 3 / 4) < 100);
		assertEquals(0, AppConfig.getInstance().sampleIndex);
	}

	@Test
	public void blurAndVignetteToggleThePreviewAndThePhoto() throws Exception {
		FilterView preview = (FilterView) activity.findViewById(R.id.camera_filter_view);
		// Blur goes on and then off; tapBlur checks preview, button image and stored preference on
		// both sides of each tap.
		TestSupport.tapBlur(activity, preview, false);
		TestSupport.tapBlur(activity, preview, true);

		AppConfig.getInstance().setBooleanPref("set_watermark", false);
		feed(200);
		activity.findViewById(R.id.takePic).performClick();
		Bitmap plain = BitmapFactory.decodeFile(waitForEditor().getData().getPath());
		// Vignette on shows its hint text and pressed image.
		activity.findViewById(R.id.ctvignette).performClick();
		assertEquals(activity.getString(R.string.vignette_hint_open),
				((TextView) activity.findViewById(R.id.filter_progress_text)).getText().toString());
		assertEquals(R.drawable.vignette_pressed, TestSupport.imageRes(activity, R.id.ctvignette));
		activity.findViewById(R.id.takePic).performClick();
		Bitmap shaded = BitmapFactory.decodeFile(waitForEditor().getData().getPath());
		// A corner at least 40 levels darker than in the plain shot shows the vignette reaches the
		// saved photo and not only the preview.
		assertTrue(grey(shaded, 0, 0) < grey(plain, 0, 0) - 40);
		// Turning it off again sets the preview's vignette back to 0.
		activity.findViewById(R.id.ctvignette).performClick();
		assertEquals(0f, preview.getVignette(), 0f);
		assertEquals(R.drawable.shade_corner_selector, TestSupport.imageRes(activity, R.id.ctvignette));
	}

	@Test
	public void flashCyclesCameraModes() {
		// Parameters are changed on a copy and written back, since changes take effect only
		// through setParameters.
		Camera.Parameters params = activity.camera.getParameters();
		shadowOf(params).setSupportedFlashModes("off", "auto", "torch");
		activity.camera.setParameters(params);
		activity.findViewById(R.id.flash_button).performClick();
		assertEquals("auto", activity.camera.getParameters().getFlashMode());
		activity.findViewById(R.id.flash_button).performClick();
		activity.findViewById(R.id.flash_button).performClick();
		assertEquals("on", activity.camera.getParameters().getFlashMode());
	}

	@Test
	public void orientationRotatesButtonsAndDragSetsBrightness() {
		// Device angles 80 and 120 both give buttons a 270 degree rotation, so a band of angles
		// maps to one rotation.
		activity.orientationListener.onOrientationChanged(80);
		assertEquals(270f, activity.findViewById(R.id.takePic).getRotation(), 0f);
		assertEquals(270f, activity.findViewById(R.id.setting_button).getRotation(), 0f);
		activity.orientationListener.onOrientationChanged(120);
		assertEquals(270f, activity.findViewById(R.id.takePic).getRotation(), 0f);

		View preview = activity.findViewById(R.id.camera_filter_view);
		// The layout gives the preview a height of 1000; dragging up from y 500 to 250 is a
		// quarter of that, read as brightness 25.
		preview.layout(0, 0, 100, 1000);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 500, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 250, 0));
		assertEquals(activity.getString(R.string.camera_brightness) + ": 25",
				((TextView) activity.findViewById(R.id.filter_progress_text)).getText().toString());
	}
}

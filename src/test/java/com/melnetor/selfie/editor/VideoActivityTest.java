/*
 * Robolectric tests of the video screen, which is always reached the way a user reaches it: the
 * camera screen is set up, its video button is tapped, and VideoActivity is built from the intent
 * that the tap started. openVideo stores that screen in the activity field, which record and every
 * test then read, so openVideo (or recordClip, which calls it) must run first. record taps the
 * shutter to start, feeds flat preview frames through the shadow camera, taps again to stop and
 * drains the main looper. The tests then check the review controls, the blur toggle across
 * screens, music and voice-over, saving and sharing, and an empty recording.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.TestSupport;
import com.melnetor.selfie.camera.BeautyPreferences;
import com.melnetor.selfie.camera.VideoReviewMode;
import com.melnetor.selfie.capture.CameraActivity;
import com.melnetor.selfie.capture.MusicAdapter;
import com.ufotosoft.share.ui.activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	/**
	 * Set by openVideo; a second openVideo or recordClip in the same test replaces it with a new
	 * video screen.
	 */
	private VideoActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.useLegacyMediaStore();
	}

	/** Opens the video screen from the camera screen, and returns the camera screen. */
	private ActivityController<CameraActivity> openVideo() {
		// setup() takes the camera screen through create, start and resume, so its views exist
		// before the click.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity camera = controller.get();
		camera.findViewById(R.id.video_button).performClick();
		// The video button starts the next screen for a result; the intent is taken from the
		// shadow and VideoActivity is built from it, so it gets the same extras the camera screen
		// sent.
		Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;
		activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// Returned so a test can pause and resume the camera screen later and come back to it.
		return controller;
	}

	/** Opens the video screen and records a clip of fed preview frames. */
	private void recordClip(int frames) throws Exception {
		openVideo();
		record(frames);
	}

	/**
	 * Needs openVideo first; the first tap starts recording, and the screen must stay on while it
	 * lasts.
	 */
	private void record(int frames) throws Exception {
		activity.findViewById(R.id.takePic).performClick();
		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		// 3/2 bytes per pixel is the size of one YUV 4:2:0 preview frame such as the default NV21;
		// a 640x480 preview, for example, gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < frames; i++) {
			// Each frame is one flat level (60, 80, 100 for three frames), so every frame differs
			// from the one before.
			Arrays.fill(frame, (byte) (60 + i * 20));
			shadowOf(activity.camera).invokePreviewCallback(frame);
			// The pause lets real time pass between frames, so the recorded duration checked later
			// is above zero.
			Thread.sleep(100);
		}
		activity.findViewById(R.id.takePic).performClick();
		// Runs the work the stop tap posted, such as the switch to the review controls, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A RecyclerView makes no item views until it is measured and laid out, so an exact 2000x200
	 * layout is forced to make getChildAt return items.
	 */
	private RecyclerView laidOut(int id) {
		RecyclerView recycler = (RecyclerView) activity.controls.getRootView().findViewById(id);
		recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 2000, 200);
		return recycler;
	}

	@Test
	public void recordThenReviewWithFilterBeautyAndToggles() throws Exception {
		recordClip(3);
		// Stopping the recording swaps the controls for the review mode, and the keep-screen-on
		// flag is cleared again.
		assertTrue(activity.controls instanceof VideoReviewMode);
		assertTrue(activity.videoView.getDuration() > 0);
		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);

		activity.findViewById(R.id.ctfilter).performClick();
		RecyclerView filters = laidOut(R.id.filter_recyclerView_view);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_filter_panel).getVisibility());
		// The third filter item is expected to be "Mono" at strength 0.7, with its name shown in
		// the progress text.
		filters.getChildAt(2).performClick();
		assertEquals("Mono", activity.videoView.getFilter().getName());
		assertEquals(0.7f, activity.videoView.getStrength(), 0.001f);
		assertEquals("Mono", ((TextView) activity.findViewById(R.id.filter_progress_text)).getText().toString());

		activity.findViewById(R.id.ctpercent).performClick();
		// The hint is the string resource with the level number appended, here "4".
		activity.findViewById(R.id.beauty_level_four).performClick();
		assertEquals(activity.getString(R.string.makeup_level_hint) + 4,
				((TextView) activity.findViewById(R.id.filter_progress_text)).getText().toString());

		// The vignette button toggles between 1 and 0, and the off state is also written to
		// BeautyPreferences.
		activity.findViewById(R.id.ctvignette).performClick();
		assertEquals(1f, activity.videoView.getVignette(), 0f);
		activity.findViewById(R.id.ctvignette).performClick();
		assertEquals(0f, activity.videoView.getVignette(), 0f);
		assertFalse(BeautyPreferences.getInstance(activity).isVignetteEnabled());
	}

	@Test
	public void keptBlurShowsOnEveryScreenAndEachTapFlipsIt() throws Exception {
		// The expected blur states passed to tapBlur alternate across the video screen, the
		// review, the camera screen and the next review, so the state set on one screen carries to
		// the next.
		ActivityController<CameraActivity> cameraScreen = openVideo();
		// before recording, then in the review
		TestSupport.tapBlur(activity, activity.videoView, false);
		record(3);
		TestSupport.tapBlur(activity, activity.videoView, true);
		TestSupport.tapBlur(activity, activity.videoView, false);

		// back on the camera screen, and in the next review
		CameraActivity camera = cameraScreen.pause().resume().get();
		TestSupport.tapBlur(camera, (FilterView) camera.findViewById(R.id.camera_filter_view), true);
		TestSupport.tapBlur(camera, (FilterView) camera.findViewById(R.id.camera_filter_view), false);
		// Opens a new video screen from the camera screen and records again; activity now points
		// at the new one.
		recordClip(3);
		TestSupport.tapBlur(activity, activity.videoView, true);
	}

	@Test
	public void musicItemsAndVoiceOverRunToTheEnd() throws Exception {
		recordClip(3);
		activity.findViewById(R.id.tb_audio).performClick();
		RecyclerView music = laidOut(R.id.video_music_recycler_view);
		assertEquals(View.VISIBLE, music.getVisibility());

		// The first item mutes the clip; the second unmutes it and picks DEFAULT_AUDIO, whose file
		// must exist.
		music.getChildAt(0).performClick();
		assertTrue(activity.recorder.isMuted());
		music.getChildAt(1).performClick();
		assertFalse(activity.recorder.isMuted());
		assertEquals(VideoActivity.DEFAULT_AUDIO, activity.recorder.getAudioSource());
		assertTrue(AudioRecorder.resolve(VideoActivity.DEFAULT_AUDIO).exists());

		// The last item is the voice-over recorder; recordState becomes 1 at once, then waitFor
		// polls until its icon reaches 2 with progress 100, and its file becomes the audio source.
		final MusicAdapter.RecordView record = (MusicAdapter.RecordView) music.getChildAt(music.getChildCount() - 1);
		record.performClick();
		assertEquals(1, activity.recordState);
		TestSupport.waitFor(() -> record.getRecordIcon() == 2);
		assertEquals(100, record.getProgress());
		assertEquals("/sdcard/record_audio.pcm", activity.recorder.getAudioSource());
		assertFalse(activity.recorder.isMuted());
		assertTrue(AudioRecorder.resolve("/sdcard/record_audio.pcm").exists());

		// a tap pauses the voice-over, the next plays it again
		record.performClick();
		assertEquals(1, record.getRecordIcon());
		record.performClick();
		assertEquals(2, record.getRecordIcon());
	}

	@Test
	public void doneSavesClipAndOpensShareScreen() throws Exception {
		recordClip(3);
		// In review the shutter acts as done; saving runs off the main thread, so waitFor polls
		// until the share screen has been started.
		activity.findViewById(R.id.takePic).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(233, share.requestCode);
		assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
		assertEquals("video/mp4", share.intent.getType());
		File clip = new File(share.intent.getStringExtra("shareImagePath"));
		// The saved clip is named VID_ plus digits plus .mp4 and must not be empty.
		assertTrue(clip.getName().matches("VID_\\d+\\.mp4"));
		assertTrue(clip.length() > 0);
		// The first insert into the content resolver must record the clip's own path as its DATA
		// column.
		assertEquals(clip.getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Video.Media.DATA));

		// the top Share button saves the clip anew and opens the share screen too
		activity.findViewById(R.id.share_image).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(233, shared.requestCode);
		assertTrue(new File(shared.intent.getStringExtra("shareImagePath")).length() > 0);

		// Registers one app that takes ACTION_SEND of video/mp4, so the share grid has exactly
		// that target at position 0.
		TestSupport.installTarget(activity, new Intent(Intent.ACTION_SEND).setType("video/mp4"), "com.example.player.Receive");
		ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
		// The share screen sets its grid as the content view, so the grid is the first child of
		// android.R.id.content.
		GridView grid = (GridView) ((android.view.ViewGroup) shareScreen.findViewById(android.R.id.content)).getChildAt(0);
		grid.performItemClick(null, 0, 0);
		Intent sent = shadowOf(shareScreen).getNextStartedActivity();
		assertEquals("com.example.player.Receive", sent.getComponent().getClassName());
		// The target must receive the same Uri the video screen put in the share intent's data.
		assertEquals(share.intent.getData(), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.back_image).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyRecordingOpensNothing() throws Exception {
		// With no frames nothing is recorded, so the done tap must start no screen; the sleep and
		// idle give any background save time to finish before the check.
		recordClip(0);
		activity.findViewById(R.id.takePic).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}

/*
 * Drives the settings screen under Robolectric, reaching it the way a user does: through the
 * camera screen's settings button. It checks the toggle rows, the tablet layout, feedback, update
 * checks and the links out. Each test starts from openSettings, which builds the camera activity,
 * takes the intent its button starts and builds settings from that intent. tap sends a down/up
 * touch pair to a row, and setOnline changes the shadow connectivity state. The feedback and
 * update locations are pointed at a per-test temporary folder through system properties, so tests
 * write files there for the screen to pick up and then wait for it to react.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.selfie.capture.CameraActivity;
import com.ufotosoft.activities.modelsearch.GlobalModelSearchActivity;
import com.umeng.fb.ConversationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Gives each test an empty directory that the feedback and update properties point into; JUnit
	 * deletes it after the test, so files one test writes never reach the next.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// The feedback property names a directory: tests drop dev_replies.txt into it and look for
		// user_replies.txt appearing there.
		System.setProperty("umeng.fb.server", server.newFolder("feedback").getPath());
		// The update property is a file URI rather than a plain path; the file need not exist yet,
		// since updateCheckComparesVersionCodes writes it later.
		System.setProperty("umeng.update.server", new File(server.getRoot(), "update.properties").toURI().toString());
	}

	/** Opens settings from the camera screen's settings button. */
	private SettingActivity openSettings() {
		// setup() takes the camera activity through create, start and resume, so its settings
		// button is wired before the click.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(R.id.setting_button).performClick();
		// getNextStartedActivity removes the recorded intent as it returns it; the check below
		// makes sure the button led to settings.
		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands settings whatever the camera put on it.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Runs what settings posted to the main looper during setup, so callers see the views
		// after those tasks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Dispatches a raw down/up pair instead of calling performClick, so the row's touch handling
	 * runs as for a finger; both events share one timestamp and the point (1, 1) inside the row.
	 */
	private void tap(SettingActivity activity, int rowId) {
		View row = activity.findViewById(rowId);
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * One NetworkInfo fills the mobile slot, the wifi slot and the active network, so the screen
	 * sees the same state whichever it asks about.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void togglesFlipPreferencesAndImages() {
		SettingActivity activity = openSettings();
		// Starting state: keep-original off and watermark on, read from the resource each image's
		// drawable was created from.
		assertEquals(R.drawable.setting_off, TestSupport.imageRes(activity, R.id.save_image_next));
		assertEquals(R.drawable.setting_on, TestSupport.imageRes(activity, R.id.watermark_image_next));
		assertTrue(((TextView) activity.findViewById(R.id.set_version_txt)).getText().toString()
				.startsWith(activity.getString(R.string.update_version)));

		// One tap per row flips each preference; the asserts check both the stored AppConfig value
		// and the row's image.
		tap(activity, R.id.save_image_rl);
		tap(activity, R.id.watermark_rl);
		assertTrue(AppConfig.getInstance().isSaveOriginImage());
		assertFalse(AppConfig.getInstance().isWatermarkEnabled());
		assertEquals(R.drawable.setting_on, TestSupport.imageRes(activity, R.id.save_image_next));
		assertEquals(R.drawable.setting_off, TestSupport.imageRes(activity, R.id.watermark_image_next));

		// the placeholder ad has loaded in place of the logo
		assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_nativeadsview).getVisibility());
		// The logo area goes INVISIBLE rather than GONE, so it keeps its space while the ad view
		// shows.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.logo_top_rl).getVisibility());
	}

	/**
	 * The large qualifier makes Robolectric choose large-screen resources, under which the save,
	 * watermark and update rows are all GONE.
	 */
	@Test
	@Config(qualifiers = "large")
	public void tabletHidesSaveWatermarkAndUpdateRows() {
		SettingActivity activity = openSettings();
		assertEquals(View.GONE, activity.findViewById(R.id.save_image_rl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.watermark_rl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.check_version_rl).getVisibility());
	}

	@Test
	public void feedbackSyncShowsReplyBadgeAndOpensFeedback() throws Exception {
		// A reply is placed in the feedback folder before settings opens; the screen has to find
		// it without any tap.
		FileWriter out = new FileWriter(new File(System.getProperty("umeng.fb.server"), "dev_replies.txt"));
		out.write("Thanks, fixed in the next version\n");
		out.close();
		final SettingActivity activity = openSettings();
		// The sync finishes off the main thread, so waitFor polls and drains the main looper until
		// the badge shows.
		TestSupport.waitFor(() -> activity.findViewById(R.id.feedback_new_check_image).getVisibility() == View.VISIBLE);
		// The badge state is also stored as dev_reply in the umeng_fb preferences.
		assertTrue(activity.getSharedPreferences("umeng_fb", 0).getBoolean("dev_reply", false));

		// Opening feedback clears both the stored flag and the badge, then starts the conversation
		// screen.
		tap(activity, R.id.feed_back_rl);
		assertFalse(activity.getSharedPreferences("umeng_fb", 0).getBoolean("dev_reply", false));
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_new_check_image).getVisibility());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());

		// the user writes and sends a message from the feedback screen
		ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
		// The send control is reached as the third child of the input field's parent layout.
		feedback.input.setText("The timer is great");
		((android.view.ViewGroup) feedback.input.getParent()).getChildAt(2).performClick();
		// Sending is seen from the folder's side: user_replies.txt exists and is not empty.
		final File sent = new File(System.getProperty("umeng.fb.server"), "user_replies.txt");
		TestSupport.waitFor(() -> sent.exists() && sent.length() > 0);

		// With the network down, tapping the feedback row gives the network error toast.
		setOnline(false);
		tap(activity, R.id.feed_back_rl);
		assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs under the zh-rCN locale qualifier, where the update row is expected to be visible.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void updateCheckComparesVersionCodes() throws Exception {
		// The apk is an empty file; only its name matters, because the download is checked by that
		// name in the app's Downloads folder.
		File apk = server.newFile("selfie-2.apk");
		FileWriter props = new FileWriter(new File(server.getRoot(), "update.properties"));
		// versionCode 1 is not taken as newer than the app, so the check answers with the
		// update_info_1 toast.
		props.write("versionCode=1\nversion=1.0\nupdateLog=nothing new\npath=" + apk.getPath() + "\n");
		props.close();
		final SettingActivity activity = openSettings();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check_version_rl).getVisibility());
		tap(activity, R.id.check_version_rl);
		// The check finishes asynchronously; waitFor drains the main looper until the latest toast
		// has that text.
		TestSupport.waitFor(() -> activity.getString(R.string.update_info_1).equals(ShadowToast.getTextOfLatestToast()));

		// Rewriting the same file with versionCode 2 makes the next check find an update and show
		// a dialog.
		props = new FileWriter(new File(server.getRoot(), "update.properties"));
		props.write("versionCode=2\nversion=2.0\nupdateLog=a new filter\npath=" + apk.getPath() + "\n");
		props.close();
		tap(activity, R.id.check_version_rl);
		// getLatestDialog is null until some dialog has been built, hence the null test inside the
		// wait.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
		// The new_check_image badge marks that an update is available.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_check_image).getVisibility());
		// The right button accepts; the download is then awaited as a file named like the apk in
		// the app's external Downloads directory.
		dialog.findViewById(R.id.dialog_rightbutton).performClick();
		final File downloaded = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getName());
		TestSupport.waitFor(() -> downloaded.exists());

		// Offline, the same row gives the network error toast.
		setOnline(false);
		tap(activity, R.id.check_version_rl);
		assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void marketModelSearchAndBack() {
		SettingActivity activity = openSettings();
		tap(activity, R.id.love_me_rl);
		// Nothing handles the market intent yet, so the tap starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The URI built here has to equal the one the screen sends, which carries the app's
		// package name.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		// Registers a resolver for exactly this intent, so the same tap now starts an activity.
		TestSupport.installTarget(activity, market, "com.example.market.Market");
		tap(activity, R.id.love_me_rl);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(market.getData(), started.getData());

		tap(activity, R.id.model_search_rl);
		assertEquals(GlobalModelSearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Back finishes settings with slide_in_back as the enter animation.
		activity.findViewById(R.id.setting_back_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.slide_in_back, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}
}

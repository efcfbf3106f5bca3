/*
 * Checks the photo editor, which opens an image from an ACTION_EDIT intent and shows it through a
 * FilterView. Tests pick filters from a list, set each filter's strength, swipe between filters,
 * toggle blur and vignette, save and share. Each test builds a fresh editor from a small generated
 * PNG in a temporary folder and waits for the image to load, since loading finishes off the main
 * thread. Results are read from the view's bitmap, the saved JPEG, the result intent and the
 * recorded media insert, so pixel positions in the asserts refer to the 40 x 30 picture.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	/**
	 * A per-test directory for the source picture, deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * activity, filterView and list are set by open() and are only valid after it.
	 */
	private EditorActivity activity;
	private FilterView filterView;
	private LinearLayout list;

	@Before
	public void setUp() throws Exception {
		// Lets the save's media insert, which names its file in _data, be recorded.
		TestSupport.useLegacyMediaStore();
	}

	/** A 40 x 30 picture: a grey gradient with a red square. */
	private Uri makeImage() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				// Grey rises 3 per column, from 60 at x 0 to 177 at x 39; the red square covers x
				// and y 11 to 19, so its left edge lies between x 10 and 11.
				int v = 60 + x * 3;
				bitmap.setPixel(x, y, x > 10 && x < 20 && y > 10 && y < 20 ? 0xffd03020 : 0xff000000 | v << 16 | v << 8 | v);
			}
		}
		File file = folder.newFile("source.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the editor starts from exactly these pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(EditorActivity.class,
				new Intent(Intent.ACTION_EDIT, makeImage())).setup().get();
		filterView = (FilterView) activity.findViewById(R.id.edit_filter_view);
		list = (LinearLayout) activity.findViewById(R.id.edit_filter_list_layout);
		// Loading is asynchronous; waitFor drains the main looper until the view has an image.
		TestSupport.waitFor(() -> filterView.hasImage());
	}

	private Bitmap shown() {
		// The bitmap currently displayed, with the filter and effects applied.
		return ((BitmapDrawable) filterView.getDrawable()).getBitmap();
	}

	private FilterListItemView item(int position) {
		return (FilterListItemView) list.getChildAt(position);
	}

	@Test
	public void opensImageWithFirstFilterAtSeventy() throws Exception {
		open();
		assertEquals(item(0).getFilter(), filterView.getFilter());
		// The first filter is selected at strength 0.7.
		assertEquals(0.7f, filterView.getStrength(), 0.001f);
		assertEquals(40, shown().getWidth());

		// An editor built without any data, and only created, has to finish at once with the
		// invalid_file toast.
		Activity empty = Robolectric.buildActivity(EditorActivity.class).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(empty.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingFiltersAndStrengthKeepsEachLevel() throws Exception {
		open();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.edit_seekbar);
		// The first tap selects a filter and shows its name; a second tap on the selected filter
		// brings up the seek bar.
		item(2).performClick();
		assertEquals(item(2).getFilter(), filterView.getFilter());
		assertEquals(item(2).getFilterName(), ((TextView) activity.findViewById(R.id.edit_progress_text)).getText());
		assertEquals(View.GONE, bar.getVisibility());
		item(2).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Progress 40 maps to strength 0.4 and the label 40%.
		bar.setProgress(40);
		assertEquals(0.4f, filterView.getStrength(), 0.001f);
		assertEquals("40%", ((TextView) activity.findViewById(R.id.edit_progress_text)).getText().toString());

		// Each filter keeps its own level: item 1 opens at the default 0.7, and returning to item
		// 2 restores 0.4.
		item(1).performClick();
		assertEquals(0.7f, filterView.getStrength(), 0.001f);
		item(2).performClick();
		assertEquals(0.4f, filterView.getStrength(), 0.001f);

		// the last item has no level: the bar hides and the seek bar no longer sets a strength
		FilterListItemView last = item(list.getChildCount() - 1);
		// Its id of -1 marks the item that has no level.
		assertEquals(-1, last.getId());
		last.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		bar.setProgress(10);
		assertEquals(0.4f, filterView.getStrength(), 0.001f);
	}

	@Test
	public void swipesMoveThroughFiltersAndWrap() throws Exception {
		open();
		int count = list.getChildCount();
		// Swiping -1 from the first filter wraps to the last, and +1 wraps back to the first and
		// then moves on.
		activity.onSwipe(-1);
		assertEquals(item(count - 1).getFilter(), filterView.getFilter());
		activity.onSwipe(1);
		assertEquals(item(0).getFilter(), filterView.getFilter());
		activity.onSwipe(1);
		assertEquals(item(1).getFilter(), filterView.getFilter());

		// a level set on a swiped-to filter stays with that filter
		item(1).performClick();
		((SeekBar) activity.findViewById(R.id.edit_seekbar)).setProgress(20);
		// Level 20 was set on item 1; swiping back to the first filter shows its default 0.7, and
		// returning shows 0.2 again.
		activity.onSwipe(-1);
		assertEquals(0.7f, filterView.getStrength(), 0.001f);
		activity.onSwipe(1);
		assertEquals(0.2f, filterView.getStrength(), 0.001f);
	}

	@Test
	public void blurSoftensAndVignetteDarkensCorners() throws Exception {
		open();
		Bitmap before = shown();
		activity.findViewById(R.id.edit_blur_image).performClick();
		Bitmap blurred = shown();
		// the red square's sharp edge is softened
		assertNotEquals(before.getPixel(11, 15), blurred.getPixel(11, 15));
		// Blur is turned off first so the vignette is compared with the plain image.
		activity.findViewById(R.id.edit_blur_image).performClick();
		activity.findViewById(R.id.edit_vignette_image).performClick();
		Bitmap vignetted = shown();
		// (39, 0) is the top right corner, the brightest grey; its blue channel has to drop.
		assertTrue((vignetted.getPixel(39, 0) & 0xff) < (before.getPixel(39, 0) & 0xff));
		// The centre pixel (20, 15) is unchanged, so the vignette darkens only toward the edges.
		assertEquals(before.getPixel(20, 15), vignetted.getPixel(20, 15));
	}

	@Test
	public void saveWritesFilteredJpegWithWatermarkAndReturnsPhotoInfo() throws Exception {
		open();
		int mono = 0;
		// The mono filter is found by its key, since its list position is not fixed here.
		while (!"mono".equals(item(mono).getFilter().getKey())) {
			mono++;
		}
		// Select, open the bar and set 100, which is full strength.
		item(mono).performClick();
		item(mono).performClick();
		((SeekBar) activity.findViewById(R.id.edit_seekbar)).setProgress(100);
		activity.findViewById(R.id.edit_save_image).performClick();
		TestSupport.waitFor(() -> activity.findViewById(R.id.edit_save_toast_text).getVisibility() == View.VISIBLE);
		// Advances the main looper by one second so tasks posted with a delay after the toast run;
		// the activity is then finishing.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) shadowOf(activity).getResultIntent()
				.getSerializableExtra("savePathResult");
		Bitmap saved = BitmapFactory.decodeFile(info.path);
		assertEquals(40, saved.getWidth());
		// at full strength the red square came out grey
		int p = saved.getPixel(15, 15);
		// Red and blue within 30 of each other at the square's centre show the colour was removed.
		assertTrue(Math.abs(((p >> 16) & 0xff) - (p & 0xff)) < 30);
		// the watermark's white band covers the bottom right corner
		assertTrue((saved.getPixel(38, 29) & 0xff) > 200);
		// The first recorded media insert names the saved file in its DATA column.
		assertEquals(info.path, shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
	}

	@Test
	public void shareSendsSavedCopyToChosenApp() throws Exception {
		open();
		// Registers one app that takes image shares, so the picker grid has one entry.
		TestSupport.installTarget(activity, new Intent(Intent.ACTION_SEND).setType("image/*"), "com.example.chat.SendActivity");
		activity.findViewById(R.id.edit_share_image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.photopreview_gridview);
		assertEquals(1, grid.getAdapter().getCount());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info to restore it after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Offline, choosing the app gives the network error toast.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The copy is saved off the main thread before the share intent starts, so the test waits
		// for it.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chat.SendActivity", sent.getComponent().getClassName());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// EXTRA_STREAM points at a file that decodes as an image: the saved copy.
		assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
	}

	@Test
	public void shareBeforeTheImageLoadsSendsNothingAndDoesNotCrash() throws Exception {
		// Collects an exception thrown on any thread, which would otherwise end that thread
		// silently.
		final Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		// loading.png is never written, so the image never loads before the share is tried.
		activity = Robolectric.buildActivity(EditorActivity.class,
				new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(folder.getRoot(), "loading.png")))).setup().get();
		TestSupport.installTarget(activity, new Intent(Intent.ACTION_SEND).setType("image/*"), "com.example.chat.SendActivity");
		activity.findViewById(R.id.edit_share_image).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.photopreview_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Share work runs on a thread named EditorActivity worker; joining each such thread lets
		// it end before the asserts.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("EditorActivity worker")) {
				worker.join();
			}
		}
		// Removes the handler so it does not stay in place for later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelFinishesWithoutResult() throws Exception {
		open();
		// Cancel finishes with RESULT_CANCELED and no result data.
		activity.findViewById(R.id.edit_cancel_image).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}

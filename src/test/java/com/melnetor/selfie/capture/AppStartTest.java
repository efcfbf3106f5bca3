/*
 * Starts the app as a device would, with the real MainApplication and the launcher activity the
 * manifest declares. It then checks that a frame from the shadow camera reaches the filtered
 * preview. It also checks what application startup leaves behind: the shared app context, a loaded
 * filter list and the stored list of new filters.
 */
package com.melnetor.selfie.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterInitializer;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainApplication;
import com.melnetor.selfie.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AppStartTest {

	/** The real app starts in a fresh process: drop what the tests before cached. */
	@BeforeClass
	public static void freshProcess() throws Exception {
		// Clears the cached AppConfig preferences and BeautyPreferences instance so
		// MainApplication's startup builds them again instead of reusing ones left by other tests.
		TestSupport.resetSingletons();
	}

	@Test
	public void startLaunchesCameraScreenWithPreview() throws Exception {
		assertEquals(MainApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertNotNull(AppConfig.getInstance().appContext);
		assertTrue(FilterInitializer.getFilterGroups().length > 0);
		// the first start of this version lists the filters it brings as new
		assertEquals("vivid,fade,", RuntimeEnvironment.getApplication().getSharedPreferences("isFilterUnlocked", 0)
				.getString("newFilterNameList", ""));

		// as the home screen does: the manifest's launcher, started by the name it gives
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one launcher activity must match; its class is then loaded by name, as the home
		// screen would start it.
		assertEquals(1, launchers.size());
		String name = launchers.get(0).activityInfo.name;
		launch.setClassName(RuntimeEnvironment.getApplication(), name);
		CameraActivity activity = (CameraActivity) Robolectric
				.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		FilterView preview = (FilterView) activity.findViewById(R.id.camera_filter_view);
		assertNotNull(activity.findViewById(R.id.takePic));

		Camera camera = activity.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame holds width*height luma bytes plus half that many chroma bytes, hence * 3
		// / 2; for 640 x 480 that is 460800 bytes, and 128 throughout gives mid grey.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		// Idling runs anything the callback posted to the main looper before the preview is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.hasImage());
		// The preview image keeps the camera's preview width.
		assertEquals(size.width, preview.getImage().getWidth());
	}
}

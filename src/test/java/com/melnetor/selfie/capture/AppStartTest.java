package com.melnetor.selfie.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterInitializer;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLaunchesCameraScreenWithPreview() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		assertNotNull(AppConfig.getInstance().appContext);
		assertTrue(FilterInitializer.getFilterGroups().length > 0);
		// the first start of this version lists the filters it brings as new
		assertEquals("vivid,fade,", RuntimeEnvironment.getApplication().getSharedPreferences("isFilterUnlocked", 0)
				.getString("newFilterNameList", ""));

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		FilterView preview = (FilterView) activity.findViewById(R.id.camera_filter_view);
		assertNotNull(activity.findViewById(R.id.takePic));

		Camera camera = activity.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.hasImage());
		assertEquals(size.width, preview.getImage().getWidth());
	}
}

/*
 * Checks the watermark default in phone and large-screen configurations, and that
 * saveVersionIfChanged reports a change only once per key.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
	private final AppConfig config = AppConfig.getInstance();

	@Test
	public void watermarkDefaultsOnForPhone() {
		assertTrue(config.isWatermarkEnabled());
		config.setBooleanPref("set_watermark", false);
		assertFalse(config.isWatermarkEnabled());
	}

	@Test
	@Config(qualifiers = "large")
	public void watermarkDefaultsOffForTablet() {
		assertFalse(config.isWatermarkEnabled());
	}

	@Test
	public void saveVersionIfChangedIsTrueOncePerVersion() {
		// The first call with a fresh key returns true; a repeat call with the same key returns
		// false.
		assertTrue(config.saveVersionIfChanged("test_version"));
		assertFalse(config.saveVersionIfChanged("test_version"));
	}
}

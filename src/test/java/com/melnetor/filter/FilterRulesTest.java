/*
 * Checks that a filter's strength scales its effect. Also checks that skin smoothing darkens the
 * pixels next to a black-white edge more at higher levels, both on raw pixel arrays and through
 * FilterView.render.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.melnetor.util.BeautyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
	/** A black left half and a white right half, 8 x 4. */
	private int[] edge() {
		// Row-major 8 x 4 pixels: columns 0 to 3 are opaque black and columns 4 to 7 opaque white.
		int[] pixels = new int[32];
		for (int i = 0; i < 32; i++) {
			pixels[i] = i % 8 < 4 ? 0xff000000 : 0xffffffff;
		}
		return pixels;
	}

	private Filter filter(String key) {
		for (FilterGroup group : FilterInitializer.getFilterGroups()) {
			for (Filter filter : group.getFilters()) {
				if (filter.getKey().equals(key)) {
					return filter;
				}
			}
		}
		// Fails the test with the missing key instead of returning null.
		throw new AssertionError(key);
	}

	@Test
	public void strengthScalesTheFilterAndZeroLeavesTheImage() {
		int[] red = { 0xffd03020 };
		filter("mono").apply(red, 0f);
		assertEquals(0xffd03020, red[0]);
		filter("mono").apply(red, 1f);
		// At full strength, mono leaves the pixel with equal red and blue channels.
		assertEquals((red[0] >> 16) & 0xff, red[0] & 0xff);
		int[] original = { 0xffd03020 };
		filter("original").apply(original, 1f);
		assertEquals(0xffd03020, original[0]);
	}

	@Test
	public void beautySmoothsByItsLevel() {
		int[] none = edge();
		BeautyUtil.beautify(none, 8, 4, 0f);
		assertArrayEquals(edge(), none);
		int[] half = edge(), full = edge();
		BeautyUtil.beautify(half, 8, 4, 0.5f);
		BeautyUtil.beautify(full, 8, 4, 1f);
		// just right of the edge the white darkens, more at the higher level
		assertTrue((full[4] & 0xff) < (half[4] & 0xff));
		assertTrue((half[4] & 0xff) < 0xff);

		FilterView view = new FilterView(RuntimeEnvironment.getApplication());
		view.setBeauty(1f);
		Bitmap smoothed = view.render(Bitmap.createBitmap(edge(), 8, 4, Bitmap.Config.ARGB_8888));
		assertTrue((smoothed.getPixel(4, 0) & 0xff) < 0xff);
	}
}

/*
 * Builds the filter groups once into a static array that getFilterGroups and getCategories both
 * return. Each filter is a 4x5 colour matrix read row by row; the fifth value of a row is an
 * offset added to that channel. The second group's first two filters are flagged new, and its last
 * entry has a null matrix.
 */
package com.melnetor.filter;

import android.content.Context;

import java.util.Arrays;

/**
 * The app's filters, in groups. The last filter, Original, leaves the image as it is.
 */
public class FilterInitializer {
	/**
	 * Null until init first runs, so both getters return null before then.
	 */
	private static FilterGroup[] groups = null;

	public static void init(Context context) {
		// Later calls return here, keeping the groups the first call built.
		if (groups != null) {
			return;
		}
		// Worked example for Warm's red row: a red value of 100 becomes 1.2 * 100 + 10 = 130,
		// while blue 100 drops to 80.
		groups = new FilterGroup[] {
			new FilterGroup(Arrays.asList(
				new FilterData("warm", "Warm", new float[] {
					1.2f, 0, 0, 0, 10,  0, 1.05f, 0, 0, 0,  0, 0, 0.8f, 0, 0,  0, 0, 0, 1, 0 }, false),
				new FilterData("cool", "Cool", new float[] {
					0.8f, 0, 0, 0, 0,  0, 1.0f, 0, 0, 0,  0, 0, 1.2f, 0, 10,  0, 0, 0, 1, 0 }, false),
				new FilterData("mono", "Mono", new float[] {
					0.299f, 0.587f, 0.114f, 0, 0,  0.299f, 0.587f, 0.114f, 0, 0,  0.299f, 0.587f, 0.114f, 0, 0,  0, 0, 0, 1, 0 }, false),
				new FilterData("sepia", "Sepia", new float[] {
					0.393f, 0.769f, 0.189f, 0, 0,  0.349f, 0.686f, 0.168f, 0, 0,  0.272f, 0.534f, 0.131f, 0, 0,  0, 0, 0, 1, 0 }, false))),
			new FilterGroup(Arrays.asList(
				new FilterData("vivid", "Vivid", new float[] {
					1.6f, -0.3f, -0.3f, 0, 0,  -0.3f, 1.6f, -0.3f, 0, 0,  -0.3f, -0.3f, 1.6f, 0, 0,  0, 0, 0, 1, 0 }, true),
				new FilterData("fade", "Fade", new float[] {
					0.7f, 0, 0, 0, 50,  0, 0.7f, 0, 0, 50,  0, 0, 0.7f, 0, 50,  0, 0, 0, 1, 0 }, true),
				new FilterData("original", "Original", null, false)))
		};
	}

	public static FilterGroup[] getFilterGroups() {
		return groups;
	}

	public static FilterGroup[] getCategories() {
		return groups;
	}
}

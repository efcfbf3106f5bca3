package com.melnetor.filter;

import android.graphics.Bitmap;

/**
 * A filter as the lists show it: the filter with its thumbnail, made from a sample gradient.
 */
public class FilterData extends Filter {
	private Bitmap thumb = null;

	public FilterData(String key, String name, float[] matrix, boolean isNew) {
		super(key, name, matrix, isNew);
	}

	public Bitmap getThumb() {
		if (thumb == null) {
			int size = 48;
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = 0xff000000 | ((x * 255 / size) << 16) | ((y * 255 / size) << 8) | 0x80;
				}
			}
			apply(pixels, 1f);
			thumb = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		}
		return thumb;
	}
}

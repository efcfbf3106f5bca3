package com.melnetor.filter;

/**
 * A colour filter: a 4x5 colour matrix, as android.graphics.ColorMatrix lays it out, that is mixed
 * with the unchanged image by the strength.
 */
public class Filter {
	private final String key;
	private final String name;
	private final float[] matrix;
	private final boolean isNew;

	public Filter(String key, String name, float[] matrix, boolean isNew) {
		this.key = key;
		this.name = name;
		this.matrix = matrix;
		this.isNew = isNew;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Applies the filter to ARGB pixels in place; strength 0 leaves them, 1 applies it fully.
	 */
	public void apply(int[] pixels, float strength) {
		if (matrix == null || strength <= 0) {
			return;
		}
		float[] m = matrix;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[4]);
			int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[9]);
			int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
			nr = Math.round(r + (nr - r) * strength);
			ng = Math.round(g + (ng - g) * strength);
			nb = Math.round(b + (nb - b) * strength);
			pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
		}
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}

package com.melnetor.util;

/**
 * Skin smoothing: blends the image with a blurred copy of itself by the beauty level.
 */
public class BeautyUtil {
	private static boolean isEditor = false;

	/** Resets the beauty state for a new screen. */
	public static void beautifyUnInit() {
		isEditor = false;
	}

	/** The editor smooths a still photo, so it takes a wider radius than the preview. */
	public static void beautifySetIsEditor(boolean editor) {
		isEditor = editor;
	}

	/**
	 * Smooths the pixels in place; level 0 leaves them, 1 replaces them with the blurred copy.
	 */
	public static void beautify(int[] pixels, int width, int height, float level) {
		if (level <= 0) {
			return;
		}
		int[] blurred = boxBlur(pixels, width, height, isEditor ? 3 : 2);
		blend(pixels, blurred, level);
	}

	/** Mixes a into b's direction by amount 0..1, in place in a. */
	public static void blend(int[] a, int[] b, float amount) {
		for (int i = 0; i < a.length; i++) {
			int p = a[i], q = b[i];
			int r = mix((p >> 16) & 0xff, (q >> 16) & 0xff, amount);
			int g = mix((p >> 8) & 0xff, (q >> 8) & 0xff, amount);
			int bl = mix(p & 0xff, q & 0xff, amount);
			a[i] = (p & 0xff000000) | (r << 16) | (g << 8) | bl;
		}
	}

	private static int mix(int x, int y, float amount) {
		return Math.round(x + (y - x) * amount);
	}

	/** A box blur of the given radius, done as a horizontal then a vertical pass. */
	public static int[] boxBlur(int[] pixels, int width, int height, int radius) {
		int[] tmp = new int[pixels.length];
		int[] out = new int[pixels.length];
		pass(pixels, tmp, width, height, radius, 1, width);
		pass(tmp, out, height, width, radius, width, 1);
		return out;
	}

	// blurs each of `lines` lines of `length` pixels; step walks a line, lineStep moves to the next
	private static void pass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[base + k * step];
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int a = in[base + i * step] & 0xff000000;
				out[base + i * step] = a | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}

package com.melnetor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

/**
 * A collage layout: its cells as fractions of the whole picture. A locked layout can't be picked.
 */
public class Collage {
	private final RectF[] cells;
	private final boolean locked;

	public Collage(boolean locked, RectF... cells) {
		this.locked = locked;
		this.cells = cells;
	}

	/** The layouts the collage list offers. */
	public static List<Collage> getCollages() {
		return Arrays.asList(
			new Collage(false, new RectF(0, 0, 1, 1)),
			new Collage(false, new RectF(0, 0, 1, 0.5f), new RectF(0, 0.5f, 1, 1)),
			new Collage(false, new RectF(0, 0, 0.5f, 1), new RectF(0.5f, 0, 1, 1)),
			new Collage(true, new RectF(0, 0, 0.5f, 0.5f), new RectF(0.5f, 0, 1, 0.5f),
					new RectF(0, 0.5f, 0.5f, 1), new RectF(0.5f, 0.5f, 1, 1)));
	}

	public RectF[] getCells() {
		return cells;
	}

	public int getCellCount() {
		return cells.length;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Draws each photo, scaled, into its cell of a width x height picture.
	 */
	public Bitmap compose(List<Bitmap> photos, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		for (int i = 0; i < cells.length && i < photos.size(); i++) {
			RectF c = cells[i];
			Rect dst = new Rect((int) (c.left * width), (int) (c.top * height), (int) (c.right * width),
					(int) (c.bottom * height));
			canvas.drawBitmap(photos.get(i), null, dst, null);
		}
		return out;
	}
}

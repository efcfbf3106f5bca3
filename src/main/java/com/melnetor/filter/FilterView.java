package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.BeautyUtil;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows an image, or the camera's frames, through the chosen filter, strength, beauty, blur and
 * vignette, and saves the result.
 */
public class FilterView extends ImageView {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Bitmap source = null;
	private Filter filter = null;
	private float strength = 1f;
	private float beauty = 0f;
	private float blur = 0f;
	private float vignette = 0f;
	private boolean paused = false;

	public FilterView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
		refresh();
	}

	/** The index is the filter's group; one renderer serves them all. */
	public void setFilter(Filter filter, int groupIndex) {
		setFilter(filter);
	}

	public Filter getFilter() {
		return filter;
	}

	public void setStrength(float strength) {
		this.strength = strength;
		refresh();
	}

	public float getStrength() {
		return strength;
	}

	public void setBeauty(float beauty) {
		this.beauty = beauty;
		refresh();
	}

	public void setBlur(float blur) {
		this.blur = blur;
		refresh();
	}

	public float getBlur() {
		return blur;
	}

	public void setVignette(float vignette) {
		this.vignette = vignette;
		refresh();
	}

	public float getVignette() {
		return vignette;
	}

	/** Loads the image at the Uri; may be called off the main thread. */
	public void setImageUri(Uri uri) {
		try {
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setImage(bitmap);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows a new source image, such as a camera frame, through the current settings. */
	public void setImage(Bitmap bitmap) {
		source = bitmap;
		refresh();
	}

	public Bitmap getImage() {
		return source;
	}

	public boolean hasImage() {
		return source != null;
	}

	public void onActivityResume() {
		paused = false;
		refresh();
	}

	public void onActivityPause() {
		paused = true;
	}

	protected void refresh() {
		if (source != null && !paused) {
			setImageBitmap(render(source));
		}
	}

	/** The source through every setting, as a new bitmap. */
	public Bitmap render(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		BeautyUtil.beautify(pixels, w, h, beauty);
		if (filter != null) {
			filter.apply(pixels, strength);
		}
		if (blur > 0) {
			BeautyUtil.blend(pixels, BeautyUtil.boxBlur(pixels, w, h, Math.max(2, Math.min(w, h) / 40)), blur);
		}
		if (vignette > 0) {
			float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
					float k = 1 - 0.8f * vignette * d * d;
					int p = pixels[y * w + x];
					pixels[y * w + x] = (p & 0xff000000) | ((int) (((p >> 16) & 0xff) * k) << 16)
							| ((int) (((p >> 8) & 0xff) * k) << 8) | (int) ((p & 0xff) * k);
				}
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Writes the given bitmap, or else the shown image, through the settings as a JPEG, with the
	 * watermark while it is on. Returns the saved size, 0 x 0 when there was nothing to save.
	 */
	public Point saveTo(String path, Bitmap bitmap) {
		Bitmap src = bitmap != null ? bitmap : source;
		if (src == null) {
			return new Point(0, 0);
		}
		Bitmap out = render(src).copy(Bitmap.Config.ARGB_8888, true);
		if (AppConfig.getInstance().isWatermarkEnabled()) {
			drawWatermark(out);
		}
		try {
			FileOutputStream stream = new FileOutputStream(path);
			out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new Point(0, 0);
		}
		return new Point(out.getWidth(), out.getHeight());
	}

	/** A white band with the app's name across the bottom right corner. */
	private void drawWatermark(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		Rect band = new Rect(w * 6 / 10, h * 9 / 10, w, h);
		canvas.drawRect(band, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(band.height() * 0.6f);
		canvas.drawText(getContext().getString(R.string.app_name), band.left + 2, band.bottom - band.height() / 4f, paint);
	}
}

/*
 * Stand-in for the maker's video recorder, renderer and encoder, which can't be had. A FilterView
 * that, while recording, keeps each frame that it is shown; saveTo writes those frames, through
 * the current filter settings, one JPEG after another (not a real MP4).
 */
package com.ufotosoft.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.melnetor.filter.FilterView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoView extends FilterView {

	public interface SaveProgressListener {
		public void onSaveStarted();
	}

	private final List<byte[]> frames = new ArrayList<byte[]>();
	private boolean recording = false;
	private long startTime = 0;
	private long duration = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRecord() {
		frames.clear();
		duration = 0;
		startTime = System.currentTimeMillis();
		recording = true;
	}

	public void stopRecord() {
		if (recording) {
			recording = false;
			duration = System.currentTimeMillis() - startTime;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	@Override
	public void setImage(Bitmap bitmap) {
		super.setImage(bitmap);
		if (recording && bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			frames.add(out.toByteArray());
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
	}

	public boolean isRecordEmpty() {
		return frames.isEmpty();
	}

	/** The recorded time in milliseconds. */
	public long getDuration() {
		return duration;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** Hands the save to the listener, which runs it. */
	public void setSaveProgressListener(SaveProgressListener listener) {
		if (listener != null) {
			listener.onSaveStarted();
		}
	}

	public boolean saveTo(String path) {
		if (frames.isEmpty()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			for (byte[] frame : frames) {
				render(BitmapFactory.decodeByteArray(frame, 0, frame.length)).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

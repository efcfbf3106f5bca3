package com.melnetor.selfie.editor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The video's soundtrack: the PCM file that goes with the clip, unless muted. It
 * also records the microphone into that file, for the clip's own sound and the voice-over.
 */
public class AudioRecorder {
	private static final int SAMPLE_RATE = 44100;
	private boolean muted = false;
	private String audioSource = null;
	private volatile boolean capturing = false;
	private Thread captureThread = null;

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	/** Music is on while an unmuted soundtrack is set. */
	public boolean isMusicOn() {
		return !muted && audioSource != null;
	}

	public void reset() {
		stopCapture();
		audioSource = null;
	}

	/** The soundtrack is a plain file, so there is nothing to load ahead. */
	public void prepare() {
	}

	/** The volume is the player's; the stand-in keeps only the file. */
	public void setAudioSource(int volume, String path) {
		this.audioSource = path;
	}

	public String getAudioSource() {
		return audioSource;
	}

	/** "/sdcard" stands for the external storage, as the device links it. */
	public static File resolve(String path) {
		if (path.startsWith("/sdcard/")) {
			return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()));
		}
		return new File(path);
	}

	/** Records the microphone into the soundtrack file until stopCapture. */
	public synchronized void startCapture() {
		if (capturing || audioSource == null) {
			return;
		}
		final String path = audioSource;
		final int size = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		capturing = true;
		captureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				mic.startRecording();
				try {
					FileOutputStream out = new FileOutputStream(resolve(path));
					byte[] buffer = new byte[size];
					while (capturing) {
						int n = mic.read(buffer, 0, buffer.length);
						if (n > 0) {
							out.write(buffer, 0, n);
						} else {
							Thread.sleep(10);
						}
					}
					out.close();
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				} finally {
					mic.stop();
					mic.release();
				}
			}
		}, "audio capture");
		captureThread.start();
	}

	public synchronized void stopCapture() {
		capturing = false;
		if (captureThread != null && captureThread != Thread.currentThread()) {
			try {
				captureThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		captureThread = null;
	}
}

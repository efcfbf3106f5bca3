/*
 * Keeps the save folder path under the configured external storage, creates the folder on demand,
 * and registers saved JPEGs with MediaStore.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.selfie.AppConfig;

import java.io.File;

public class StorageUtils {
	/** The folder that photos and clips are saved to. */
	public static String savePath = AppConfig.externalStoragePath + "/DCIM/Camera";

	public static void ensureSavePath() {
		// mkdirs also creates missing parent folders; its result is ignored, so an already
		// existing folder is fine.
		new File(savePath).mkdirs();
	}

	public static void prepareDirectory() {
		ensureSavePath();
	}

	/**
	 * Registers a saved JPEG with MediaStore and returns its Uri, or null when the insert fails.
	 * pixelCount is the image's width times height.
	 */
	public static Uri insertImage(String path, long dateTaken, int degree, int pixelCount, Location location,
			ContentResolver resolver) {
		File file = new File(path);
		// The title is the name without a trailing lowercase .jpg: IMG_5.jpg gives IMG_5, while a
		// .JPG ending stays.
		String title = file.getName().replaceFirst("\\.jpg$", "");
		// A capacity of 9 fits the seven fixed columns plus latitude and longitude.
		ContentValues values = new ContentValues(9);
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree);
		values.put(MediaStore.Images.ImageColumns.DATA, path);
		// File.length gives 0 when the file does not exist.
		values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
		if (location != null) {
			values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
		}
		try {
			return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			return null;
		}
	}
}

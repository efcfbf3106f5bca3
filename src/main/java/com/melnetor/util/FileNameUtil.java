package com.melnetor.util;

public class FileNameUtil {

	/**
	 * A JPEG path in the save folder named by the time, e.g. IMG_1700000000000.jpg.
	 */
	public static String getImagePath(long dateTaken) {
		return StorageUtils.savePath + "/IMG_" + dateTaken + ".jpg";
	}
}

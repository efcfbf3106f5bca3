package com.melnetor.gallery;

import java.io.Serializable;

public class GalleryUtil {

	/** A saved photo, handed back in an Intent extra. */
	public static class PhotoInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Seconds since the epoch. */
		public long date;
		public String path;
		public int type;
	}
}

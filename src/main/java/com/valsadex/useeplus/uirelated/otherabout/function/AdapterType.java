/*
 * Maps a file name suffix to one of three int kinds.
 */
package com.valsadex.useeplus.uirelated.otherabout.function;

/**
 * File kinds the lists tell apart.
 */
public class AdapterType {

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_VIDEO = 2;

	/** @param suffix lower-case suffix without the dot */
	public static int getFileTypeMarked(String suffix) {
		if (suffix == null) {
			return TYPE_OTHER;
		}
		// The match is exact, so "JPG" or ".jpg" gives TYPE_OTHER.
		switch (suffix) {
			case "jpg":
			case "jpeg":
			case "png":
				return TYPE_PHOTO;
			case "mp4":
				return TYPE_VIDEO;
			default:
				return TYPE_OTHER;
		}
	}
}

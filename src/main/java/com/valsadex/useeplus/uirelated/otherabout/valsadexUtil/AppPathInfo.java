/*
 * Builds the app's folder paths under two public shared-storage directories. Nothing here creates
 * the folders.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.os.Environment;

/**
 * Where the app keeps its files on shared storage.
 */
public class AppPathInfo {

	private static final String APP_FOLDER = "/Supanesok";

	/** Photos and videos: Pictures/Supanesok. */
	public static String getSaveCameraDataPath2AndroidO() {
		// The folder may not exist yet; FileUtil creates it before writing.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + APP_FOLDER;
	}

	/** PDF reports: Documents/Supanesok. */
	public static String getSavePdfPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + APP_FOLDER;
	}
}

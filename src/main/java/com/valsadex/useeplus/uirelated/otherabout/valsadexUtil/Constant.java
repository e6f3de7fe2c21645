/*
 * Holds preference and extra keys, file suffixes and a few mutable static values shared across
 * screens.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

/**
 * App-wide keys and flags.
 */
public class Constant {

	// SharedPreferences keys (SpUtils)
	/** true until the user agrees to the first-run notice */
	public static final String LAUNCHER_FIRST = "LAUNCHER_FIRST";
	public static final String SAVE_FILE_LAST_PATH = "SAVE_FILE_LAST_PATH";
	/** the About screen's log switch */
	public static final String LOGCAT_SWITCH = "LOGCAT_SWITCH";

	// Bundle keys for WsLoadWebActivity
	public static final String WEB_HTML = "WEB_HTML";
	public static final String WEB_TYPE = "WEB_TYPE";

	// file name suffixes, dot included
	public static final String SAVE_PHOTO_SUFFIX = ".jpg";
	/**
	 * These suffixes include the dot, while AdapterType.getFileTypeMarked expects them without it.
	 */
	public static final String SAVE_VIDEO_SUFFIX = ".mp4";
	public static final String SAVE_PDF_SUFFIX = ".pdf";

	/** size of the last decoded frame */
	public static int BITMAP_WIDTH = 0;
	/**
	 * Both start at 0. They are plain mutable statics that other classes write.
	 */
	public static int BITMAP_HEIGHT = 0;

	public static boolean CAMERASHOW_IS_HIDE = false;
	public static boolean CAMERASHOW_IS_SCREEN = false;
}

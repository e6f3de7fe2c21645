/*
 * Formats a duration: 3725000 ms is 3725 s, which gives 01:02:05. Hours do not wrap at 24.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import java.util.Locale;

public class VideoUtils {

	/** Milliseconds as "HH:mm:ss". */
	public static String timeToStr(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}

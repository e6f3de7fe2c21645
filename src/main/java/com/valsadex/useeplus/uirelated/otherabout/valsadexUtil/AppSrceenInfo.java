/*
 * A lazily created shared instance that reads the current configuration on every call rather than
 * caching it.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import com.valsadex.useeplus.WDApplication;

/**
 * What kind of screen the app runs on.
 */
public class AppSrceenInfo {

	private static AppSrceenInfo mInstance;

	public static synchronized AppSrceenInfo getInstance() {
		if (mInstance == null) {
			mInstance = new AppSrceenInfo();
		}
		return mInstance;
	}

	/** A phone has a smallest width under 600dp; anything wider is a tablet. */
	public boolean isPhoneVersion() {
		// Example: a screen 360dp at its smallest gives true, one 800dp gives false. Smallest
		// width stays the same when the device rotates.
		return WDApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp < 600;
	}
}

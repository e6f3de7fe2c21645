/*
 * Builds and caches a Resources object set to the chosen language, and answers every string lookup
 * from it. The choice is stored in SharedPreferences through SpUtils. On each call, getString
 * compares it with the language and application context the cache was built for, and rebuilds only
 * when either differs. The three cache fields are written only inside the synchronized getString,
 * so they change together.
 */
package com.valsadex.useeplus.uirelated.otherabout.Language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;

import java.util.Locale;

/**
 * The in-app language: strings come from values/ (English) or values-zh/ (Chinese) as the user
 * chose, whatever the system locale. Without a choice the system locale decides.
 */
public class Strings {

	public static final String LANGUAGE_SCHINESE = "schinese";
	public static final String LANGUAGE_ENGLISH = "english";
	private static final String SP_LANGUAGE = "APP_LANGUAGE";

	private static Resources mResources;
	private static String mResourcesLanguage;
	private static Context mResourcesContext;

	public static String getString(int resId) {
		return getString(resId, WDApplication.getInstance());
	}

	public static synchronized String getString(int resId, Context context) {
		String language = getLanguage(context);
		Context app = context.getApplicationContext();
		// Example: after setLanguage changes english to schinese, the language no longer matches
		// mResourcesLanguage, so the next lookup rebuilds the cache and returns Chinese text
		// without a restart.
		if (mResources == null || !language.equals(mResourcesLanguage) || app != mResourcesContext) {
			// The caller's configuration is copied so only the locale differs, and the caller's
			// own configuration stays untouched.
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(LANGUAGE_SCHINESE.equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
			mResources = app.createConfigurationContext(conf).getResources();
			mResourcesLanguage = language;
			mResourcesContext = app;
		}
		return mResources.getString(resId);
	}

	/** "schinese" for Simplified Chinese, "english" otherwise. */
	public static String getLanguage() {
		return getLanguage(WDApplication.getInstance());
	}

	private static String getLanguage(Context context) {
		// The default comes from the system locale. Any locale with language zh, Traditional
		// included, maps to schinese.
		String def = "zh".equals(Locale.getDefault().getLanguage()) ? LANGUAGE_SCHINESE : LANGUAGE_ENGLISH;
		return new SpUtils(context).getString(SP_LANGUAGE, def);
	}

	public static void setLanguage(Context context, String language) {
		// The choice is only stored here; the cached resources switch on the next getString call.
		new SpUtils(context).putString(SP_LANGUAGE, language);
	}
}

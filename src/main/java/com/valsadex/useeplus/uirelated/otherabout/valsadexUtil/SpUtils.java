/*
 * Wraps one private SharedPreferences file, opened through the application context so no Activity
 * is held. Gets fall back to the given default when a key is missing. Puts use apply(), which
 * updates memory at once and saves to disk in the background.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public class SpUtils {

	private static final String SP_NAME = "supanesok_config";
	private final SharedPreferences mSp;

	public SpUtils(Context context) {
		mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return mSp.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		mSp.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String def) {
		return mSp.getString(key, def);
	}

	public void putString(String key, String value) {
		mSp.edit().putString(key, value).apply();
	}
}

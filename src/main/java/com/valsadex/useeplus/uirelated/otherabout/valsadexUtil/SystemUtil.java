/*
 * Adjusts the system bars of an Activity's window and reads the app's version name. The bar
 * methods work on the decor view's visibility flags, so repeated calls build on whatever flags are
 * already set.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valsadex.supanesok.R;

/**
 * Status bar, navigation bar and app facts.
 */
public class SystemUtil {

	/** Content drawn under a transparent status bar. */
	public static void setTransparent(Activity activity) {
		Window window = activity.getWindow();
		// The translucent flag is cleared so its scrim does not cover the colour set below.
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		// LAYOUT_FULLSCREEN lets the content start under the status bar, and LAYOUT_STABLE keeps
		// the insets the same when the bars show or hide.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/** A white status bar with dark icons. */
	public static void setStatusBarColor(Activity activity) {
		setStatusBarColor(activity, R.color.appwhite, true);
	}

	public static void setStatusBarColor(Activity activity, int colorResId, boolean darkIcons) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorResId, null));
		View decor = window.getDecorView();
		// The other visibility flags are read and kept; only the light-status-bar bit is set or
		// cleared.
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void hideBottomUIMenu(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// IMMERSIVE_STICKY lets a swipe show the navigation bar for a moment without clearing the
		// hide flag.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

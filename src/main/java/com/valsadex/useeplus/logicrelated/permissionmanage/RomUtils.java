/*
 * Decides by manufacturer whether background activity starts are allowed: through a hidden
 * AppOpsManager method when isMiui is true, and otherwise through the overlay permission.
 */
package com.valsadex.useeplus.logicrelated.permissionmanage;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Whether the app may bring its screen up from the background.
 */
public class RomUtils {

	/** MIUI's app-op for "start in background" (not in the public SDK). */
	private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

	public static boolean isMiui() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * MIUI keeps its own switch; elsewhere Android (10+) lets an app that may draw overlays start
	 * activities from the background.
	 */
	public static boolean isBackgroundStartAllowed(Context context) {
		if (isMiui()) {
			try {
				AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				// Looked up by reflection because checkOpNoThrow with an int op is not in the
				// public SDK; a missing method or a failed call ends in the catch.
				Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
				int mode = (int) check.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
				return mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				// Any failure counts as not allowed.
				return false;
			}
		}
		// Below API 29 this returns true without any check.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
	}
}

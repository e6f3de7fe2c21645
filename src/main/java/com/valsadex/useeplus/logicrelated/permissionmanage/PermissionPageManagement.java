/*
 * Sends the user to the settings page that governs background starts, choosing a vendor page or
 * the overlay page by the same manufacturer check RomUtils uses.
 */
package com.valsadex.useeplus.logicrelated.permissionmanage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the page where the user allows the app to start from the background.
 */
public class PermissionPageManagement {

	public static void goToSetting(Activity activity, int requestCode) {
		Intent intent;
		if (RomUtils.isMiui()) {
			intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.putExtra("extra_pkgname", activity.getPackageName());
		} else {
			// Elsewhere the overlay permission is what lets the app start from the background.
			intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.fromParts("package", activity.getPackageName(), null));
		}
		// If no activity handles the first intent, the app details page opens instead with the
		// same requestCode, so the caller's result handling is the same either way.
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
		}
	}
}

/*
 * Lazily creates one shared instance and answers camera and storage permission questions through
 * Context.checkSelfPermission. The storage request asks for read and write together, and the
 * answer returns to the activity under REQUEST_STORAGE_CODE.
 */
package com.valsadex.useeplus.logicrelated.permissionmanage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests.
 */
public class PermissionInstans {

	/** CameraShowActivity.onRequestPermissionsResult handles this code. */
	public static final int REQUEST_STORAGE_CODE = 133;

	private static PermissionInstans mInstance;

	/**
	 * Synchronized on the class, so two threads that ask at the same moment cannot create two
	 * instances.
	 */
	public static synchronized PermissionInstans getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionInstans();
		}
		return mInstance;
	}

	public boolean isHavaSystemCameraPermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * From API 29 the app writes its own files on shared storage without a permission (scoped
	 * storage); below it needs WRITE_EXTERNAL_STORAGE.
	 */
	public boolean isHavaStoragePermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestStoragePermission(Activity activity) {
		// This asks even on API 29 and above, where isHavaStoragePermission already returns true
		// without checking.
		activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_CODE);
	}
}

/*
 * Serves only as a namespace for the camera's callbacks: a static button listener shared by the
 * whole process, and the preview-frame callback type. It has no state or logic of its own.
 */
package com.serenegiant.usb.common;

import com.serenegiant.usb.UVCCamera;

/**
 * Holds what the UVC camera reports to the app: device-button presses go to the static
 * licenseDelegateListener, preview frames to an OnPreViewResultListener.
 */
public abstract class AbstractUVCCameraHandler {

	/**
	 * The camera's buttons are reported here (deviceTakePhotoClick, deviceZoomClick), from the
	 * camera's reading thread. The most recent assignment wins.
	 */
	public static UVCCamera.LicenseDelegateListener licenseDelegateListener;

	public interface OnPreViewResultListener {
		/**
		 * One frame as the camera sent it: JPEG (MJPEG) bytes, called on the camera's reading thread.
		 */
		void onPreviewResult(byte[] yuv);
	}
}

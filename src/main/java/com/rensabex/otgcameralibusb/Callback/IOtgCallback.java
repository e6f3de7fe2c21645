/*
 * One-method callback through which OtgCallBack receives each finished frame from the native
 * library.
 */
package com.rensabex.otgcameralibusb.Callback;

import com.rensabex.OtgCameraInfo.OtgCameraPic;

/**
 * Registered with OtgCameraLibUSB.nativeOtgCameraCallBackStart. The library calls it on the thread
 * that hands it data (nativeOtgCameraDatatransfer), once for each whole frame.
 */
public interface IOtgCallback {
	void onOtgCameraPic(OtgCameraPic pic);
}

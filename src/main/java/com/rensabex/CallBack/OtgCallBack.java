/*
 * Relays between the native OTG library and one app listener. loop registers the singleton with
 * the library; after that, frames arrive through onOtgCameraPic and status signals through
 * sendsig. Each is forwarded to whatever DeviceStatusInterface is set at that moment, or dropped
 * when none is set.
 */
package com.rensabex.CallBack;

import android.content.Context;

import com.rensabex.OtgCameraInfo.OtgCameraPic;
import com.rensabex.otgcameralibusb.OtgCameraLibUSB;
import com.rensabex.otgcameralibusb.Callback.IOtgCallback;

/**
 * Between the OTG library and the app: frames from the library go to getData, signals from
 * OtgCameraApi to getStatus, both on the caller's thread (no Looper needed).
 */
public class OtgCallBack implements IOtgCallback {

	private static final OtgCallBack sInstance = new OtgCallBack();

	/**
	 * Volatile because the library calls in from its own thread while the app sets or clears the
	 * listener.
	 */
	private volatile DeviceStatusInterface mDeviceStatusInterface;
	private boolean mStarted = false;

	public interface DeviceStatusInterface {
		void getData(int type, OtgCameraPic mPic);

		void getStatus(int status, int type);
	}

	public static OtgCallBack getInstance() {
		return sInstance;
	}

	public void setDeviceStatusInterface(DeviceStatusInterface deviceStatusInterface) {
		mDeviceStatusInterface = deviceStatusInterface;
	}

	/** Registers this singleton with the library, once. */
	public synchronized void loop(Context context) {
		// mStarted becomes true only when the start call returns 0, so after a failed start the
		// next loop call tries again.
		if (!mStarted)
			mStarted = new OtgCameraLibUSB().nativeOtgCameraCallBackStart(this) == 0;
	}

	/** sig 11 or 12 names the camera type, code the event (2 open, 4 close, 6 open failures). */
	public void sendsig(int sig, int code) {
		// Read once into a local so that clearing the listener between the check and the call
		// cannot cause a null call. Note that sig and code are swapped into getStatus's order.
		DeviceStatusInterface listener = mDeviceStatusInterface;
		if (listener != null)
			listener.getStatus(code, sig);
	}

	@Override
	public void onOtgCameraPic(OtgCameraPic pic) {
		DeviceStatusInterface listener = mDeviceStatusInterface;
		if (listener != null)
			listener.getData(pic.type, pic);
	}
}

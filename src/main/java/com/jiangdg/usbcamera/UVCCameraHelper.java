/*
 * Keeps a single process-wide USB camera session. initUSBMonitor stores the application context,
 * the UsbManager, the view and the connect listener, and registerUSB starts a receiver for attach,
 * detach and permission broadcasts. requestPermission picks the index-th matching device and
 * either opens it at once or waits for the permission broadcast, which reaches openCamera through
 * that same receiver. At most one UVCCamera is open, held in mCamera with its device in
 * mCameraDevice. Every open path returns early while mCamera is set, and closeCamera clears both
 * fields and tells the listener.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * UVC 摄像头助手 (单例): watches the UVC cameras (vendor ids 7119, 7758, 1287, 1409) being
 * plugged in and out, asks for USB permission, opens the camera and hands its JPEG frames to the
 * preview listener.
 */
public class UVCCameraHelper {

	/** The action of the USB permission answer. */
	public static final String ACTION_USB_PERMISSION = "com.application.action.USB_PERMISSION";
	/**
	 * Only devices whose vendor id equals one of these count as cameras, for counting, for
	 * indexing and in the receiver alike.
	 */
	private static final int[] UVC_VENDOR_IDS = {7119, 7758, 1287, 1409};

	private static UVCCameraHelper mCameraHelper;

	private Context mContext;
	private UsbManager mUsbManager;
	private CameraViewInterface mCamView;
	private OnMyDevConnectListener mListener;
	private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
	private UVCCamera mCamera;
	private UsbDevice mCameraDevice;
	/**
	 * Keeps the receiver registered at most once, and stops unregisterUSB from unregistering a
	 * receiver that was never registered.
	 */
	private boolean mRegistered;

	public interface OnMyDevConnectListener {
		void onAttachDev(UsbDevice device);

		void onDettachDev(UsbDevice device);

		void onConnectDev(UsbDevice device, boolean isConnected);

		void onDisConnectDev(UsbDevice device);
	}

	private UVCCameraHelper() {
	}

	/**
	 * Synchronized so two threads calling at the same moment still get the same instance; none of
	 * the helper's other methods are synchronized.
	 */
	public static synchronized UVCCameraHelper getInstance() {
		if (mCameraHelper == null) {
			mCameraHelper = new UVCCameraHelper();
		}
		return mCameraHelper;
	}

	/** Must come before requestPermission. */
	public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
		// The receiver is registered on the application context, not on the activity, so it is not
		// bound to the activity's lifetime.
		mContext = activity.getApplicationContext();
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		mCamView = cameraView;
		mListener = listener;
	}

	public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
		mPreviewListener = listener;
	}

	/** Starts listening for attach, detach and the permission answer. */
	public void registerUSB() {
		// Before initUSBMonitor there is no context to register on, so the call does nothing; a
		// second call is ignored.
		if (mContext == null || mRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mUsbReceiver, filter);
		}
		mRegistered = true;
	}

	public void unregisterUSB() {
		if (mRegistered) {
			mContext.unregisterReceiver(mUsbReceiver);
			mRegistered = false;
		}
	}

	/**
	 * Counts only devices that pass isUvcCamera; it is 0 before initUSBMonitor, because
	 * mUsbManager is still null then.
	 */
	public int getUsbDeviceCount() {
		return getUsbDeviceList().size();
	}

	private List<UsbDevice> getUsbDeviceList() {
		List<UsbDevice> devices = new ArrayList<>();
		if (mUsbManager != null) {
			// The index given to requestPermission is a position in this filtered list, built in
			// the iteration order of the manager's device map.
			for (UsbDevice device : mUsbManager.getDeviceList().values()) {
				if (isUvcCamera(device)) {
					devices.add(device);
				}
			}
		}
		return devices;
	}

	private static boolean isUvcCamera(UsbDevice device) {
		for (int vendorId : UVC_VENDOR_IDS) {
			// A null device fails every comparison, so a broadcast without a device extra is
			// treated as not a camera.
			if (device != null && device.getVendorId() == vendorId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the index-th attached UVC camera, first asking for permission if it has none; the
	 * answer then arrives through the receiver of registerUSB.
	 */
	public void requestPermission(int index) {
		List<UsbDevice> devices = getUsbDeviceList();
		// Only one camera at a time: nothing is requested while a camera is open or when the index
		// is outside 0..size-1. For example, with two cameras attached, index 2 is ignored.
		if (mCamera != null || index < 0 || index >= devices.size()) {
			return;
		}
		UsbDevice device = devices.get(index);
		if (mUsbManager.hasPermission(device)) {
			openCamera(device);
		} else {
			Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
			// The system adds the device and the answer to this intent, so it must be mutable.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			// The answer comes back as ACTION_USB_PERMISSION to mUsbReceiver, which opens the
			// camera only if UsbManager then reports permission.
			mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
		}
	}

	private void openCamera(UsbDevice device) {
		if (mCamera != null) {
			return;
		}
		UVCCamera camera = new UVCCamera();
		// On failure the new UVCCamera is dropped and mCamera stays null, so a later
		// requestPermission can try again. The listener still gets onConnectDev with false.
		boolean opened = camera.open(mUsbManager, device);
		if (opened) {
			mCamera = camera;
			mCameraDevice = device;
			// Passes whatever preview listener is set so far, which is null if
			// setOnPreviewFrameListener has not run yet.
			startPreview(mCamView);
		}
		if (mListener != null) {
			mListener.onConnectDev(device, opened);
		}
	}

	public boolean isCameraOpened() {
		return mCamera != null;
	}

	/** Frames go to the preview listener from now on. */
	public void startPreview(CameraViewInterface cameraView) {
		// The view is only stored here; frames go to mPreviewListener, not to the view.
		mCamView = cameraView;
		if (mCamera != null) {
			mCamera.startPreview(mPreviewListener);
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/** The sizes of the frames the camera has sent; null while no camera is open. */
	public List<Size> getSupportedPreviewSizes() {
		return mCamera == null ? null : mCamera.getSupportedSizeList();
	}

	/**
	 * The stand-in driver cannot switch the camera's frame size (no UVC format negotiation): the
	 * camera keeps its size, which getPreviewWidth/Height report.
	 */
	public void updateResolution(int width, int height) {
	}

	/** Width of the last frame received; 0 while no camera is open or before its first frame. */
	public int getPreviewWidth() {
		return mCamera == null ? 0 : mCamera.getPreviewWidth();
	}

	public int getPreviewHeight() {
		return mCamera == null ? 0 : mCamera.getPreviewHeight();
	}

	/** Closes the open camera; no frame reaches the preview listener after it returns. */
	public void closeCamera() {
		if (mCamera == null) {
			return;
		}
		mCamera.close();
		// mCamera is cleared before the listener runs, so isCameraOpened already reports false
		// inside onDisConnectDev, and a reopen started from there is not blocked.
		mCamera = null;
		if (mListener != null) {
			mListener.onDisConnectDev(mCameraDevice);
		}
		mCameraDevice = null;
	}

	public void release() {
		// Afterwards the helper keeps its context and UsbManager, so registerUSB and
		// requestPermission work again once new listeners are set.
		closeCamera();
		unregisterUSB();
		mCamView = null;
		mListener = null;
		mPreviewListener = null;
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Broadcasts about other USB devices are dropped, and so is everything that arrives
			// while no connect listener is set, permission answers included.
			if (!isUvcCamera(device) || mListener == null) {
				return;
			}
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mListener.onAttachDev(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				mListener.onDettachDev(device);
			} else if (mUsbManager.hasPermission(device)) {
				openCamera(device);
			} else {
				mListener.onConnectDev(device, false);
			}
		}
	};
}

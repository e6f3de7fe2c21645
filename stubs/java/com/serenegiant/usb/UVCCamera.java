/*
 * open picks the first bulk IN endpoint and claims its interface, then starts a reader thread that
 * queues one request at a time into a 2 MB buffer; each completed transfer is copied to its
 * received length and passed to onTransfer, which either dispatches a button packet or records the
 * frame's decoded bounds before forwarding the bytes to the preview listener, and close cancels
 * that request so the loop exits before the connection is released.
 */
package com.serenegiant.usb;

import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the UVC camera driver, which a real build runs as a native library that cannot be
 * had here; written from its callers. It opens the camera through UsbManager and reads its bulk IN
 * endpoint with a queued UsbRequest. Each transfer is one MJPEG frame, handed on as received, or a
 * 4-byte status packet 02 00 00 n: a press of the camera's button n (1 photo, 2 zoom), reported to
 * AbstractUVCCameraHandler.licenseDelegateListener. It does no UVC format negotiation: the camera
 * sends frames at the size it chooses, and the sizes reported are those of the frames received.
 */
public class UVCCamera {

	/** The largest transfer (one frame) it reads. */
	private static final int MAX_TRANSFER = 2 * 1024 * 1024;

	/** Set by the app when the camera is unplugged; cleared when a camera is opened again. */
	public static boolean mIsReset;

	public interface LicenseDelegateListener {
		void acceptLicenseFinish(byte[] authbuff);

		void deviceTakePhotoClick();

		void deviceZoomClick();
	}

	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;
	private UsbRequest mRequest;
	private Thread mReader;
	private volatile boolean mRunning;
	private volatile AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
	private final List<Size> mSizes = new ArrayList<>();
	private volatile int mFrameWidth;
	private volatile int mFrameHeight;

	/**
	 * Opens the device (permission must be granted) and starts reading its bulk IN endpoint.
	 */
	public boolean open(UsbManager manager, UsbDevice device) {
		mIsReset = false;
		UsbEndpoint in = null;
		for (int i = 0; i < device.getInterfaceCount() && in == null; i++) {
			UsbInterface intf = device.getInterface(i);
			for (int j = 0; j < intf.getEndpointCount() && in == null; j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
					mInterface = intf;
					in = ep;
				}
			}
		}
		if (in == null || !manager.hasPermission(device) || (mConnection = manager.openDevice(device)) == null) {
			return false;
		}
		mRequest = new UsbRequest();
		if (!mConnection.claimInterface(mInterface, true) || !mRequest.initialize(mConnection, in)) {
			close();
			return false;
		}
		mRunning = true;
		final UsbRequest request = mRequest;
		final UsbDeviceConnection connection = mConnection;
		mReader = new Thread(() -> readTransfers(request, connection), "UVCCamera");
		mReader.start();
		return true;
	}

	private void readTransfers(UsbRequest request, UsbDeviceConnection connection) {
		ByteBuffer buffer = ByteBuffer.allocate(MAX_TRANSFER);
		while (mRunning) {
			buffer.clear();
			// A failed queue or wait means the camera is gone or close() cancelled the request.
			if (!request.queue(buffer) || connection.requestWait() != request || !mRunning) {
				break;
			}
			onTransfer(Arrays.copyOf(buffer.array(), buffer.position()));
		}
	}

	private void onTransfer(byte[] data) {
		if (data.length == 4 && data[0] == 2 && data[1] == 0 && data[2] == 0) {
			LicenseDelegateListener listener = AbstractUVCCameraHandler.licenseDelegateListener;
			if (listener != null && data[3] == 1) {
				listener.deviceTakePhotoClick();
			} else if (listener != null && data[3] == 2) {
				listener.deviceZoomClick();
			}
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return; // not an image: dropped
		}
		synchronized (mSizes) {
			boolean known = false;
			for (Size size : mSizes) {
				known |= size.width == bounds.outWidth && size.height == bounds.outHeight;
			}
			if (!known) {
				mSizes.add(new Size(bounds.outWidth, bounds.outHeight));
			}
		}
		mFrameWidth = bounds.outWidth;
		mFrameHeight = bounds.outHeight;
		AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
		if (listener != null) {
			listener.onPreviewResult(data);
		}
	}

	/** Frames received from now on go to listener. */
	public void startPreview(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
		mPreviewListener = listener;
	}

	public void stopPreview() {
		mPreviewListener = null;
	}

	/** The sizes of the frames received so far, in the order first seen. */
	public List<Size> getSupportedSizeList() {
		synchronized (mSizes) {
			return new ArrayList<>(mSizes);
		}
	}

	/** Width of the last frame received, 0 before the first. */
	public int getPreviewWidth() {
		return mFrameWidth;
	}

	public int getPreviewHeight() {
		return mFrameHeight;
	}

	/**
	 * Stops reading and closes the device. Once it returns no frame or button press is reported
	 * (unless called from a listener on the reading thread).
	 */
	public void close() {
		mRunning = false;
		mPreviewListener = null;
		if (mRequest != null) {
			mRequest.cancel();
		}
		if (mReader != null && mReader != Thread.currentThread()) {
			try {
				mReader.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mReader = null;
		if (mRequest != null) {
			mRequest.close();
			mRequest = null;
		}
		if (mConnection != null) {
			mConnection.releaseInterface(mInterface);
			mConnection.close();
			mConnection = null;
		}
	}
}

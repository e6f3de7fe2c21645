/*
 * Ties a scripted camera to Robolectric's USB shadows through the static sPlugged. plugIn
 * registers the device with the shadow UsbManager and broadcasts the attach. The two shadows are
 * created by Robolectric, not by the test, so they find the camera through that field. Transfers
 * queued by sendFrame and sendStatus go out one per queue call, in order, to a Request initialized
 * on the camera's IN endpoint. unplug clears mPlugged, which ends every waiting queue call with
 * false, then removes the device and broadcasts the detach.
 */
package com.jiangdg.usbcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays a UVC camera (vendor id 7119, one bulk IN endpoint) on Robolectric's USB shadows. Tests
 * using it run with {@code @Config(shadows = {PlayedUvcCamera.Request.class, PlayedUvcCamera.Usb.class})}:
 * Robolectric's own UsbRequest reads exactly the length queued, so a transfer shorter than the
 * buffer (a frame) would never complete; Request completes it as a USB transfer does. Usb keeps
 * the PendingIntent of a permission request so that answerPermission can send it as the system does.
 */
public class PlayedUvcCamera {

	/**
	 * The camera plugged in last, read by both shadows; volatile because the shadows may run on
	 * threads other than the test's.
	 */
	private static volatile PlayedUvcCamera sPlugged;

	public final UsbDevice device;
	/**
	 * 0x81 is endpoint 1 in the IN direction, with 512-byte packets; Request.initialize matches
	 * requests by this address.
	 */
	private final UsbEndpoint mIn = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
	/**
	 * Pending transfers, each handed out whole by one queue call; the queue is unbounded, so the
	 * test's sends never block.
	 */
	private final LinkedBlockingQueue<byte[]> mTransfers = new LinkedBlockingQueue<>();
	private volatile boolean mPlugged = true;
	/**
	 * Set by the Usb shadow when the app asks for permission; answerPermission needs it set.
	 */
	private PendingIntent mPermissionIntent;

	private PlayedUvcCamera(boolean permission) {
		// USB_CLASS_VIDEO with subclass 2, the video streaming interface of the USB video class.
		UsbInterface streaming = new UsbInterface(1, 0, "video", UsbConstants.USB_CLASS_VIDEO, 2, 0);
		streaming.setEndpoints(new UsbEndpoint[]{mIn});
		UsbConfiguration config = new UsbConfiguration(1, "uvc", 0x80, 250);
		config.setInterfaces(new UsbInterface[]{streaming});
		device = new UsbDevice.Builder("/dev/bus/usb/001/007", 7119, 0x0101, 0xEF, 2, 1, "played", "uvc camera",
				"1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, true).build(new IUsbSerialReader.Default());
		// The flag decides what the shadow manager answers when permission for this device is
		// checked.
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
	}

	/** Plugs the camera in (with or without permission) and sends the attach broadcast. */
	public static PlayedUvcCamera plugIn(boolean permission) {
		// Set before the broadcast so that both shadows already see this camera when receivers
		// react to the attach.
		sPlugged = new PlayedUvcCamera(permission);
		broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, sPlugged.device));
		return sPlugged;
	}

	/** The PendingIntent of the app's permission request, null if none was asked. */
	public PendingIntent permissionRequest() {
		return mPermissionIntent;
	}

	/** Answers the permission request as the system does. */
	public void answerPermission(boolean granted) throws PendingIntent.CanceledException {
		// The shadow's permission changes before the intent is sent, so a receiver that checks
		// permission sees the answer.
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, granted);
		mPermissionIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
				.putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
	}

	/** One transfer on the IN endpoint: a whole JPEG frame. */
	public void sendFrame(byte[] jpeg) {
		mTransfers.add(jpeg);
	}

	/** A status packet 02 00 00 n: the camera's button n was pressed. */
	public void sendStatus(int n) {
		mTransfers.add(new byte[]{2, 0, 0, (byte) n});
	}

	/** Pulls the camera out: pending reads fail and the detach broadcast is sent. */
	public void unplug() {
		// Cleared first so that waiting queue calls end; with sPlugged null, requests made after
		// this use the stock shadow.
		mPlugged = false;
		sPlugged = null;
		shadowOf(usbManager()).removeUsbDevice(device);
		broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Implements(UsbManager.class)
	public static class Usb extends ShadowUsbManager {
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			PlayedUvcCamera camera = sPlugged;
			// A request for any other device is ignored, so its PendingIntent is never kept or
			// sent.
			if (camera != null && camera.device.equals(device)) {
				camera.mPermissionIntent = pi;
			}
		}
	}

	@Implements(UsbRequest.class)
	public static class Request extends ShadowUsbRequest {
		private PlayedUvcCamera mCamera;
		private volatile boolean mCancelled;

		@Implementation
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			PlayedUvcCamera camera = sPlugged;
			// Only a request on an endpoint with the camera's IN address plays the camera; any
			// other, or one made with nothing plugged, keeps mCamera null and behaves as the stock
			// shadow.
			mCamera = camera != null && camera.mIn.getAddress() == endpoint.getAddress() ? camera : null;
			return super.initialize(connection, endpoint);
		}

		/**
		 * Completes with the next transfer the camera sends; false once unplugged or cancelled (a
		 * cancelled request stays so: the driver closes it next).
		 */
		@Implementation
		protected boolean queue(ByteBuffer buffer, int length) {
			if (mCamera == null) {
				return super.queue(buffer, length);
			}
			try {
				// Polls in 20 ms steps instead of blocking on take, so a cancel or an unplug is
				// noticed within one step.
				while (!mCancelled && mCamera.mPlugged) {
					byte[] transfer = mCamera.mTransfers.poll(20, TimeUnit.MILLISECONDS);
					if (transfer != null) {
						// A transfer longer than length is cut to length and its rest is lost; a
						// shorter one writes only its own bytes, so the buffer's position tells
						// how many came. For example, a 3000-byte frame queued with length 16384
						// writes 3000 bytes.
						buffer.put(transfer, 0, Math.min(transfer.length, length));
						return true;
					}
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the calling thread; the request then reports
				// failure.
				Thread.currentThread().interrupt();
			}
			return false;
		}

		@Implementation
		protected boolean cancel() {
			// Only sets the flag: a waiting queue call returns false at its next poll, within
			// about 20 ms.
			mCancelled = true;
			return true;
		}
	}
}

/*
 * Opens a USB camera through the platform host API and gives the library raw byte I/O on it. init
 * picks an interface with both bulk endpoints, opens and claims it, and prepares one UsbRequest on
 * the IN endpoint. mConnection is published last, so every other method treats a null connection
 * as not open. checkver combines init, camera_up and readData to tell the two firmware protocols
 * apart, and destoryOTGDeviceHandle tears everything down in reverse order.
 */
package com.rensabex.OTGCameraHandle;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The camera's USB I/O through the Android USB host API: bulk OUT writes and bulk IN reads on the
 * first interface that has both. A read is one IN transfer of one packet (the IN endpoint's max
 * packet size) through a queued UsbRequest, run on a worker thread and waited for at most
 * READ_TIMEOUT_MS; a transfer still running when the wait ends is picked up by the next read.
 */
public class OTGDeviceHandle {

	/**
	 * Upper bound on each readData wait. checkver waits for at most three of these per connect
	 * frame, which is 3 × 100 = 300 ms per try when nothing comes back.
	 */
	private static final int READ_TIMEOUT_MS = 100;

	private UsbDevice mDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mEndpointIn;
	private UsbEndpoint mEndpointOut;
	private UsbRequest mRequest;
	private ByteBuffer mInBuffer;
	private ExecutorService mReader;
	private Future<Integer> mPending;
	/** Set last, once the device is open and claimed and the IN request is ready. */
	private volatile UsbDeviceConnection mConnection;

	/**
	 * All three entry points do the same work; the lic argument is not used.
	 */
	public int initOTGDeviceHandle_linux(Context context, UsbDevice device, int lic) {
		return init(context, device);
	}

	public int initOTGDeviceHandle_android(Context context, UsbDevice device, int lic) {
		return init(context, device);
	}

	public int initOTGDeviceHandle2(Context context, UsbDevice device, int lic) {
		return init(context, device);
	}

	private int init(Context context, UsbDevice device) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Return codes: -1 no permission, -2 no interface with both bulk endpoints, -3 open
		// failed, -4 claim failed, -5 request setup failed, 0 success.
		if (manager == null || !manager.hasPermission(device))
			return -1;
		// Stops after the first interface that has both endpoints. Within an interface the last
		// bulk endpoint listed in each direction wins.
		for (int i = 0; i < device.getInterfaceCount() && mInterface == null; i++) {
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint in = null, out = null;
			for (int j = 0; j < intf.getEndpointCount(); j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				if (ep.getDirection() == UsbConstants.USB_DIR_IN)
					in = ep;
				else
					out = ep;
			}
			if (in != null && out != null) {
				mInterface = intf;
				mEndpointIn = in;
				mEndpointOut = out;
			}
		}
		if (mInterface == null)
			return -2;
		UsbDeviceConnection connection = manager.openDevice(device);
		if (connection == null)
			return -3;
		// With force set to true, a kernel driver bound to the interface is detached so the claim
		// can succeed.
		if (!connection.claimInterface(mInterface, true)) {
			connection.close();
			return -4;
		}
		mRequest = new UsbRequest();
		if (!mRequest.initialize(connection, mEndpointIn)) {
			// Each failure after openDevice undoes the steps done so far, so a non-zero return
			// leaves no connection open.
			connection.releaseInterface(mInterface);
			connection.close();
			return -5;
		}
		mDevice = device;
		// Sized to one max packet, so each read yields at most that many bytes, for example 512 on
		// a high-speed bulk endpoint.
		mInBuffer = ByteBuffer.allocate(mEndpointIn.getMaxPacketSize());
		mReader = Executors.newSingleThreadExecutor();
		mConnection = connection;
		return 0;
	}

	/** Bulk OUT transfer; returns the bytes written or < 0. */
	public int writeData(byte[] buf, int len, int timeoutMs) {
		UsbDeviceConnection connection = mConnection;
		if (connection == null)
			return -1;
		return connection.bulkTransfer(mEndpointOut, buf, len, timeoutMs);
	}

	/** One IN transfer into buf: the byte count, 0 when nothing came in time, < 0 on error. */
	public int readData(byte[] buf) {
		if (mConnection == null)
			return -1;
		try {
			// Only one transfer is ever outstanding. After a timeout, mPending keeps the running
			// task, and the next call waits on it instead of queueing a second request on the same
			// buffer.
			if (mPending == null)
				mPending = mReader.submit(this::transferIn);
			int len = mPending.get(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			mPending = null;
			if (len > 0) {
				// The copy is cut to buf's length, so a buffer smaller than the packet receives
				// only the packet's first bytes.
				len = Math.min(len, buf.length);
				System.arraycopy(mInBuffer.array(), 0, buf, 0, len);
			}
			return len;
		} catch (TimeoutException e) {
			// mPending is deliberately kept here; that is what lets the next read collect this
			// transfer.
			return 0;
		} catch (Exception e) {
			// Any other failure, such as an interrupt or a shut-down worker, forgets the task, so
			// a later call submits a fresh one.
			mPending = null;
			return -1;
		}
	}

	private int transferIn() {
		mInBuffer.clear();
		// requestWait returns whichever request completed. Only mRequest is ever queued, so any
		// other result, or null, counts as failure.
		if (!mRequest.queue(mInBuffer) || mConnection.requestWait() != mRequest)
			return -1;
		// The request fills the buffer from position 0 after clear, so the position afterwards
		// equals the number of bytes received.
		return mInBuffer.position();
	}

	/** Sends the connect frame (BB AA 05), as OtgCameraApi.send_connect(1) does. */
	public int camera_up() {
		return writeData(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x05, 0x00, 0x00}, 5, 100);
	}

	/** Sends the disconnect frame (BB AA 06), as OtgCameraApi.send_disconnect(1) does. */
	public int camera_down() {
		return writeData(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x06, 0x00, 0x00}, 5, 100);
	}

	public void getinfo() {
		if (mDevice != null)
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "device " + mDevice.getManufacturerName() + " " + mDevice.getProductName()
					+ " version " + mDevice.getVersion() + " packet " + mEndpointIn.getMaxPacketSize());
	}

	public int getFileDescriptor() {
		UsbDeviceConnection connection = mConnection;
		return connection == null ? -1 : connection.getFileDescriptor();
	}

	/**
	 * Which protocol the device speaks: opens it, sends the connect frame up to tries times and
	 * reads the answer. A command reply (BB AA 05) means the 05/06 handshake firmware (0); other
	 * data means a device that streams as soon as it is connected, left to the library (1); no
	 * answer or no device gives < 0. The device is left open; destoryOTGDeviceHandle closes it.
	 */
	public int checkver(Context context, UsbDevice device, int tries) {
		// The device is opened here, so checkver is called on a handle that has not been
		// initialised yet.
		if (init(context, device) < 0)
			return -1;
		byte[] buf = new byte[mEndpointIn.getMaxPacketSize()];
		for (int i = 0; i < tries; i++) {
			if (camera_up() < 0)
				return -2;
			for (int j = 0; j < 3; j++) {
				int len = readData(buf);
				// The masks turn the signed bytes back into 0..255 so they can compare with 0xBB
				// and 0xAA.
				if (len >= 3 && (buf[0] & 0xFF) == 0xBB && (buf[1] & 0xFF) == 0xAA && buf[2] == 0x05)
					return 0;
				// The first non-empty packet decides. Anything that is not the command reply, even
				// one or two bytes, counts as streaming data.
				if (len > 0)
					return 1;
			}
		}
		return -3;
	}

	public void destoryOTGDeviceHandle() {
		UsbDeviceConnection connection = mConnection;
		// Clearing mConnection first makes readData and writeData return -1 from now on, and a
		// second call finds null and returns.
		mConnection = null;
		if (connection == null)
			return;
		// Cancelling the queued request frees a worker blocked in requestWait before the thread is
		// interrupted and the interface is released.
		mRequest.cancel();
		mReader.shutdownNow();
		connection.releaseInterface(mInterface);
		mRequest.close();
		connection.close();
	}
}

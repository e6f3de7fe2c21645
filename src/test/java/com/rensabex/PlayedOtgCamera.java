/*
 * A played OTG camera whose thread looks up OtgCameraApi's private handle by reflection on every
 * round to find the live UsbDeviceConnection. It reads what the app wrote to that connection's
 * outgoing stream and answers commands by pushing bytes into its incoming data. Frames and key
 * packets from the test take the same path through send, which is synchronized so that a reply and
 * test data never mix within a packet. sendFrame and sendKey wait for the API's video session
 * first; after a test, unplug and then endWatchdog stop the played thread and the API's watchdog.
 */
package com.rensabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * An OTG camera played on Robolectric's USB shadows: vendor id 809, USB version 2.0, one interface
 * with bulk IN/OUT endpoints of PACKET bytes, permission granted. Its thread follows the connection
 * that OtgCameraApi's OTGDeviceHandle has open, records every command "BB AA cmd" written to it in
 * commands and replies "BB AA cmd 00 00" to the next answers of them. What it sends is padded with
 * zeros to whole packets: on the shadow a queued UsbRequest completes only when its whole packet
 * came. With Connection among a test's shadows, an interface is claimed by one connection at a
 * time, as on a device.
 */
public class PlayedOtgCamera {
	public static final int PACKET = 512;
	public final UsbDevice device;
	public final List<Integer> commands = new CopyOnWriteArrayList<>();
	/**
	 * Drops by one per command seen, and a reply is sent only while it was positive:
	 * Integer.MAX_VALUE answers all, 0 none, 1 only the first.
	 */
	public volatile int answers = Integer.MAX_VALUE;
	private final UsbManager mManager;
	/**
	 * Started by plugIn; it runs until unplug clears mPlugged.
	 */
	private final Thread mThread = new Thread(this::play);
	private volatile boolean mPlugged = true;

	private PlayedOtgCamera(Context context) {
		// Interface 0 with the vendor-specific class 0xFF.
		UsbInterface intf = new UsbInterface(0, 0, "otg", 0xFF, 0, 0);
		// 0x81 carries data from the camera to the app and 0x01 from the app to the camera, both
		// bulk.
		intf.setEndpoints(new UsbEndpoint[]{
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "otg", 0x80, 250);
		config.setInterfaces(new UsbInterface[]{intf});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 809, 1, 0xFF, 0, 0, "played", "otg camera",
				"2.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		mManager = context.getSystemService(UsbManager.class);
		// true grants permission up front, so the app never has to ask.
		shadowOf(mManager).addOrUpdateUsbDevice(device, true);
	}

	public static PlayedOtgCamera plugIn(Context context) {
		PlayedOtgCamera camera = new PlayedOtgCamera(context);
		camera.mThread.start();
		return camera;
	}

	public void sendFrame(byte[] jpeg) {
		awaitVideo();
		send(jpeg);
	}

	/** Key packet: k goes into the next frame's picbutton (1 photo, 2 record). */
	public void sendKey(int k) {
		awaitVideo();
		// A key packet: command 0C followed by the key number.
		send(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x0C, (byte) k});
	}

	public void unplug() throws InterruptedException {
		mPlugged = false;
		// Waits up to 2 s for play to see the flag; play parks at most 2 ms per idle round.
		mThread.join(2000);
		shadowOf(mManager).removeUsbDevice(device);
	}

	/** Ends OtgCameraApi's watchdog, which outlives a test (and spins: SystemClock.sleep does not wait here). */
	public static void endWatchdog() throws InterruptedException {
		// Clearing the field ends the watchdog's loop; its thread is then found among the active
		// threads by its anonymous class name and joined.
		ReflectionHelpers.setField(OtgCameraApi.getInstance(), "checkthread", false);
		// Eight spare slots hold threads started between activeCount and enumerate, which
		// enumerate would otherwise leave out without notice.
		Thread[] threads = new Thread[Thread.activeCount() + 8];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--)
			if (threads[i].getClass().getName().equals("com.rensabex.OtgCameraApi$1"))
				threads[i].join(5000);
	}

	private static Object handle() {
		return ReflectionHelpers.getField(OtgCameraApi.getInstance(), "mOTGDeviceHandle");
	}

	/**
	 * A camera streams once its video is open: the app may hear "online" when the watchdog has only
	 * started, so this waits (10 s at most) for OtgCameraApi to open a session that no destroy
	 * request has outdated.
	 */
	private static void awaitVideo() {
		OtgCameraApi api = OtgCameraApi.getInstance();
		// 1000 rounds of 10 ms give the 10 s bound. The session counts as open when haveopen is
		// true and lastdestoytimes equals destoytimes. After the bound the send goes ahead anyway
		// and throws "not open" if no connection exists yet.
		for (int i = 0; i < 1000 && !((boolean) ReflectionHelpers.getField(api, "haveopen")
				&& (int) ReflectionHelpers.getField(api, "lastdestoytimes") == (int) ReflectionHelpers.getField(api, "destoytimes")); i++)
			LockSupport.parkNanos(10000000);
	}

	private synchronized void send(byte[] msg) {
		Object handle = handle();
		UsbDeviceConnection connection = handle == null ? null : ReflectionHelpers.getField(handle, "mConnection");
		if (connection == null)
			throw new IllegalStateException("not open");
		// Rounds up to whole packets: a 5-byte reply becomes 512 bytes, and a 1300-byte frame
		// becomes 1536, three packets.
		byte[] padded = new byte[(msg.length + PACKET - 1) / PACKET * PACKET];
		System.arraycopy(msg, 0, padded, 0, msg.length);
		// Appends to the data the app reads from the IN side.
		shadowOf(connection).writeIncomingData(padded);
		// The shadow's pipe wakes a waiting reader only after a second; wake it now.
		Object pipe = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(handle, "mRequest")),
				"incomingDataPipedInputStream");
		// notifyAll needs the pipe's monitor to be held.
		synchronized (pipe) {
			pipe.notifyAll();
		}
	}

	private void play() {
		UsbDeviceConnection connection = null;
		InputStream out = null;
		byte[] buf = new byte[1024];
		while (mPlugged) {
			int n = 0;
			try {
				Object handle = handle();
				UsbDeviceConnection c = handle == null ? null : ReflectionHelpers.getField(handle, "mConnection");
				// A different connection object means the API opened again, so the old stream is
				// dropped; it is null while the API has no handle.
				if (c != connection) {
					connection = c;
					out = c == null ? null : shadowOf(c).getOutgoingDataStream();
				}
				// available is checked first so that read never blocks and mPlugged is checked on
				// every round.
				n = out == null || out.available() == 0 ? 0 : out.read(buf);
				// Scans every offset, so several commands in one read are each recorded and
				// answered in order; i + 2 < n keeps the command byte within what was read.
				for (int i = 0; i + 2 < n; i++) {
					if ((buf[i] & 0xFF) == 0xBB && (buf[i + 1] & 0xFF) == 0xAA) {
						// Stored as a signed byte, so a command above 0x7F is recorded as a
						// negative number.
						commands.add((int) buf[i + 2]);
						if (answers-- > 0)
							send(new byte[]{(byte) 0xBB, (byte) 0xAA, buf[i + 2], 0, 0});
					}
				}
			} catch (Exception e) {
				// Any failure, such as a closed stream, drops the connection so the next round
				// looks it up again.
				connection = null;
			}
			// Parks only when nothing came, so data arriving in bursts is read back to back.
			if (n == 0)
				LockSupport.parkNanos(2000000);
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		/**
		 * Static so a claim holds across all connection objects, keyed by identity so one
		 * UsbInterface object counts as one claim, and synchronized since claims can come from
		 * several threads.
		 */
		private static final Set<UsbInterface> sClaimed = Collections.synchronizedSet(
				Collections.newSetFromMap(new IdentityHashMap<>()));

		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			// A second claim on a held interface returns false without reaching the stock shadow.
			return sClaimed.add(intf) && super.claimInterface(intf, force);
		}

		@Implementation
		protected boolean releaseInterface(UsbInterface intf) {
			// Removed even if the stock shadow's release fails, so an interface is never left
			// claimed after a release.
			sClaimed.remove(intf);
			return super.releaseInterface(intf);
		}
	}
}

/*
 * Robolectric tests that drive the UVCCameraHelper singleton against PlayedUvcCamera. The test
 * class is itself the helper's device, preview and license listener, and turns each callback into
 * a string or byte array on a blocking queue. Each test plugs the played camera in, asks the
 * helper for permission, then feeds frames or status packets and reads the results in order,
 * waiting up to 5 s for each. Events that follow a broadcast need the main looper idled first; the
 * others are simply awaited on the queues.
 */
package com.jiangdg.usbcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayedUvcCamera.Request.class, PlayedUvcCamera.Usb.class})
public class UVCCameraHelperTest implements UVCCameraHelper.OnMyDevConnectListener,
		AbstractUVCCameraHandler.OnPreViewResultListener, UVCCamera.LicenseDelegateListener {

	// Callback events as text, such as "attach 7119" or "connect true", read in arrival order;
	// blocking so that events from other threads can be awaited.
	private final LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
	// Byte arrays from the preview callback, compared byte for byte with the JPEGs sent.
	private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>();
	private UVCCameraHelper mHelper;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getInstance gives the same helper to every test, so tearDown releases it before the next
		// setUp initializes it again.
		mHelper = UVCCameraHelper.getInstance();
		mHelper.initUSBMonitor(activity, new UVCCameraTextureView(activity, null), this);
		mHelper.setOnPreviewFrameListener(this);
		mHelper.registerUSB();
		// A static hook: it is set here and nulled in tearDown so that button presses never reach
		// a finished test object.
		AbstractUVCCameraHandler.licenseDelegateListener = this;
	}

	@After
	public void tearDown() {
		mHelper.release();
		AbstractUVCCameraHandler.licenseDelegateListener = null;
	}

	private static void idle() {
		// Runs the work posted to the main looper, which is where the attach and detach broadcasts
		// are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each size gives a different JPEG, so the tests can tell the frames apart and the helper
		// sees distinct sizes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private String nextEvent() throws InterruptedException {
		// Returns null after 5 s, which then fails the equality check instead of hanging the test.
		return mEvents.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void attachAndDetachOfTheCameraReachTheListener() throws Exception {
		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
		idle();
		// 7119 is the played camera's vendor id.
		assertEquals("attach 7119", nextEvent());
		assertEquals(1, mHelper.getUsbDeviceCount());
		camera.unplug();
		idle();
		assertEquals("detach 7119", nextEvent());
		assertEquals(0, mHelper.getUsbDeviceCount());
	}

	@Test
	public void withPermissionTheCameraOpensAndItsFramesArriveByteForByteWithTheirSizes() throws Exception {
		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
		// Index 0 is the only device plugged in; permission was granted at plugIn, so the open is
		// expected with no answer step.
		mHelper.requestPermission(0);
		assertEquals("connect true", nextEvent());
		assertTrue(mHelper.isCameraOpened());
		byte[] first = jpeg(64, 48);
		byte[] second = jpeg(32, 24);
		camera.sendFrame(first);
		camera.sendFrame(second);
		assertArrayEquals(first, mFrames.poll(5, TimeUnit.SECONDS));
		assertArrayEquals(second, mFrames.poll(5, TimeUnit.SECONDS));
		List<Size> sizes = mHelper.getSupportedPreviewSizes();
		// The test expects one size per distinct frame in arrival order, 64x48 then 32x24, and the
		// preview width to follow the latest frame, 32.
		assertEquals(2, sizes.size());
		assertEquals(64, sizes.get(0).width);
		assertEquals(24, sizes.get(1).height);
		assertEquals(32, mHelper.getPreviewWidth());
	}

	@Test
	public void withoutPermissionNothingOpensUntilTheAnswer() throws Exception {
		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(false);
		mHelper.requestPermission(0);
		idle();
		assertFalse(mHelper.isCameraOpened());
		assertNotNull(camera.permissionRequest());
		camera.answerPermission(true);
		idle();
		assertTrue(mHelper.isCameraOpened());
		// No idle ran after plugIn, so the attach broadcast is delivered only at the idle above,
		// yet its event is still expected before connect.
		assertEquals("attach 7119", nextEvent());
		assertEquals("connect true", nextEvent());
	}

	@Test
	public void statusPacketsAreButtonPresses() throws Exception {
		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
		mHelper.requestPermission(0);
		assertEquals("connect true", nextEvent());
		camera.sendStatus(1);
		camera.sendStatus(2);
		// The packets 02 00 00 01 and 02 00 00 02 must arrive as photo and then zoom, in the order
		// sent.
		assertEquals("photo", nextEvent());
		assertEquals("zoom", nextEvent());
	}

	@Test
	public void closeCameraStopsTheFrames() throws Exception {
		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
		mHelper.requestPermission(0);
		byte[] frame = jpeg(16, 16);
		camera.sendFrame(frame);
		assertArrayEquals(frame, mFrames.poll(5, TimeUnit.SECONDS));
		mHelper.closeCamera();
		assertFalse(mHelper.isCameraOpened());
		// Sent after the close; 300 ms without a frame is taken to mean that streaming stopped.
		camera.sendFrame(frame);
		assertNull(mFrames.poll(300, TimeUnit.MILLISECONDS));
	}

	@Override
	public void onAttachDev(UsbDevice device) {
		mEvents.add("attach " + device.getVendorId());
	}

	@Override
	public void onDettachDev(UsbDevice device) {
		mEvents.add("detach " + device.getVendorId());
	}

	@Override
	public void onConnectDev(UsbDevice device, boolean isConnected) {
		mEvents.add("connect " + isConnected);
	}

	@Override
	public void onDisConnectDev(UsbDevice device) {
		mEvents.add("disconnect");
	}

	@Override
	public void onPreviewResult(byte[] yuv) {
		mFrames.add(yuv);
	}

	@Override
	public void acceptLicenseFinish(byte[] authbuff) {
	}

	@Override
	public void deviceTakePhotoClick() {
		mEvents.add("photo");
	}

	@Override
	public void deviceZoomClick() {
		mEvents.add("zoom");
	}
}

/*
 * Robolectric tests of OtgCameraApi's open handshake, frame streaming and close. PlayedOtgCamera
 * is the device, and its Connection shadow allows one claim per interface. Status codes and
 * pictures from OtgCallBack's singleton listener are queued, and each test sets how many commands
 * the camera answers to get success, total failure or a half-done handshake. After each test the
 * module is destroyed, the camera thread joined and the API's watchdog stopped, since the
 * singleton and its thread would otherwise carry over.
 */
package com.rensabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.rensabex.CallBack.OtgCallBack;
import com.rensabex.OtgCameraInfo.OtgCameraPic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayedOtgCamera.Connection.class)
public class OtgCameraApiTest {

	private final BlockingQueue<OtgCameraPic> mPics = new LinkedBlockingQueue<>();
	private final BlockingQueue<Integer> mCodes = new LinkedBlockingQueue<>();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private PlayedOtgCamera mCamera;

	@Before
	public void plugIn() {
		OtgCallBack.getInstance().setDeviceStatusInterface(new OtgCallBack.DeviceStatusInterface() {
			@Override
			public void getData(int type, OtgCameraPic mPic) {
				mPics.add(mPic);
			}

			@Override
			public void getStatus(int status, int type) {
				mCodes.add(status);
			}
		});
		mCamera = PlayedOtgCamera.plugIn(mContext);
	}

	@After
	public void unplug() throws Exception {
		OtgCameraApi.getInstance().destoryUStorageDeviceModule();
		mCamera.unplug();
		PlayedOtgCamera.endWatchdog();
	}

	private int nextCode() throws InterruptedException {
		Integer code = mCodes.poll(10, TimeUnit.SECONDS);
		// Gives -1 after 10 s without a code, so an equality check fails rather than hangs, and
		// the retry loop below ends.
		return code == null ? -1 : code;
	}

	@Test(timeout = 30000)
	public void opensAfterHandshakeStreamsFramesAndCloses() throws Exception {
		OtgCameraApi.getInstance().openOtgCamera(mContext, mCamera.device);
		// 2 is the code taken as opened; the handshake must have sent both command 05 and command
		// 06.
		assertEquals(2, nextCode());
		assertTrue(mCamera.commands.toString(), mCamera.commands.contains(5) && mCamera.commands.contains(6));

		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The key goes before two frames: its value 1 is expected in the first frame's picbutton
		// and 0 in the second, so a key marks one frame only.
		mCamera.sendKey(1);
		mCamera.sendFrame(jpeg.toByteArray());
		mCamera.sendFrame(jpeg.toByteArray());
		OtgCameraPic first = mPics.poll(10, TimeUnit.SECONDS);
		OtgCameraPic second = mPics.poll(10, TimeUnit.SECONDS);
		assertEquals(1, first.type);
		assertArrayEquals(jpeg.toByteArray(), first.data);
		assertEquals(1, first.picbutton);
		assertArrayEquals(jpeg.toByteArray(), second.data);
		assertEquals(0, second.picbutton);

		OtgCameraApi.getInstance().destoryUStorageDeviceModule();
		assertEquals(4, nextCode());
	}

	@Test(timeout = 30000)
	public void silentDeviceFailsAndSignalsOnceAfterFiveTries() throws Exception {
		// No command is answered, so every try at the handshake goes unanswered.
		mCamera.answers = 0;
		OtgCameraApi.getInstance().openOtgCamera(mContext, mCamera.device);
		assertEquals(6, nextCode());
		// Only one failure code may come for all the tries: a second within 2 s fails the test.
		assertNull(mCodes.poll(2, TimeUnit.SECONDS));
		assertTrue(mPics.isEmpty());
	}

	@Test(timeout = 30000)
	public void handshakeThatStopsHalfwayLetsTheNextTryOpen() throws Exception {
		// Only the first command seen gets a reply.
		mCamera.answers = 1;
		OtgCameraApi.getInstance().openOtgCamera(mContext, mCamera.device);
		// The probe's 05 is answered, the open's ten are not: that open fails.
		while (mCamera.commands.size() < 11) {
			Thread.sleep(10);
		}
		// Everything is answered from here on, so the next try is the one that can succeed.
		mCamera.answers = Integer.MAX_VALUE;
		int code;
		do {
			code = nextCode();
		} while (code == 6);
		assertEquals(2, code);
	}
}

/*
 * Plays a UVC camera into the camera screen and walks through zoom, rotation, black-and-white,
 * photo, video, a device-key photo, the floating window and landscape compare, then unplugs while
 * recording. frame() keeps sending frames until the image view's drawable changes, saved() counts
 * files in the camera data folder, and tap() waits past the screen's tap guard before clicking.
 * The manager must report programme 7 before the screen is built, and each step waits for its
 * visible effect before the next.
 */
package com.valsadex.useeplus.uirelated.funcpage.camerashow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jiangdg.usbcamera.PlayedUvcCamera;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.Screens;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.logicrelated.camera.CameraManager;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayedUvcCamera.Request.class, PlayedUvcCamera.Usb.class})
public class CameraShowActivityTest {
	private PlayedUvcCamera mCamera;
	private CameraShowActivity mScreen;

	/** Sends frames until the screen shows a new one, and returns it. */
	private Bitmap frame() throws Exception {
		ImageView image = mScreen.findViewById(R.id.camera_image);
		Object old = image.getDrawable();
		Screens.until(() -> {
			mCamera.sendFrame(Screens.jpeg());
			// Sending again on each check keeps frames coming until one replaces the drawable seen
			// before.
			return image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != old;
		});
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private int saved(String suffix) {
		String[] names = new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).list((d, n) -> n.endsWith(suffix));
		// list returns null when the folder cannot be read, which counts as none.
		return names == null ? 0 : names.length;
	}

	/** The floating window, if it is shown. */
	private static View overlay(Context app) {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Searches every view added through the window manager for the one that holds the floating
		// image.
		return windows.getViews().stream().filter(v -> v.findViewById(R.id.camera_windom) != null).findFirst().orElse(null);
	}

	/** The screen ignores a tap within 300 ms (real time) of the one before. */
	private void tap(int id) throws InterruptedException {
		// 310 ms of real time clears the 300 ms guard; the looper is then advanced 400 ms to run
		// whatever is due.
		Thread.sleep(310);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		mScreen.findViewById(id).performClick();
	}

	@Test(timeout = 120000)
	public void cameraScreenShowsFramesTakesPhotosAndVideosAndClosesWhenTheCameraGoesOffline() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The encoder's input buffers are big enough for a whole frame, where the default holds
		// 512 bytes.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
		Context app = RuntimeEnvironment.getApplication();
		WDApplication.getInstance().init();
		mCamera = PlayedUvcCamera.plugIn(true);
		CameraManager.getInstance().checkOtgCamera(app);
		// The screen is built only once the manager has chosen programme 7.
		Screens.until(() -> CameraManager.mProgrammeType == 7);
		ActivityController<CameraShowActivity> screen = Robolectric.buildActivity(CameraShowActivity.class).setup();
		mScreen = screen.get();
		assertEquals(40, frame().getWidth());

		// Status 2 from the camera is expected to set the zoom text to 1.5X.
		mCamera.sendStatus(2);
		Screens.until(() -> "1.5X".equals(((TextView) mScreen.findViewById(R.id.scale_camera_img)).getText()));
		tap(R.id.camera_rotate_iv);
		tap(R.id.camera_bw_iv);
		assertTrue(CameraManager.getInstance().isBlackWhiteModel());
		Bitmap zoomedAndTurned = frame();
		// Turned, the frame is 20 by 40; zoomed, it is expected at three quarters of that each
		// way, 15 by 30.
		assertEquals(15, zoomedAndTurned.getWidth());
		assertEquals(30, zoomedAndTurned.getHeight());
		tap(R.id.scale_camera_img);
		assertEquals("2.0X", ((TextView) mScreen.findViewById(R.id.scale_camera_img)).getText());

		tap(R.id.take_photo_video);
		// A photo counts as taken once it is on disk and its thumbnail is shown.
		Screens.until(() -> saved(".jpg") == 1 && ((ImageView) mScreen.findViewById(R.id.last_file_img)).getDrawable() != null);
		tap(R.id.video_model_tv);
		tap(R.id.take_photo_video);
		// In video mode the take button starts recording and shows the recording bar.
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.camerashow_take_recode_ll).getVisibility());
		for (int i = 0; i < 3; i++) {
			frame();
		}
		Thread.sleep(300); // the recorder takes the shown frame every 83 ms
		tap(R.id.take_photo_video);
		// Stopping saves the .mp4 and hides the bar.
		Screens.until(() -> saved(".mp4") == 1 && mScreen.findViewById(R.id.camerashow_take_recode_ll).getVisibility() == View.GONE);
		// Status 1 from the camera takes a second photo.
		mCamera.sendStatus(1);
		Screens.until(() -> saved(".jpg") == 2);

		tap(R.id.window_img);
		// Without overlay permission, the window button opens a dialog instead.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowSettings.setCanDrawOverlays(true);
		tap(R.id.window_img);
		Screens.until(() -> overlay(app) != null);
		assertNotNull(((ImageView) overlay(app).findViewById(R.id.camera_windom)).getDrawable());

		tap(R.id.camera_screen_iv);
		// Full screen turns landscape, and the compare pager is expected to hold both photos.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mScreen.getRequestedOrientation());
		ViewPager photos = mScreen.findViewById(R.id.conpare_viewpage);
		Screens.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);

		// Unplugged while recording: the screen closes, and once gone its recording clock stops.
		tap(R.id.video_model_tv);
		tap(R.id.take_photo_video);
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.camerashow_take_recode_ll).getVisibility());
		TextView clock = mScreen.findViewById(R.id.camera_take_recode_time);
		mCamera.unplug();
		Screens.until(mScreen::isFinishing);
		assertNull(overlay(app));
		// Destroying the finished screen and then letting pending work run fixes the clock text
		// that is compared a second later.
		screen.pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CharSequence stopped = clock.getText();
		Thread.sleep(1100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 1.1 s is longer than a second, so a clock that was still counting would have changed the
		// text.
		assertEquals(stopped, clock.getText());
	}
}

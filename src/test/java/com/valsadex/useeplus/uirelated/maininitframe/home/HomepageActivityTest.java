/*
 * Tests the home screen with UVC camera and USB shadows installed. Every test starts from a later
 * launch: setup stores LAUNCHER_FIRST as false, initialises the application and brings
 * HomepageActivity through its full lifecycle. Attaching a camera updates the status text and
 * leads through the permission guide to the camera screen. A home built during a first launch must
 * tear down cleanly, and the back key asks before the app exits.
 */
package com.valsadex.useeplus.uirelated.maininitframe.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jiangdg.usbcamera.PlayedUvcCamera;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.Screens;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.funcpage.camerashow.CameraShowActivity;
import com.valsadex.useeplus.uirelated.maininitframe.permission.GuidePermissionForCameraActivity;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayedUvcCamera.Request.class, PlayedUvcCamera.Usb.class})
public class HomepageActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	// The controller is kept so tests can deliver new intents to the same activity instance.
	private ActivityController<HomepageActivity> mHome;

	@Before
	public void laterLaunch() {
		// The flag is stored before the activity is built so that it starts as a later launch.
		new SpUtils(mApp).putBoolean(Constant.LAUNCHER_FIRST, false);
		WDApplication.getInstance().init();
		mHome = Robolectric.buildActivity(HomepageActivity.class).setup();
	}

	@Test
	public void uvcCameraComingOnlineOpensTheCameraScreenThroughThePermissionGuide() throws Exception {
		TextView status = mHome.get().findViewById(R.id.home_status_tv);
		assertEquals(mApp.getString(R.string.App_Please_Insert_Camera), status.getText());

		PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
		// Delivers the USB attach intent to the existing activity through onNewIntent.
		mHome.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		// Peeking waits for a recorded start without taking it, which leaves it for Screens.next
		// below.
		Screens.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
		assertEquals(mApp.getString(R.string.App_Label_Connected), status.getText());
		GuidePermissionForCameraActivity guide = Screens.next(GuidePermissionForCameraActivity.class);
		// Camera permission is granted before next is clicked, so the guide goes on to the camera
		// screen.
		shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
		guide.findViewById(R.id.guide_permission_next).performClick();
		assertEquals(CameraShowActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// Paired with plugIn at the start of the test.
		camera.unplug();
	}

	@Test
	public void homeOfTheFirstLaunchSetsUpOnceTheNoticeIsAgreedAndIsDestroyedCleanly() {
		SpUtils settings = new SpUtils(mApp);
		// Runs twice. The first pass destroys a home that only got onCreate during a first launch.
		// The second pass clears the flag and sends a new intent before destroying, as if the
		// notice was agreed and the home brought back.
		for (boolean broughtBack : new boolean[]{false, true}) {
			settings.putBoolean(Constant.LAUNCHER_FIRST, true);
			// create() alone stops at onCreate, while the flag still says first launch.
			ActivityController<HomepageActivity> first = Robolectric.buildActivity(HomepageActivity.class).create();
			settings.putBoolean(Constant.LAUNCHER_FIRST, false);
			if (broughtBack) {
				first.newIntent(new Intent());
				TextView version = first.get().findViewById(R.id.homepage_appversion);
				assertTrue(version.getText().toString().startsWith("Version: "));
			}
			first.destroy();
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Calls onKeyDown directly, so no key dispatch through the window is involved.
		mHome.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(mHome.get().isFinishing());
	}
}

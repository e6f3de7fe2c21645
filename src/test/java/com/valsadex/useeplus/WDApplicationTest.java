/*
 * Checks two things the application object does. Across an activity's lifecycle, it tracks whether
 * an activity is started and which one is on top, and it tells a registered listener about
 * foreground and background changes. Its init reads the stored logcat switch into LogManagerWD and
 * creates the camera data and PDF folders.
 */
package com.valsadex.useeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixlavo.LogManagerWD;
import com.valsadex.useeplus.uirelated.funcpage.setting.WSLanguageCVActivity;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WDApplicationTest {

	/**
	 * LOG_SWITCH is static, and the init test raises it to MODE_ALL, so it is lowered after every
	 * test and later tests do not start with logging on.
	 */
	@After
	public void logOff() {
		LogManagerWD.LOG_SWITCH = 0;
	}

	@Test
	public void tracksStartedAndResumedActivities() {
		WDApplication app = WDApplication.getInstance();
		// Records each callback in order, so the final string also proves that neither callback
		// fired twice.
		StringBuilder heard = new StringBuilder();
		app.setBackgroundOrForegroundListener(new WDApplication.BackgroundOrForegroundListener() {
			@Override
			public void onBackground() {
				heard.append("B");
			}

			@Override
			public void onForeground() {
				heard.append("F");
			}
		});
		String name = WSLanguageCVActivity.class.getName();
		ActivityController<WSLanguageCVActivity> screen = Robolectric.buildActivity(WSLanguageCVActivity.class).setup();
		assertTrue(app.isCurrentIsStart());
		assertTrue(UtilTools.checkActivityIsOnTop(app, name));

		// Pausing and stopping the only activity takes the app to the background, so after the
		// earlier F exactly one B is expected.
		screen.pause().stop();
		assertFalse(app.isCurrentIsStart());
		assertFalse(UtilTools.checkActivityIsOnTop(app, name));
		assertEquals("FB", heard.toString());
	}

	@Test
	public void initSetsLogSwitchAndCreatesFolders() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stored before init, which is expected to read it back and set logging to MODE_ALL.
		new SpUtils(WDApplication.getInstance()).putBoolean(Constant.LOGCAT_SWITCH, true);
		WDApplication.getInstance().init();
		assertEquals(LogManagerWD.MODE_ALL, LogManagerWD.LOG_SWITCH);
		assertTrue(new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).isDirectory());
		assertTrue(new File(AppPathInfo.getSavePdfPath()).isDirectory());
	}
}

/*
 * Follows app start-up. The package's launch intent targets InitFrameActivity. On a first launch
 * it shows a notice dialog, and OK clears LAUNCHER_FIRST before the flow continues to
 * HomepageActivity. A later launch with the flag cleared shows no dialog, finishes itself and
 * again continues to HomepageActivity.
 */
package com.valsadex.useeplus.uirelated.maininitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.Screens;
import com.valsadex.useeplus.uirelated.maininitframe.home.HomepageActivity;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchAsksForTheNoticeAndLaterLaunchesGoStraightHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(InitFrameActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(InitFrameActivity.class, launch).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Idling after OK runs the work the click posted before the flag is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reading with a default of true means only a stored false passes.
		assertFalse(new SpUtils(app).getBoolean(Constant.LAUNCHER_FIRST, true));
		Screens.next(HomepageActivity.class);

		InitFrameActivity later = Robolectric.buildActivity(InitFrameActivity.class, launch).setup().get();
		// Shown dialogs accumulate within a test; a count of 1 is only the first notice, so the
		// later launch showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Screens.until(later::isFinishing);
		Screens.next(HomepageActivity.class);
	}
}

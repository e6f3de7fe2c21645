/*
 * Exercises the settings and about screens. Each settings row is checked by taking the started
 * intents in click order through started. The overlay-window switch is checked against the stored
 * OPEN_WINDOW_MODEL flag, first without and then with overlay permission. The about screen reveals
 * a log switch after exactly ten icon taps, and that switch sets both a static log mode and a
 * stored flag.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.ixlavo.LogManagerWD;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.maininitframe.web.WsLoadWebActivity;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Takes the oldest recorded started intent, so calls must come in the same order as the
	 * clicks; the test fails if the target class differs.
	 */
	private Intent started(Class<?> type) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sets the pressed state, then clicks; performClick on a Switch also toggles its checked
	 * state.
	 */
	private static void press(Switch button) {
		button.setPressed(true);
		button.performClick();
	}

	@Test
	public void settingsOpenLanguageAboutAndPrivacyAndStoreTheWindowSwitch() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.language_rl).performClick();
		started(WSLanguageCVActivity.class);
		settings.findViewById(R.id.about_rl).performClick();
		started(WsAboutCVActivity.class);
		settings.findViewById(R.id.user_privace_ll).performClick();
		// No language was chosen in this test, so the privacy row passes the English page.
		assertEquals("file:///android_asset/privacy/privacy_en.html",
				started(WsLoadWebActivity.class).getStringExtra(Constant.WEB_HTML));

		Switch window = settings.findViewById(R.id.window_switch);
		press(window);
		// Without overlay permission the first press shows a dialog and leaves the flag false.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new SpUtils(mApp).getBoolean("OPEN_WINDOW_MODEL", false));
		// Overlay permission is granted, and the check state is reset because the first press
		// toggled it on; the next press then turns the window on.
		ShadowSettings.setCanDrawOverlays(true);
		window.setChecked(false);
		press(window);
		assertTrue(new SpUtils(mApp).getBoolean("OPEN_WINDOW_MODEL", false));
		press(window);
		// The default of true makes this pass only if false was actually stored by the third
		// press.
		assertFalse(new SpUtils(mApp).getBoolean("OPEN_WINDOW_MODEL", true));
	}

	@Test
	public void aboutShowsTheVersionAndTenIconTapsShowTheLogSwitch() {
		WsAboutCVActivity about = Robolectric.buildActivity(WsAboutCVActivity.class).setup().get();
		assertEquals("1.0", ((android.widget.TextView) about.findViewById(R.id.app_about_app_version)).getText());
		// Nine taps leave the log row hidden and the tenth shows it, so the threshold is exactly
		// ten.
		for (int i = 0; i < 9; i++) {
			about.findViewById(R.id.app_about_icon).performClick();
		}
		assertFalse(about.findViewById(R.id.app_about_logcat).isShown());
		about.findViewById(R.id.app_about_icon).performClick();
		assertTrue(about.findViewById(R.id.app_about_logcat).isShown());

		about.findViewById(R.id.app_about_logcat_switch).performClick();
		assertEquals(LogManagerWD.MODE_ALL, LogManagerWD.LOG_SWITCH);
		assertTrue(new SpUtils(mApp).getBoolean(Constant.LOGCAT_SWITCH, false));
		// LOG_SWITCH is static and outlives the test, so it is reset to keep MODE_ALL from leaking
		// into later tests.
		LogManagerWD.LOG_SWITCH = 0;
	}
}

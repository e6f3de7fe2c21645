/*
 * Covers two screens. Choosing Chinese on the language screen stores the choice in Strings,
 * relabels the open screen and sends the change broadcast. The web screen loads whatever page
 * arrives in the Constant.WEB_HTML extra. The second test also opens the packaged asset to prove
 * the page exists and carries its heading text.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.maininitframe.web.WsLoadWebActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndWebTest {

	/**
	 * The application each test uses to read broadcasts and assets.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void choosingChineseSavesItBroadcastsAndRelabels() {
		WSLanguageCVActivity activity = Robolectric.buildActivity(WSLanguageCVActivity.class).setup().get();
		TextView title = activity.findViewById(R.id.language_title);
		// English is the starting label, so the change after the click can be seen.
		assertEquals("Language", title.getText().toString());

		activity.findViewById(R.id.language_chinese).performClick();

		assertEquals("schinese", Strings.getLanguage());
		assertEquals("语言", title.getText().toString());
		// Strings.getString already returns the Chinese label right after the click, so lookups
		// follow the stored choice at once.
		assertEquals("设置", Strings.getString(R.string.App_Setting));
		// The click sends the first broadcast of this test's fresh application, so index 0 holds
		// it.
		assertEquals("LANGUAGE_CHANGE_NOTIFY", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void webScreenLoadsTheChosenPrivacyPage() throws Exception {
		String url = "file:///android_asset/privacy/privacy_cn.html";
		WsLoadWebActivity activity = Robolectric.buildActivity(WsLoadWebActivity.class,
				new Intent(mApp, WsLoadWebActivity.class).putExtra(Constant.WEB_HTML, url)).setup().get();
		WebView web = activity.findViewById(R.id.web_view);
		// The WebView shadow records the last URL handed to it; no page is rendered.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The bytes are decoded as UTF-8 so the Chinese heading can be matched.
		try (InputStream page = mApp.getAssets().open("privacy/privacy_cn.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
		}
	}
}

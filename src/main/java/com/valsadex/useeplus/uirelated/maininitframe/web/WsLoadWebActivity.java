/*
 * Loads one URL into a WebView and keeps in-page navigation on the back key. The title is always
 * the privacy text, whatever page is loaded.
 */
package com.valsadex.useeplus.uirelated.maininitframe.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;

/**
 * Shows a web page, the URL under Constant.WEB_HTML (the privacy pages in assets/privacy).
 */
public class WsLoadWebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		SystemUtil.setStatusBarColor(this);

		findViewById(R.id.web_back).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.web_title)).setText(Strings.getString(R.string.App_User_Privacy, this));
		mWebView = findViewById(R.id.web_view);
		String url = getIntent().getStringExtra(Constant.WEB_HTML);
		// Without the extra the page stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first and leaves the screen only when there is no
		// history left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed together with the screen, so it keeps no page or resources
		// afterwards.
		mWebView.destroy();
		super.onDestroy();
	}
}

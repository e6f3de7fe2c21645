/*
 * Shows the current language as a checked radio button and turns a new check into a saved setting.
 * The first check is made before the listener is attached, so opening the screen saves and
 * broadcasts nothing. After a change, this screen relabels its own title directly rather than
 * through the broadcast.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;

/**
 * Choice of the in-app language. A change is saved through Strings and announced with the global
 * LANGUAGE_CHANGE_NOTIFY broadcast, on which the other screens relabel themselves.
 */
public class WSLanguageCVActivity extends BaseActivity {

	public static final String LANGUAGE_CHANGE_NOTIFY = "LANGUAGE_CHANGE_NOTIFY";

	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		SystemUtil.setStatusBarColor(this);

		mTitle = findViewById(R.id.language_title);
		findViewById(R.id.language_back).setOnClickListener(v -> finish());
		RadioGroup group = findViewById(R.id.language_group);
		// Any stored value other than schinese checks English.
		group.check(Strings.LANGUAGE_SCHINESE.equals(Strings.getLanguage())
				? R.id.language_chinese : R.id.language_english);
		group.setOnCheckedChangeListener((g, checkedId) -> changeLanguage(checkedId == R.id.language_chinese
				? Strings.LANGUAGE_SCHINESE : Strings.LANGUAGE_ENGLISH));
		setTexts();
	}

	private void changeLanguage(String language) {
		// Checking the language already in use does nothing, so no broadcast goes out.
		if (language.equals(Strings.getLanguage())) {
			return;
		}
		// The choice is saved before setTexts because Strings.getString reads the stored choice
		// and rebuilds its cached resources when the choice differs.
		Strings.setLanguage(this, language);
		setTexts();
		// Kept inside the app; the screens' receivers are registered globally for this action.
		sendBroadcast(new Intent(LANGUAGE_CHANGE_NOTIFY).setPackage(getPackageName()));
	}

	private void setTexts() {
		mTitle.setText(Strings.getString(R.string.App_User_Language, this));
	}
}

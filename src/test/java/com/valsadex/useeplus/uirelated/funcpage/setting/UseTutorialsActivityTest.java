/*
 * Checks the tutorial pager: one ImageView steps through three drawables per language, with the
 * previous and next buttons hidden at the ends. A language-change broadcast swaps in the English
 * set and starts again at its first page, even though the view was on page 2.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseTutorialsActivityTest {

	/**
	 * Reads the resource id the current drawable was created from, through Robolectric's drawable
	 * shadow.
	 */
	private static int page(ImageView img) {
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesStepForwardAndBackInTheChosenLanguage() {
		UseTutorialsActivity a = Robolectric.buildActivity(UseTutorialsActivity.class).setup().get();
		Strings.setLanguage(a, Strings.LANGUAGE_SCHINESE);
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// image is read.
		a.sendBroadcast(new Intent("LANGUAGE_CHANGE_NOTIFY"));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView img = a.findViewById(R.id.img);
		View next = a.findViewById(R.id.next_page);
		View last = a.findViewById(R.id.last_page);
		// The Chinese set uses the unsuffixed drawables, and the first page hides the previous
		// button.
		assertEquals(R.drawable.bg_400b_1, page(img));
		assertEquals(View.GONE, last.getVisibility());

		next.performClick();
		next.performClick();
		assertEquals(R.drawable.bg_400b_3, page(img));
		// Two taps reach page 3, the last page, and the next button disappears.
		assertEquals(View.GONE, next.getVisibility());
		last.performClick();
		assertEquals(R.drawable.bg_400b_2, page(img));

		Strings.setLanguage(a, Strings.LANGUAGE_ENGLISH);
		a.sendBroadcast(new Intent("LANGUAGE_CHANGE_NOTIFY"));
		shadowOf(Looper.getMainLooper()).idle();
		// The view was on page 2, yet it now shows English page 1, so a language change restarts
		// the pager.
		assertEquals(R.drawable.bg_400b_1_en, page(img));
	}
}

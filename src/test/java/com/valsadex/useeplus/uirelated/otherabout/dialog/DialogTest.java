/*
 * Exercises three dialogs hosted on a language-screen activity. A main-looper Handler records the
 * what code of each message a dialog sends into mWhats, and tests compare that list in arrival
 * order. click idles the looper so posted messages arrive before the assertions. GeneralDialog
 * relabels its buttons and sends a code per button, UserNoticeDialog sends a code on agree and
 * finishes its host on refusal, and AppExitDialog finishes its host only on OK.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.funcpage.setting.WSLanguageCVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/**
	 * JUnit builds a new instance per test, so the list starts empty in each test.
	 */
	private final List<Integer> mWhats = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mWhats.add(msg.what);
		}
	};

	/**
	 * Each call builds and sets up a fresh activity, so finishing one does not affect another.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(WSLanguageCVActivity.class).setup().get();
	}

	private static void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void generalDialogSendsOkAndCancelCodes() {
		Activity activity = activity();
		GeneralDialog dialog = new GeneralDialog(activity, mHandler, R.string.App_Action_Delete_Message);
		dialog.show();
		Button ok = dialog.findViewById(R.id.dialog_ok);
		assertEquals("OK", ok.getText().toString());
		dialog.setButtonText(R.string.App_Go_Setting, R.string.App_Button_Cancel);
		// setButtonText still relabels the OK button after the dialog is shown.
		assertEquals("Go to settings", ok.getText().toString());
		click(dialog, R.id.dialog_ok);
		assertFalse(dialog.isShowing());

		GeneralDialog second = new GeneralDialog(activity, mHandler, R.string.App_Permission_Title3);
		second.show();
		click(second, R.id.dialog_cancel);
		// Codes arrive in click order: OK from the first dialog, then cancel from the second.
		assertEquals(List.of(205, 201), mWhats);
	}

	@Test
	public void noticeAgreeSendsCodeAndRefusalsFinish() {
		UserNoticeDialog notice = new UserNoticeDialog(activity(), mHandler);
		notice.show();
		click(notice, R.id.dialog_ok);
		// Agreeing sends exactly one message.
		assertEquals(List.of(125), mWhats);

		Activity refused = activity();
		UserNoticeDialog disagree = new UserNoticeDialog(refused, mHandler);
		disagree.show();
		click(disagree, R.id.dialog_cancel);
		// Refusing finishes the host activity.
		assertTrue(refused.isFinishing());

		Activity home = activity();
		AppExitDialog exit = new AppExitDialog(home);
		exit.show();
		click(exit, R.id.dialog_cancel);
		assertFalse(home.isFinishing());
		// The same exit dialog can be shown again after a cancel.
		exit.show();
		click(exit, R.id.dialog_ok);
		assertTrue(home.isFinishing());
	}
}

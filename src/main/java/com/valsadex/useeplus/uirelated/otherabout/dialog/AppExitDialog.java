/*
 * Reuses the GeneralDialog layout and sets its own button listeners. The handler is null, and the
 * protected superclass constructor sets no listeners, so these are the only ones.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import android.app.Activity;
import android.content.Context;

import com.valsadex.supanesok.R;

/**
 * Asked when Back is pressed on the home screen: OK finishes the activity, Cancel stays.
 */
public class AppExitDialog extends GeneralDialog {

	public AppExitDialog(Context context) {
		super(context, null, R.string.App_Exit_Message, R.string.App_Button_Ok, R.string.App_Button_Cancel);
		mOk.setOnClickListener(v -> {
			dismiss();
			((Activity) context).finish();
		});
		mCancel.setOnClickListener(v -> dismiss());
	}
}

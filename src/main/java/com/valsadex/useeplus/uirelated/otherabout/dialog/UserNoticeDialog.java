/*
 * Shows the title row and replaces both button actions of the general dialog. Agree reports to the
 * handler, while Disagree ends the calling activity itself.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

/**
 * The first-run notice. Agree sends what 125 to the handler; Disagree closes the activity.
 */
public class UserNoticeDialog extends GeneralDialog {

	public static final int MSG_AGREE = 125;

	public UserNoticeDialog(Context context, Handler handler) {
		super(context, handler, R.string.App_User_Notice_Content, R.string.App_Agree, R.string.App_Disagree);
		TextView title = findViewById(R.id.dialog_title);
		title.setText(Strings.getString(R.string.App_User_Notice_Title, context));
		title.setVisibility(View.VISIBLE);
		// The dialog cannot be cancelled, so Back or a tap outside cannot skip the choice; only
		// the two buttons close it.
		setCancelable(false);
		mOk.setOnClickListener(v -> {
			dismiss();
			handler.sendEmptyMessage(MSG_AGREE);
		});
		mCancel.setOnClickListener(v -> {
			dismiss();
			((Activity) context).finish();
		});
	}
}

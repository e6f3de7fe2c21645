/*
 * Builds a dialog with no title from the general layout and leaves the button behaviour to its
 * constructors. The public constructor reports the user's choice as a message to the given
 * handler. Subclasses call the protected constructor and set their own listeners on mOk and
 * mCancel.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

/**
 * A message with OK and Cancel. OK sends what 205 to the handler, Cancel 201; both close it.
 */
public class GeneralDialog extends Dialog {

	public static final int MSG_OK = 205;
	public static final int MSG_CANCEL = 201;

	protected final TextView mMessage;
	protected final Button mOk;
	protected final Button mCancel;

	public GeneralDialog(Context context, Handler handler, int textResId) {
		this(context, handler, textResId, R.string.App_Button_Ok, R.string.App_Button_Cancel);
		// The handler is used on every click, so this constructor needs one that is not null.
		mOk.setOnClickListener(v -> {
			dismiss();
			handler.sendEmptyMessage(MSG_OK);
		});
		mCancel.setOnClickListener(v -> {
			dismiss();
			handler.sendEmptyMessage(MSG_CANCEL);
		});
	}

	/** The views are built here, so texts can be changed before or after show(). */
	protected GeneralDialog(Context context, Handler handler, int textResId, int okResId, int cancelResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_general);
		mMessage = findViewById(R.id.dialog_message);
		mOk = findViewById(R.id.dialog_ok);
		mCancel = findViewById(R.id.dialog_cancel);
		// Texts go through Strings, so they follow the in-app language rather than the system one.
		mMessage.setText(Strings.getString(textResId, context));
		setButtonText(okResId, cancelResId);
	}

	/**
	 * Can be called again later to relabel the buttons with the same language lookup.
	 */
	public void setButtonText(int okResId, int cancelResId) {
		mOk.setText(Strings.getString(okResId, getContext()));
		mCancel.setText(Strings.getString(cancelResId, getContext()));
	}
}

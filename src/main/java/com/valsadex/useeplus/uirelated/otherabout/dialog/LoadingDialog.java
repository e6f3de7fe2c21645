/*
 * The plain spinner of CenterProgressDialog, with no info text, under a name of its own.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import android.content.Context;

/**
 * A spinner shown while files are saved or deleted.
 */
public class LoadingDialog extends CenterProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}

/*
 * A dialog with no title and a transparent window around the loading layout. The info text is set
 * once, when the dialog is built.
 */
package com.valsadex.useeplus.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valsadex.supanesok.R;

/**
 * A spinner in the middle of the screen, with the info text under it when one is given.
 */
public class CenterProgressDialog extends Dialog {

	public CenterProgressDialog(Context context) {
		this(context, null);
	}

	public CenterProgressDialog(Context context, String info) {
		super(context);
		// This is called before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		// The window background is transparent so only the layout's own shape shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With no info, the text view is left as the layout defines it.
		if (info != null) {
			TextView infoView = findViewById(R.id.dialog_info);
			infoView.setText(info);
			infoView.setVisibility(View.VISIBLE);
		}
	}
}

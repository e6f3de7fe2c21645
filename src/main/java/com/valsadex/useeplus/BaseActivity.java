package com.valsadex.useeplus;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's inner screens.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * 刷新相册 (refresh the album); screens that show the album override it.
	 */
	protected void refreshAlbum(String hns) {
	}
}

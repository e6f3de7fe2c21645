/*
 * Hands a saved file's path to the system media scanner through one lazily made, lock-guarded
 * instance that keeps no state.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system's media database about files the app saved.
 */
public class OperateLocalMedia {

	private static OperateLocalMedia mInstance;

	public static synchronized OperateLocalMedia getInstance() {
		if (mInstance == null) {
			mInstance = new OperateLocalMedia();
		}
		return mInstance;
	}

	//本地文件保存完成后，交给媒体扫描器更新系统数据库
	public void updateMediaSqlite(Context context, String path) {
		// The application context keeps no Activity alive; no MIME types and no callback are
		// passed.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}
}

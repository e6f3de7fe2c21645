/*
 * Writes files into the app's picture folder and hands files to other apps through share intents.
 * Every share turns a path into a content URI from the FileProvider authority, adds read
 * permission and opens a chooser. The save and copy methods return false on I/O failure instead of
 * throwing.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saving, copying and sharing the app's files.
 */
public class FileUtil {

	/** MyProvider's authority in the manifest. */
	public static final String PROVIDER_AUTHORITY = "com.valsadex.supanesok.provider";

	/** Writes the bitmap as JPEG to path; true on success. */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		// try-with-resources closes the stream on both success and failure. compress, at JPEG
		// quality 95 of 100, returns false when encoding fails.
		try (OutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			return false;
		}
	}

	/** Saves to getSaveCameraDataPath2AndroidO()/name + SAVE_PHOTO_SUFFIX, the path callers rebuild. */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
		String folder = AppPathInfo.getSaveCameraDataPath2AndroidO();
		// The folder is created first because FileOutputStream does not create missing
		// directories.
		UtilTools.createFolderInSdcard(folder);
		// Example: the name "a" gives Pictures/Supanesok/a.jpg.
		return saveBitmapAsJpeg(bitmap, folder + "/" + name + Constant.SAVE_PHOTO_SUFFIX);
	}

	/** true for an existing, non-empty file. */
	public static boolean checkVideoFile(String path) {
		File file = new File(path);
		// A zero-length file counts as missing, so an empty recording fails the check.
		return file.isFile() && file.length() > 0;
	}

	/** Copies a file of the app's private storage into the photo/video folder under name; true on success. */
	public static boolean copyPrivateToPictures(Context context, String srcAbsPath, String name) {
		String folder = AppPathInfo.getSaveCameraDataPath2AndroidO();
		UtilTools.createFolderInSdcard(folder);
		try (InputStream in = new FileInputStream(srcAbsPath);
			 OutputStream out = new FileOutputStream(folder + "/" + name)) {
			// Copies in 64 KB chunks: 65536 bytes per read.
			byte[] buffer = new byte[64 * 1024];
			int len;
			// read returns -1 at the end of the file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void shareDoc(String path, Context context) {
		shareOne(path, "application/pdf", context);
	}

	public static void shareFile2LocalPath(String path, Context context) {
		shareOne(path, "image/*", context);
	}

	public static void shareVideoFile(List<FileNode> list, Context context) {
		// Only the first node is shared, so the list must not be empty.
		shareOne(list.get(0).getmFileDevPath(), "video/*", context);
	}

	public static void shareMultipleFile(List<FileNode> list, Context context) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (FileNode node : list) {
			uris.add(getUri(node.getmFileDevPath(), context));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startShare(intent, context);
	}

	private static void shareOne(String path, String type, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, getUri(path, context));
		startShare(intent, context);
	}

	private static Uri getUri(String path, Context context) {
		// getUriForFile throws IllegalArgumentException when the file lies outside the paths
		// configured for the provider.
		return FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, new File(path));
	}

	private static void startShare(Intent intent, Context context) {
		// The grant is set on both the inner intent and the chooser, so the app the user finally
		// picks can read the URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A context that is not an activity has no task to start in, so the chooser needs a task
		// of its own.
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}

/*
 * Static helpers with no shared state: time stamps and size texts, file and folder creation, and
 * toasts with a localised success or failure text. It also has a shutter sound, a MediaStore id
 * lookup, a check of which activity is resumed, and a dp to pixel conversion.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaActionSound;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers: time texts, sizes, files, toasts.
 */
public class UtilTools {

	/** "yyyy-MM-dd_HH:mm:ss_SSS"; callers replace the colons for file names. */
	public static String getMsecTimeFromLong(long time) {
		// A new SimpleDateFormat is made on each call because instances are not safe to share
		// across threads. The device's default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss_SSS", Locale.US).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String getTimeFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** The day "yyyy-MM-dd" of a time from getTimeFromLong. */
	public static String getTimeTag(String time) {
		if (time == null) {
			return "";
		}
		int space = time.indexOf(' ');
		// For text in the form yyyy-MM-dd HH:mm:ss this keeps the part before the first space. A
		// text without a space comes back whole.
		return space < 0 ? time : time.substring(0, space);
	}

	/** Bytes as "512B", "1.50KB", "2.00MB", "1.00GB". */
	public static String FormetFileSize(String bytes) {
		long size;
		try {
			// A null or non-numeric text falls through to 0B.
			size = Long.parseLong(bytes.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return "0B";
		}
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/** The lower-case suffix without the dot; "" without one. */
	public static String getFileTypeFromName(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// lastIndexOf takes the last dot: "a.b.MP4" gives "mp4", and a name ending in a dot gives
		// "".
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean createFolderInSdcard(String path) {
		File file = new File(path);
		// True when the folder already exists, or when mkdirs made it along with any missing
		// parents.
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean createFileInfSdcard(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				// Parents are made first so createNewFile does not fail on a missing folder; a
				// failure still ends in false through IOException.
				file.getParentFile().mkdirs();
			}
			// An existing file counts as success.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public static void playTakePhotoAudio(Context context) {
		new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showResultToast(Context context, boolean isSuccessful) {
		showToast(context, resultText(context, isSuccessful));
	}

	public static void showResultToastForPortrait(Context context, boolean isSuccessful) {
		showResultToast(context, isSuccessful);
	}

	/** In landscape the toast sits in the middle, clear of the side bar. */
	public static void showResultToastForLand(Context context, boolean isSuccessful) {
		Toast toast = Toast.makeText(context, resultText(context, isSuccessful), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static String resultText(Context context, boolean isSuccessful) {
		return Strings.getString(isSuccessful ? R.string.App_Operation_Successful : R.string.App_Operation_Failed, context);
	}

	/** The MediaStore id of a file, or -1 when the media database does not know it. */
	public static long getFilePathToMediaID(String path, Context context) {
		// Looks for a row whose DATA column equals the path exactly. Try-with-resources closes the
		// cursor on every way out, and a null cursor or no matching row gives -1.
		try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + "=?",
				new String[]{path}, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		}
		return -1;
	}

	/** true when the resumed activity of this app is the named one. */
	public static boolean checkActivityIsOnTop(Context context, String className) {
		WDApplication app = WDApplication.getInstance();
		// Compares with the name WDApplication reports for its resumed activity. The result is
		// false when the application instance or the name is null.
		return app != null && className != null && className.equals(app.getResumedActivityName());
	}

	public static int dp2px(Context context, int dp) {
		// For example, at density 2.75, 10 dp is 27.5 px, which rounds to 28.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

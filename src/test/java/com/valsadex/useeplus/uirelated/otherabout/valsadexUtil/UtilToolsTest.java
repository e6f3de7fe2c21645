/*
 * Checks the text helpers in UtilTools, VideoUtils and AdapterType. It also saves a bitmap through
 * FileUtil and rebuilds the saved file's path from AppPathInfo and Constant, the same way callers
 * do. Finally it checks that sharing that file starts a send intent carrying a content URI.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilToolsTest {

	@Test
	public void timeSizeAndTypeTexts() {
		// GregorianCalendar months are zero-based, so month 0 prints as 01, and every field is
		// zero-padded to two digits.
		String time = UtilTools.getTimeFromLong(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis());
		assertEquals("2024-01-02 03:04:05", time);
		// getTimeTag keeps only the date part before the space.
		assertEquals("2024-01-02", UtilTools.getTimeTag(time));
		// 65000 ms is 65 s, which is 00:01:05; 3661000 ms is 1 h, 1 min and 1 s.
		assertEquals("00:01:05", VideoUtils.timeToStr(65000));
		assertEquals("01:01:01", VideoUtils.timeToStr(3661000));
		// Sizes come in as strings. Under 1024 the value stays in bytes without decimals; 1536 /
		// 1024 = 1.5 gives "1.50KB"; 2 * 1024 * 1024 gives "2.00MB".
		assertEquals("512B", UtilTools.FormetFileSize("512"));
		assertEquals("1.50KB", UtilTools.FormetFileSize("1536"));
		assertEquals("2.00MB", UtilTools.FormetFileSize(String.valueOf(2 * 1024 * 1024)));
		// The extension is lower-cased.
		assertEquals("pdf", UtilTools.getFileTypeFromName("Report.PDF"));
		// The marker is 1 for the jpeg extension, 2 for mp4 and 0 for an unmatched type.
		assertEquals(1, AdapterType.getFileTypeMarked(UtilTools.getFileTypeFromName("a.jpeg")));
		assertEquals(2, AdapterType.getFileTypeMarked("mp4"));
		assertEquals(0, AdapterType.getFileTypeMarked("pdf"));
	}

	@Test
	public void photoIsSavedWhereCallersRebuildThePath() throws Exception {
		// A mounted state is needed so the save path treats external storage as usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric keeps the public folders outside its storage root; a device has them inside.
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		assertTrue(FileUtil.saveBitmap(WDApplication.getInstance(), bitmap, "Photo_1"));
		// The path is rebuilt the way callers do: the save folder, a slash, the name and the photo
		// suffix.
		String path = AppPathInfo.getSaveCameraDataPath2AndroidO() + "/Photo_1" + Constant.SAVE_PHOTO_SUFFIX;
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		assertEquals(6, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// checkVideoFile is true for the saved file and false for a path that does not exist.
		assertTrue(FileUtil.checkVideoFile(path));
		assertFalse(FileUtil.checkVideoFile(path + ".missing"));
		assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
		FileUtil.shareFile2LocalPath(path, WDApplication.getInstance());
		// The started intent wraps the real send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(WDApplication.getInstance()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		// 41 is the length of the expected authority prefix; the rest of the URI depends on the
		// path.
		assertEquals("content://com.valsadex.supanesok.provider", uri.toString().substring(0, 41));
		// Deleting also proves the file was at this path, and it leaves no file behind for other
		// tests.
		assertTrue(new File(path).delete());
	}
}

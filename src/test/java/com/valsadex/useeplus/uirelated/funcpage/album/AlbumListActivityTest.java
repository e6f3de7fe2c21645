/*
 * Runs the album screen over a camera data folder of eleven photos and one video. It walks through
 * the day headers, the photo preview and the video player, deletes from the preview and from the
 * list, checks refused shares, and ends with a delete that fails. The helpers read the timeline
 * grid through its adapter and run the main looper after each tap, so posted work is done before
 * the next check. Media is registered under the media authority so that a delete's write request
 * gets a pending intent back.
 */
package com.valsadex.useeplus.uirelated.funcpage.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.Screens;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.FileDataAcceptAndOperation;
import com.valsadex.useeplus.uirelated.filenodeopen.photopreview.PhotoPreviewActivity;
import com.valsadex.useeplus.uirelated.filenodeopen.videoplay.VideoPlayerNewActivity;
import com.valsadex.useeplus.uirelated.otherabout.dialog.LoadingDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {
	/** The system's media provider, as far as a write request: it hands back the request to show the user. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle result = new Bundle();
			// Every call is answered with an immutable pending intent under
			// MediaStore.EXTRA_RESULT.
			result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private AlbumListActivity mAlbum;

	private int shown() {
		GridView grid = mAlbum.findViewById(R.id.file_manager_pic_timeline);
		// Zero while the grid has no adapter or is not visible, so a hidden tab's count is never
		// taken for what is shown.
		return grid.getAdapter() == null || grid.getVisibility() != View.VISIBLE ? 0 : grid.getAdapter().getCount();
	}

	private View day(int position) {
		GridView grid = mAlbum.findViewById(R.id.file_manager_pic_timeline);
		// Builds a fresh cell for the position from the adapter and returns its day label.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.album_item_day);
	}

	private void tap(int id) {
		mAlbum.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the next check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void okDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void albumShowsFilesByDayOpensThemSelectsDeletesAndRefusesWrongShares() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
		dir.mkdirs();
		// The photos are 1 s apart, counting down from now, so p0.jpg is newest and the grid order
		// is p0 to p9, then p10.
		long now = 1700000000000L;
		for (int i = 0; i < 11; i++) {
			File photo = new File(dir, "p" + i + ".jpg");
			Files.write(photo.toPath(), Screens.jpeg(8, 8, Color.BLUE));
			// one photo a day older than the rest
			photo.setLastModified(now - i * 1000 - (i == 10 ? 86400000L : 0));
		}
		File video = new File(dir, "v.mp4");
		Files.write(video.toPath(), new byte[]{1});
		mAlbum = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		// Only the eleven photos count here; the video appears on its own tab.
		Screens.until(() -> shown() == 11);
		// The day label shows on the first cell of each day: cell 0, and cell 10 for the older
		// photo, but not cell 9.
		assertEquals(View.VISIBLE, day(0).getVisibility());
		assertEquals(View.INVISIBLE, day(9).getVisibility());
		assertEquals(View.VISIBLE, day(10).getVisibility());
		assertNotEquals(((TextView) day(0)).getText(), ((TextView) day(10)).getText());

		// The preview opens at the tapped photo; deleting there asks, and the album follows.
		GridView grid = mAlbum.findViewById(R.id.file_manager_pic_timeline);
		// Position 2 is p2.jpg in the newest-first order.
		grid.performItemClick(null, 2, 2);
		PhotoPreviewActivity preview = Screens.next(PhotoPreviewActivity.class);
		assertEquals(2, ((ViewPager) preview.findViewById(R.id.photo_preview_pager)).getCurrentItem());
		preview.findViewById(R.id.photo_preview_delete).performClick();
		okDialog();
		Screens.until(() -> shown() == 10);
		assertFalse(new File(dir, "p2.jpg").exists());

		tap(R.id.app_topbar_left_text);
		tap(R.id.app_topbar_right_text);
		tap(R.id.file_bottom_share);
		// After the top bar taps, sharing is refused with the size message.
		assertEquals(mAlbum.getString(R.string.App_Action_Share_Size_Message), ShadowToast.getTextOfLatestToast());
		tap(R.id.app_topbar_right_text);
		grid.performItemClick(null, 0, 0);
		FileDataAcceptAndOperation files = ReflectionHelpers.getField(mAlbum, "mFileDataAcceptAndOperation");
		// The video is marked selected directly through the manager, so the selection mixes a
		// photo and a video and the share is refused by type.
		files.getmFileNodeArrayManager().getmVideoFileList().get(0).setmFileIsSelected(true);
		tap(R.id.file_bottom_share);
		assertEquals(mAlbum.getString(R.string.App_Action_Share_Type_Message), ShadowToast.getTextOfLatestToast());
		files.getmFileNodeArrayManager().getmVideoFileList().get(0).setmFileIsSelected(false);
		tap(R.id.file_bottom_delete);
		okDialog();
		Screens.until(() -> shown() == 9);
		// Exactly one photo is deleted, and it is p0.jpg, the one at position 0.
		assertFalse(new File(dir, "p0.jpg").exists());

		tap(R.id.ic_album_video_rl);
		// The video tab shows the single video.
		Screens.until(() -> shown() == 1);
		grid.performItemClick(null, 0, 0);
		VideoPlayerNewActivity player = Screens.next(VideoPlayerNewActivity.class);
		// The player is given the video's own absolute path.
		assertEquals(video.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.video_player_view)).getVideoPath());

		// A delete that fails (a folder now stands in the video's place) closes its loading dialog too,
		// before the system's write request (played here by the media provider) asks the user.
		assertTrue(video.delete() && new File(video, "x").mkdirs());
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		tap(R.id.app_topbar_left_text);
		grid.performItemClick(null, 0, 0);
		tap(R.id.file_bottom_delete);
		okDialog();
		Screens.until(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Builds two list adapters by hand over three FileNodes whose files do not exist, and checks the
 * cells they make. The album grid shows a day label only on the first cell of each day and hides
 * the selection marks. The PDF list shows its mark once it is in edit mode.
 */
package com.valsadex.useeplus.uirelated.funcpage.album.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.pdfmake.adapter.PDFFileListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumAdaptersTest {
	private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

	/**
	 * Only the path and day tag are set; the tag matches the key of its day in the map given to
	 * the grid.
	 */
	private static FileNode node(String day) {
		FileNode node = new FileNode();
		node.setmFilePath("/none/" + day + ".jpg");
		node.setTimtTag(day);
		return node;
	}

	@Test
	public void dayShowsOnFirstCellOfEachDayAndMarksFollowEditMode() {
		FileNode a = node("2024-01-02"), b = node("2024-01-01"), c = node("2024-01-01");
		List<FileNode> list = Arrays.asList(a, b, c);
		LinkedHashMap<String, LinkedList<FileNode>> days = new LinkedHashMap<>();
		days.put("2024-01-02", new LinkedList<>(Arrays.asList(a)));
		days.put("2024-01-01", new LinkedList<>(Arrays.asList(b, c)));
		// Built with false as its last argument, every cell's mark is expected to be gone.
		CameraDataShowDetailAdapter grid = new CameraDataShowDetailAdapter(parent.getContext(), list, null, null, days, false);
		int[] seen = new int[3];
		for (int i = 0; i < 3; i++) {
			View cell = grid.getView(i, null, parent);
			seen[i] = cell.findViewById(R.id.album_item_day).getVisibility();
			assertEquals(View.GONE, cell.findViewById(R.id.album_item_mark).getVisibility());
		}
		// a and b each open a day, and c follows b on the same day.
		assertEquals(Arrays.toString(new int[]{View.VISIBLE, View.VISIBLE, View.INVISIBLE}), Arrays.toString(seen));

		PDFFileListAdapter pdf = new PDFFileListAdapter(parent.getContext(), list);
		View row = pdf.getView(1, null, parent);
		pdf.setmIsEditMode(true);
		// Refreshes the already built row after edit mode is turned on.
		pdf.reflashItem2SelectStatus(1, row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.pdf_item_mark).getVisibility());
	}
}

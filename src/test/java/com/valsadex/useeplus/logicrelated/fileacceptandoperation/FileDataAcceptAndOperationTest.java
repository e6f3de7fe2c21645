/*
 * Exercises the file loader and the command handler with the test as their delegate; each delegate
 * callback puts a short string on a queue, and answer() waits for it. loadAlbum writes four files
 * with fixed modification times into a temporary folder and loads them in model 1. The tests then
 * check the delivered and split lists, the day grouping, select-all followed by delete, and the
 * error codes for an unreadable folder and for a file that cannot be deleted.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsadex.useeplus.logicrelated.conversionutil.DataContants;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDataAcceptAndOperationTest implements IExplorerManagerDelegate {
	/**
	 * DAY is one day in milliseconds; T0 is a fixed modification time, so each file's time and day
	 * tag are known in advance.
	 */
	private static final long DAY = 24 * 3600 * 1000L, T0 = 1700000000000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private List<FileNode> delivered;
	private FileDataAcceptAndOperation op = new FileDataAcceptAndOperation(this, 3, 5);

	@Override
	public void acceptFileListDataSuccful(List<FileNode> fileNodes) {
		delivered = fileNodes;
		answers.add("list");
	}

	@Override
	public void acceptFileListDataError(int errcode) {
		answers.add("error " + errcode);
	}

	@Override
	public void operationSuccful(int operation) {
		answers.add("ok " + operation);
	}

	@Override
	public void operationError(int operation, int errCode) {
		answers.add("fail " + operation + " " + errCode);
	}

	private String answer() throws InterruptedException {
		// Waits up to 5 s and returns null on timeout, so a missing callback fails the next
		// assertEquals instead of hanging.
		return answers.poll(5, TimeUnit.SECONDS);
	}

	private File file(String name, long time) throws Exception {
		File f = tmp.newFile(name);
		// The content is the name itself, so the size equals the name's length: p1.jpg holds 6
		// bytes.
		java.nio.file.Files.write(f.toPath(), name.getBytes());
		f.setLastModified(time);
		return f;
	}

	/** Two photos on two days, a video, and a newer text file; the folder loaded as photo model. */
	private File[] loadAlbum() throws Exception {
		File[] files = {file("p1.jpg", T0), file("v1.mp4", T0 + 3600000), file("p2.jpg", T0 + 2 * DAY), file("note.txt", T0 + 3 * DAY)};
		// The model is a static setting of FileNodeArrayManager, so it is set before each load.
		FileNodeArrayManager.setmCurrentModel(1);
		op.getmFileListDataSourceHandler().queryAcceptFileListForFolderPath(tmp.getRoot().getPath(), DataContants.CURRENT_SORT_TYPE, false);
		assertEquals("list", answer());
		return files;
	}

	private static List<String> names(List<FileNode> nodes) {
		List<String> names = new ArrayList<>();
		for (FileNode node : nodes) {
			names.add(node.getmFileName());
		}
		return names;
	}

	@Test
	public void folderGivesPhotoAndVideoListsNewestFirstGroupedByDay() throws Exception {
		File[] files = loadAlbum();
		FileNodeArrayManager manager = op.getmFileNodeArrayManager();
		// Newest first: p2.jpg at T0 plus two days, v1.mp4 at T0 plus an hour, p1.jpg at T0.
		// note.txt, though newest, is not delivered.
		assertEquals(Arrays.asList("p2.jpg", "v1.mp4", "p1.jpg"), names(delivered));
		// the callers' sort
		List<FileNode> photos = manager.getmPhotoFileList();
		Collections.sort(photos);
		// Reversing FileNode's natural order is expected to put the newer p2.jpg first.
		Collections.reverse(photos);
		assertEquals(Arrays.asList("p2.jpg", "p1.jpg"), names(photos));
		assertEquals(Arrays.asList("v1.mp4"), names(manager.getmVideoFileList()));
		FileNode p1 = photos.get(1);
		assertEquals(files[0].getAbsolutePath(), p1.getmFileDevPath());
		assertEquals(UtilTools.getTimeFromLong(T0), p1.getmFileTime());
		// 6 bytes, from the content written by file().
		assertEquals(UtilTools.FormetFileSize("6"), p1.getmFileSize());

		manager.selectHeadIdDayForModel(1);
		String day1 = UtilTools.getTimeTag(UtilTools.getTimeFromLong(T0));
		String day3 = UtilTools.getTimeTag(UtilTools.getTimeFromLong(T0 + 2 * DAY));
		// The keys keep the newest day first, and the day-one bucket is expected to hold p1.jpg
		// alone.
		assertEquals(Arrays.asList(day3, day1), new ArrayList<>(manager.getTimeTagArrays().keySet()));
		assertEquals(Arrays.asList("p1.jpg"), names(manager.getTimeTagArrays().get(day1)));
	}

	@Test
	public void selectAllThenDeleteRemovesExactlyThosePhotos() throws Exception {
		File[] files = loadAlbum();
		op.getmFileListCommandHandle().trySelectOrUnselectAll(true);
		// Select-all answers with operation -1 and selects only the two photos.
		assertEquals("ok -1", answer());
		assertEquals(2, op.getmFileNodeArrayManager().getAllSelectedFileNode().size());

		op.getmFileListCommandHandle().tryDeleteFile();
		// Delete answers with operation 2; only the photos leave the disk, and the lists drop them
		// too.
		assertEquals("ok 2", answer());
		assertFalse(files[0].exists() || files[2].exists());
		assertTrue(files[1].exists() && files[3].exists());
		assertEquals(Arrays.asList("v1.mp4"), names(op.getmFileNodeArrayManager().getmFileList()));
		assertTrue(op.getmFileNodeArrayManager().getmPhotoFileList().isEmpty());
	}

	@Test
	public void unreadableFolderAndUndeletableFileReportErrors() throws Exception {
		op.getmFileListDataSourceHandler().queryAcceptFileListForFolderPath(new File(tmp.getRoot(), "missing").getPath(), DataContants.CURRENT_SORT_TYPE, false);
		assertEquals("error " + FileDataAcceptAndOperation.ERROR_FOLDER_UNREADABLE, answer());

		// p1.jpg becomes a non-empty folder, which File.delete cannot remove
		File[] files = loadAlbum();
		files[0].delete();
		new File(files[0], "x").mkdirs();
		op.getmFileListCommandHandle().trySelectOrUnselectAll(true);
		// Drains the select-all answer, so the next answer read is the delete's.
		answer();
		op.getmFileListCommandHandle().tryDeleteFile();
		assertEquals("fail 2 " + FileDataAcceptAndOperation.ERROR_DELETE_FAILED, answer());
		// p2.jpg is deleted even though p1.jpg fails, and only the failed node stays selected.
		assertFalse(files[2].exists());
		assertEquals(Arrays.asList("p1.jpg"), names(op.getmFileNodeArrayManager().getAllSelectedFileNode()));
	}
}

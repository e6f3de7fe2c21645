/*
 * Joins one delegate to one FileNodeArrayManager through two inner handlers. The data source lists
 * the album folder on a new thread, keeps its photos and videos newest first in the manager, and
 * only then tells the delegate. The command handler selects nodes or deletes the selected files.
 * Both handlers read and replace the same manager, whose methods are synchronized, so a query and
 * a delete may run at once. Each call starts its own thread, so two quick queries may finish in
 * either order, and the list of the one that finishes last wins.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation;

import com.valsadex.useeplus.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.datasource.ComparatorFile;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the album folder and works on its files. Every answer goes to the delegate, from a worker
 * thread for the folder query and the delete.
 */
public class FileDataAcceptAndOperation {
    /** acceptFileListDataError: the folder is missing or cannot be listed */
    public static final int ERROR_FOLDER_UNREADABLE = 1;
    /** operationError: a selected file could not be deleted */
    public static final int ERROR_DELETE_FAILED = 2;
    /**
     * Shares the value 2 with ERROR_DELETE_FAILED but travels in the operation argument, not in
     * the error code.
     */
    public static final int OPERATION_DELETE = 2;
    public static final int OPERATION_SELECT = -1;

    private final IExplorerManagerDelegate mDelegate;
    private final FileNodeArrayManager mFileNodeArrayManager = new FileNodeArrayManager();
    private final FileListDataSourceHandler mFileListDataSourceHandler = new FileListDataSourceHandler();
    private final FileListCommandHandle mFileListCommandHandle = new FileListCommandHandle();

    /**
     * Both callers pass (3, 5); the code shows no meaning for the two numbers, so nothing depends
     * on them.
     */
    public FileDataAcceptAndOperation(IExplorerManagerDelegate delegate, int unused1, int unused2) {
        mDelegate = delegate;
    }

    public FileListDataSourceHandler getmFileListDataSourceHandler() {
        return mFileListDataSourceHandler;
    }

    public FileNodeArrayManager getmFileNodeArrayManager() {
        return mFileNodeArrayManager;
    }

    public FileListCommandHandle getmFileListCommandHandle() {
        return mFileListCommandHandle;
    }

    public class FileListDataSourceHandler {
        /**
         * Lists the folder on a worker thread and keeps its photos and videos in the manager.
         * sortType is DataContants.CURRENT_SORT_TYPE, newest first; the callers pass false for
         * flag and the code shows no meaning for it.
         */
        public void queryAcceptFileListForFolderPath(final String folder, int sortType, boolean flag) {
            new Thread() {
                @Override
                public void run() {
                    // listFiles returns null, not an empty array, when the path is missing, is not
                    // a folder or cannot be read; an empty folder gives an empty array and so an
                    // empty success list.
                    File[] files = new File(folder).listFiles();
                    if (files == null) {
                        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "cannot list " + folder);
                        mDelegate.acceptFileListDataError(ERROR_FOLDER_UNREADABLE);
                        return;
                    }
                    List<FileNode> nodes = new ArrayList<>();
                    for (File file : files) {
                        // Subfolders are skipped, not searched.
                        if (!file.isFile()) {
                            continue;
                        }
                        FileNode node = new FileNode();
                        LocalConversionUtil.file2FileNode(file, node);
                        if (node.getmFileTypeMarked() == AdapterType.TYPE_PHOTO || node.getmFileTypeMarked() == AdapterType.TYPE_VIDEO) {
                            nodes.add(node);
                        }
                    }
                    // The list is always sorted by ComparatorFile, whatever sortType holds;
                    // Collections.sort is stable, so equal times keep their listFiles order.
                    Collections.sort(nodes, new ComparatorFile());
                    // The manager keeps the very list object the delegate receives, so sorting it
                    // in one place changes it in the other.
                    mFileNodeArrayManager.setFileNodes(nodes);
                    mDelegate.acceptFileListDataSuccful(nodes);
                }
            }.start();
        }
    }

    public class FileListCommandHandle {
        /** Marks every node of the current model, then answers operationSuccful(-1). */
        public void trySelectOrUnselectAll(boolean select) {
            // Marks only the current model's list, which is photos by default; the model lists
            // share node objects with the full list, so getAllSelectedFileNode later finds these
            // marks.
            for (FileNode node : mFileNodeArrayManager.getCurrentModelList()) {
                node.setmFileIsSelected(select);
            }
            mDelegate.operationSuccful(OPERATION_SELECT);
        }

        /**
         * Deletes the selected files on a worker thread and drops the deleted ones from the
         * manager. A file that stays is still selected, and operationError(2, ...) reports it.
         */
        public void tryDeleteFile() {
            // The selection is copied on the calling thread before the worker starts, so select
            // changes made after this call do not alter this delete.
            final List<FileNode> selected = mFileNodeArrayManager.getAllSelectedFileNode();
            new Thread() {
                @Override
                public void run() {
                    List<FileNode> deleted = new ArrayList<>();
                    for (FileNode node : selected) {
                        File file = new File(node.getmFileDevPath());
                        // A file that is already gone counts as deleted, so deleting it a second
                        // time reports success, not an error.
                        if (file.delete() || !file.exists()) {
                            deleted.add(node);
                        }
                    }
                    // Only the nodes really deleted leave the manager, and this happens before the
                    // delegate hears the result.
                    mFileNodeArrayManager.removeFileNode(deleted);
                    // With nothing selected both sizes are 0, so an empty delete reports success.
                    if (deleted.size() == selected.size()) {
                        mDelegate.operationSuccful(OPERATION_DELETE);
                    } else {
                        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "delete failed for " + (selected.size() - deleted.size()) + " files");
                        mDelegate.operationError(OPERATION_DELETE, ERROR_DELETE_FAILED);
                    }
                }
            }.start();
        }
    }
}

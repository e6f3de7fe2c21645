/*
 * Receives the four answers of FileDataAcceptAndOperation; an implementation that touches views
 * must move the work to the main thread itself.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;

import java.util.List;

/**
 * Answers of FileDataAcceptAndOperation. They may come on a worker thread.
 */
public interface IExplorerManagerDelegate {
    /** The folder was listed; the list holds every photo and video, newest first. */
    void acceptFileListDataSuccful(List<FileNode> fileNodes);

    /** The folder could not be read. */
    void acceptFileListDataError(int errcode);

    /** 2 is delete; -1 is select or unselect all. */
    void operationSuccful(int operation);

    /**
     * operation is 2 for a failed delete, and errCode is then 2 when some selected files remain.
     */
    void operationError(int operation, int errCode);
}

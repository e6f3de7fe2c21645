/*
 * A plain record of one listed file: text fields for display, the raw time for ordering, and a
 * selection flag the album changes in place. The manager's lists share these node objects, so a
 * setter call on one node shows in every list that holds it.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean;

import java.io.Serializable;

/**
 * One file of the album or the PDF history. Serializable so it can travel as an Intent extra.
 * The natural order is by create time, older first: callers sort and then reverse for newest first.
 */
public class FileNode implements Serializable, Comparable<FileNode> {
    /**
     * Fixed so that a serialized node still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String mFileName;
    private String mFilePath;
    /**
     * For local files this holds the same absolute path as mFilePath; the delete opens the file
     * through this one.
     */
    private String mFileDevPath;
    /**
     * Milliseconds since the epoch; both the natural order and ComparatorFile read only this
     * field.
     */
    private long mFileCreateTime;
    /**
     * Starts false; select-all sets it directly and the delete reads it.
     */
    private boolean mFileIsSelected;
    /** 1 photo, 2 video, 0 other */
    private int mFileTypeMarked;
    /** display time, yyyy-MM-dd HH:mm:ss */
    private String mFileTime;
    /** the day, yyyy-MM-dd; the album groups by it */
    private String mTimtTag;
    /** display size text */
    private String mFileSize;
    /** the byte count as a string */
    private String mFileSizeLong;

    @Override
    public int compareTo(FileNode o) {
        // Long.compare avoids the overflow that subtracting two far-apart times could give.
        return Long.compare(mFileCreateTime, o.mFileCreateTime);
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileDevPath() {
        return mFileDevPath;
    }

    public void setmFileDevPath(String mFileDevPath) {
        this.mFileDevPath = mFileDevPath;
    }

    public long getmFileCreateTime() {
        return mFileCreateTime;
    }

    public void setmFileCreateTime(long mFileCreateTime) {
        this.mFileCreateTime = mFileCreateTime;
    }

    public boolean ismFileIsSelected() {
        return mFileIsSelected;
    }

    public void setmFileIsSelected(boolean mFileIsSelected) {
        this.mFileIsSelected = mFileIsSelected;
    }

    public int getmFileTypeMarked() {
        return mFileTypeMarked;
    }

    public void setmFileTypeMarked(int mFileTypeMarked) {
        this.mFileTypeMarked = mFileTypeMarked;
    }

    public String getmFileTime() {
        return mFileTime;
    }

    public void setmFileTime(String mFileTime) {
        this.mFileTime = mFileTime;
    }

    public String getTimtTag() {
        return mTimtTag;
    }

    public void setTimtTag(String timtTag) {
        this.mTimtTag = timtTag;
    }

    public String getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setmFileSizeLong(String mFileSizeLong) {
        this.mFileSizeLong = mFileSizeLong;
    }
}

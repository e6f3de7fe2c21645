/*
 * Orders nodes newest first by swapping the arguments to Long.compare, so with times 5 and 9 the
 * node at 9 comes first.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation.datasource;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;

import java.util.Comparator;

/**
 * Newest first by create time.
 */
public class ComparatorFile implements Comparator<FileNode> {
    @Override
    public int compare(FileNode o1, FileNode o2) {
        return Long.compare(o2.getmFileCreateTime(), o1.getmFileCreateTime());
    }
}

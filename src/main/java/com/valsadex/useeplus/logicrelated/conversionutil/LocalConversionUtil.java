/*
 * Turns a java.io.File into a FileNode for the album list, taking the name, paths, time texts,
 * type mark and size from the file itself.
 */
package com.valsadex.useeplus.logicrelated.conversionutil;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;

import java.io.File;

public class LocalConversionUtil {
    /**
     * Fills the node from a local file, with the same display time, day tag and size text as the
     * PDF history. Both paths are the absolute path: thumbnails read mFilePath, share and delete
     * read mFileDevPath.
     */
    public static void file2FileNode(File file, FileNode fn) {
        // lastModified gives milliseconds since the epoch, and 0 for a file that has vanished,
        // which ComparatorFile then puts last.
        long time = file.lastModified();
        String fileTime = UtilTools.getTimeFromLong(time);
        fn.setmFileName(file.getName());
        fn.setmFilePath(file.getAbsolutePath());
        fn.setmFileDevPath(file.getAbsolutePath());
        fn.setmFileCreateTime(time);
        fn.setmFileIsSelected(false);
        // The type mark comes only from the file name, not the content; the folder query keeps a
        // node only when this gives the photo or video mark.
        fn.setmFileTypeMarked(AdapterType.getFileTypeMarked(UtilTools.getFileTypeFromName(file.getName())));
        fn.setmFileTime(fileTime);
        fn.setTimtTag(UtilTools.getTimeTag(fileTime));
        // The size is stored twice, as display text and as the raw byte count string, so a
        // 2048-byte file keeps "2048" in the second.
        fn.setmFileSize(UtilTools.FormetFileSize(file.length() + ""));
        fn.setmFileSizeLong(file.length() + "");
    }
}

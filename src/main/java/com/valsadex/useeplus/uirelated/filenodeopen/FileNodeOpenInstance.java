/*
 * Sends an album tap to one of two screens through one shared instance. For a video, the node is
 * stored here before the player starts, and the player reads it back in onCreate through
 * getmVideoNode. For any other file, the whole list and the tapped index go to the photo preview
 * in a Bundle.
 */
package com.valsadex.useeplus.uirelated.filenodeopen;

import android.content.Context;
import android.os.Bundle;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.photopreview.PhotoPreviewActivity;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a tapped album file: a video (type 2) in the video player, anything else in the photo
 * preview at its place in the list.
 */
public class FileNodeOpenInstance {
    private static FileNodeOpenInstance instance;
    /**
     * The player's route passes no extras, so the video to play is kept here for it.
     */
    private FileNode mVideoNode;

    public static synchronized FileNodeOpenInstance getInstance() {
        if (instance == null) {
            instance = new FileNodeOpenInstance();
        }
        return instance;
    }

    public void openFile(Context context, int position, FileNode fileNode, int fileSource, List<FileNode> fileList) {
        if (fileNode.getmFileTypeMarked() == AdapterType.TYPE_VIDEO) {
            // This is set before the player is started, so it is there when VideoPlayerNewActivity
            // reads it. Only this method writes the field, so it holds the last video tapped until
            // the next one replaces it.
            mVideoNode = fileNode;
            MainFrameHandleInstance.getInstance().showVideoPlayerNewActivity(context, false);
        } else {
            Bundle bundle = new Bundle();
            // The list is copied into an ArrayList, which is Serializable, so the preview gets a
            // list of its own rather than the caller's object.
            bundle.putSerializable(PhotoPreviewActivity.PREVIEW_FILE_LIST, new ArrayList<>(fileList));
            bundle.putInt(PhotoPreviewActivity.PREVIEW_POSITION, position);
            MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(context, bundle, false);
        }
    }

    public FileNode getmVideoNode() {
        return mVideoNode;
    }
}

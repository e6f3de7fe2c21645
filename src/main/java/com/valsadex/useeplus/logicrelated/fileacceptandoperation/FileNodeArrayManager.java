/*
 * Keeps the latest folder result as three lists that share node objects: the full list, its photo
 * split and its video split. It also keeps a day-grouped map that is built only on request. Every
 * public method locks the instance, and each change swaps in new lists instead of editing the old
 * ones, so a reader holding an earlier list keeps a stable snapshot.
 */
package com.valsadex.useeplus.logicrelated.fileacceptandoperation;

import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the nodes of the last folder query: all of them, the photos and the videos. Callers may
 * sort these lists in place. Removal builds new lists, so a list an adapter still shows is not
 * changed under it.
 */
public class FileNodeArrayManager {
    /** 1 photos, 2 videos; any other value means all nodes */
    private static int mCurrentModel = 1;

    private List<FileNode> mFileList = new ArrayList<>();
    private List<FileNode> mPhotoFileList = new ArrayList<>();
    private List<FileNode> mVideoFileList = new ArrayList<>();
    /**
     * Built only by selectHeadIdDayForModel; setFileNodes and removeFileNode leave it as it was,
     * so call that method again after either of them.
     */
    private LinkedHashMap<String, LinkedList<FileNode>> mTimeTagArrays = new LinkedHashMap<>();

    /**
     * mCurrentModel is static, so this switches the model for every instance at once.
     */
    public static void setmCurrentModel(int model) {
        mCurrentModel = model;
    }

    /** Keeps the nodes and splits them by type (1 photo, 2 video). */
    synchronized void setFileNodes(List<FileNode> fileNodes) {
        List<FileNode> photos = new ArrayList<>();
        List<FileNode> videos = new ArrayList<>();
        // A node marked neither photo nor video goes into neither split and stays only in the full
        // list.
        for (FileNode node : fileNodes) {
            if (node.getmFileTypeMarked() == AdapterType.TYPE_PHOTO) {
                photos.add(node);
            } else if (node.getmFileTypeMarked() == AdapterType.TYPE_VIDEO) {
                videos.add(node);
            }
        }
        // The list passed in is kept itself, not copied, so a later change to it by the caller
        // shows up here.
        mFileList = fileNodes;
        mPhotoFileList = photos;
        mVideoFileList = videos;
    }

    synchronized List<FileNode> getCurrentModelList() {
        return listForModel(mCurrentModel);
    }

    private List<FileNode> listForModel(int model) {
        // Model 1 gives photos, 2 gives videos, and any other value, such as 0, gives all nodes.
        // This method takes no lock itself and is reached only from locked methods.
        return model == 1 ? mPhotoFileList : model == 2 ? mVideoFileList : mFileList;
    }

    public synchronized List<FileNode> getmFileList() {
        return mFileList;
    }

    public synchronized List<FileNode> getmPhotoFileList() {
        return mPhotoFileList;
    }

    public synchronized List<FileNode> getmVideoFileList() {
        return mVideoFileList;
    }

    public synchronized List<FileNode> getAllSelectedFileNode() {
        List<FileNode> result = new ArrayList<>();
        // Reads the full list, so a selection made through any of the model lists is found here.
        for (FileNode node : mFileList) {
            if (node.ismFileIsSelected()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Groups the model's list by day, in the list's order, into the map getTimeTagArrays returns.
     */
    public synchronized void selectHeadIdDayForModel(int model) {
        LinkedHashMap<String, LinkedList<FileNode>> map = new LinkedHashMap<>();
        for (FileNode node : listForModel(model)) {
            // The LinkedHashMap keeps days in first-seen order: a newest-first list tagged A, A, B
            // gives {A: [n1, n2], B: [n3]}, with the days newest first.
            LinkedList<FileNode> day = map.get(node.getTimtTag());
            if (day == null) {
                day = new LinkedList<>();
                map.put(node.getTimtTag(), day);
            }
            day.add(node);
        }
        mTimeTagArrays = map;
    }

    public synchronized LinkedHashMap<String, LinkedList<FileNode>> getTimeTagArrays() {
        return mTimeTagArrays;
    }

    public synchronized void removeFileNode(List<FileNode> fileNodes) {
        // Works on a copy. removeAll matches by identity, because FileNode has no equals, so the
        // nodes passed in must be the very objects kept here.
        List<FileNode> rest = new ArrayList<>(mFileList);
        rest.removeAll(fileNodes);
        setFileNodes(rest);
    }

    /** Empties the kept lists before a reload. */
    public synchronized void clearLists() {
        setFileNodes(new ArrayList<FileNode>());
        mTimeTagArrays = new LinkedHashMap<>();
    }
}

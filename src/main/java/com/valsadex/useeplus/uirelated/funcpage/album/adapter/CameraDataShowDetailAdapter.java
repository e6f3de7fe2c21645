/*
 * Binds the album list to grid cells, reusing cells the grid hands back. A cell's day label shows
 * only on the node that heads that day's list in the time-tag map, so the map and the flat list
 * must hold the same node objects. Edit mode and each node's selected flag change only the mark.
 * The list and map setters do not refresh the grid; the caller must call notifyDataSetChanged
 * after them.
 */
package com.valsadex.useeplus.uirelated.funcpage.album.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.otherabout.view.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The album grid: a thumbnail per node, the day on the first cell of each day (from the time-tag
 * map) and, in edit mode, the selection mark.
 */
public class CameraDataShowDetailAdapter extends BaseAdapter {
    private final Context mContext;
    private List<FileNode> mFileList;
    /**
     * This map is keyed by the node's time tag. getView compares a node by identity with the first
     * element of its day's list.
     */
    private LinkedHashMap<String, LinkedList<FileNode>> mTimeTagArrays;
    private boolean mIsEditMode;
    /** every thumbnail view made, for clearGlideRequest */
    private final List<ImageView> mThumbViews = new ArrayList<>();

    /** The grid and the handler are the caller's; this adapter posts nothing to the handler. */
    public CameraDataShowDetailAdapter(Context context, List<FileNode> fileList, StickyGridHeadersGridView gridView,
                                       Handler handler, LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays, boolean isEditMode) {
        mContext = context;
        mFileList = fileList;
        mTimeTagArrays = timeTagArrays;
        mIsEditMode = isEditMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * This setter, unlike the two below, refreshes the grid itself.
     */
    public void setIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * This only swaps the reference; the grid shows the new list after the caller calls
     * notifyDataSetChanged.
     */
    public void setSortFileList(List<FileNode> fileList) {
        mFileList = fileList;
    }

    public void setTimeTagArrays(LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays) {
        mTimeTagArrays = timeTagArrays;
    }

    /**
     * Clears every thumbnail the adapter has inflated, including ones no longer on screen, so
     * pending loads stop delivering into them.
     */
    public void clearGlideRequest() {
        for (ImageView view : mThumbViews) {
            Glide.with(mContext).clear(view);
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an error.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
            // A view is recorded only when a cell is inflated, so each thumbnail view is listed
            // once however often it is reused.
            mThumbViews.add(convertView.findViewById(R.id.album_item_thumb));
        }
        FileNode node = mFileList.get(position);
        TextView day = convertView.findViewById(R.id.album_item_day);
        // The label shows only on the cell whose node is the first element of that day's list.
        // Example: if the map holds day A mapped to [n1, n2], the cell of n1 shows A and the cell
        // of n2 keeps its text but is invisible. A node whose tag has no entry gets no visible
        // label.
        LinkedList<FileNode> sameDay = mTimeTagArrays == null ? null : mTimeTagArrays.get(node.getTimtTag());
        day.setText(node.getTimtTag());
        // Invisible rather than gone, so every cell of a row has the same height.
        day.setVisibility(sameDay != null && sameDay.getFirst() == node ? View.VISIBLE : View.INVISIBLE);
        ImageView mark = convertView.findViewById(R.id.album_item_mark);
        // Both visibility and image are set on every bind because cells are reused; otherwise a
        // cell last used in edit mode, or for a selected node, would keep its old mark.
        mark.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        mark.setImageResource(node.ismFileIsSelected() ? R.drawable.album_item_checked : R.drawable.album_item_unchecked);
        // Glide's into() on a reused view cancels that view's earlier request, so a reused cell
        // does not receive the previous photo's late result.
        Glide.with(mContext).load(node.getmFilePath()).centerCrop().into((ImageView) convertView.findViewById(R.id.album_item_thumb));
        return convertView;
    }
}

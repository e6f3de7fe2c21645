/*
 * Binds a list of FileNode entries to rows of the item_pdf_file layout. Each row gets three text
 * views from the node's name, time and size getters, plus a check-mark image. The mark's
 * visibility follows the adapter's edit-mode flag and its picture follows the node's selected
 * flag, both read at draw time. After changing either, the caller rebinds the list or calls
 * reflashItem2SelectStatus with the view of that one visible row.
 */
package com.valsadex.useeplus.uirelated.pdfmake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;

import java.util.List;

/**
 * PDF history rows: name, time and size, with a check mark in edit mode.
 */
public class PDFFileListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Swapped whole by setmFileList; nothing here calls notifyDataSetChanged, so rows show a new
     * list only once the caller has the list view redrawn.
     */
    private List<FileNode> mFileList;
    private boolean mIsEditMode;

    public PDFFileListAdapter(Context context, List<FileNode> fileList) {
        mContext = context;
        mFileList = fileList;
    }

    public boolean ismIsEditMode() {
        return mIsEditMode;
    }

    /**
     * Setting the flag redraws nothing; rows pick it up when they are next bound or refreshed one
     * by one.
     */
    public void setmIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    public void setmFileList(List<FileNode> fileList) {
        mFileList = fileList;
    }

    /** Redraws the check mark of the row showing that position. */
    public void reflashItem2SelectStatus(int position, View row) {
        // A null row is skipped, so the caller need not check whether the position has a visible
        // row.
        if (row != null) {
            showMark(row.findViewById(R.id.pdf_item_mark), mFileList.get(position));
        }
    }

    /**
     * Shared by getView and the single-row refresh so both draw the mark alike; the cast needs
     * pdf_item_mark to be an ImageView in the layout.
     */
    private void showMark(View mark, FileNode node) {
        mark.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        ((ImageView) mark).setImageResource(node.ismFileIsSelected() ? R.drawable.album_item_checked : R.drawable.album_item_unchecked);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter may be built before any files are known.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different file once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field, the mark included, is rebound below, so
        // nothing from its previous position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pdf_file, parent, false);
        }
        FileNode node = mFileList.get(position);
        ((TextView) convertView.findViewById(R.id.pdf_item_name)).setText(node.getmFileName());
        ((TextView) convertView.findViewById(R.id.pdf_item_time)).setText(node.getmFileTime());
        ((TextView) convertView.findViewById(R.id.pdf_item_size)).setText(node.getmFileSize());
        showMark(convertView.findViewById(R.id.pdf_item_mark), node);
        return convertView;
    }
}

/*
 * Feeds a ViewPager with one ImageView per FileNode, built when the pager asks for a page and
 * dropped when the page leaves. The page view itself is the key object, which isViewFromObject
 * checks by identity. Glide fills each view from the node's file path, and the request is cleared
 * before the view is removed.
 */
package com.valsadex.useeplus.uirelated.filenodeopen.photopreview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;

import java.util.List;

/**
 * One full photo per page. The list may be null or empty: then there are no pages.
 */
public class PhotoPreviewAdapter extends PagerAdapter {
    private final Context mContext;
    private List<FileNode> mFileNodeArray;

    /** The only caller passes true; the code shows no meaning for the flag. */
    public PhotoPreviewAdapter(Context context, List<FileNode> fileNodes, boolean unused) {
        mContext = context;
        mFileNodeArray = fileNodes;
    }

    public void setFileNodeArray(List<FileNode> fileNodes) {
        mFileNodeArray = fileNodes;
        // With PagerAdapter's default getItemPosition, this makes the pager recount but not redraw
        // pages already built. That is why the preview also sets the adapter again after a
        // deletion.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFileNodeArray == null ? 0 : mFileNodeArray.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        // fitCenter shows the whole photo inside the page instead of cropping it.
        Glide.with(mContext).load(mFileNodeArray.get(position).getmFilePath()).fitCenter().into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Clearing the view cancels a load still running and releases its image before the view
        // leaves the pager, so a late result cannot land on a discarded view.
        Glide.with(mContext).clear((View) object);
        container.removeView((View) object);
    }
}

/*
 * Pages through the photo list passed in the intent extras and acts on the page in view. The pager
 * index is the only link between the page shown and its FileNode in mFileList, so share and delete
 * both read mViewPager.getCurrentItem(). Delete takes two steps: the dialog posts its OK message
 * to mHandler, and only then does deleteCurrentPhoto remove the file, update the media store,
 * notify the album and rebuild the pager.
 */
package com.valsadex.useeplus.uirelated.filenodeopen.photopreview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.photopreview.adapter.PhotoPreviewAdapter;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.FileUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.media.OperateLocalMedia;
import com.valsadex.useeplus.uirelated.otherabout.view.ValsadexViewPager;

import java.io.File;
import java.util.List;

/**
 * Shows the album's photos page by page, starting at the tapped one. Share sends the shown photo;
 * delete asks first, removes the file and tells the album through the photo-delete broadcast.
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {
    public static final String PREVIEW_FILE_LIST = "PREVIEW_FILE_LIST";
    public static final String PREVIEW_POSITION = "PREVIEW_POSITION";

    private ValsadexViewPager mViewPager;
    private PhotoPreviewAdapter mPhotoPreviewAdapter;
    /**
     * This is the same list object the adapter pages over, so a removal here changes what the
     * adapter counts.
     */
    private List<FileNode> mFileList;

    /**
     * 205 is the delete confirmation of the GeneralDialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Cancel and every other message are ignored, so closing the dialog that way leaves
            // the photo in place.
            if (msg.what == GeneralDialog.MSG_OK) {
                deleteCurrentPhoto();
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // The extra is a serialized ArrayList, hence the unchecked cast. If the extra is missing,
        // the list is null; the adapter then shows no pages, and the share and delete guards skip
        // their work.
        mFileList = (List<FileNode>) getIntent().getSerializableExtra(PREVIEW_FILE_LIST);
        mViewPager = findViewById(R.id.photo_preview_pager);
        mPhotoPreviewAdapter = new PhotoPreviewAdapter(this, mFileList, true);
        mViewPager.setAdapter(mPhotoPreviewAdapter);
        // With no position passed, the first page is shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra(PREVIEW_POSITION, 0));
        findViewById(R.id.photo_preview_back).setOnClickListener(this);
        findViewById(R.id.photo_preview_share).setOnClickListener(this);
        findViewById(R.id.photo_preview_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_preview_back:
                finish();
                break;
            case R.id.photo_preview_share:
                if (mFileList != null && !mFileList.isEmpty()) {
                    // The file is shared from the node's device path, through the FileProvider URI
                    // that FileUtil builds.
                    FileUtil.shareFile2LocalPath(mFileList.get(mViewPager.getCurrentItem()).getmFileDevPath(), this);
                }
                break;
            case R.id.photo_preview_delete:
                if (mFileList != null && !mFileList.isEmpty()) {
                    // Only the confirmation is shown here. The photo deleted is the one in view
                    // when OK is pressed, because deleteCurrentPhoto reads the index then, not
                    // now.
                    new GeneralDialog(this, mHandler, R.string.App_Action_Delete_Message).show();
                }
                break;
        }
    }

    private void deleteCurrentPhoto() {
        int current = mViewPager.getCurrentItem();
        FileNode node = mFileList.get(current);
        File file = new File(node.getmFileDevPath());
        // On failure the toast reports it and nothing else changes: the list, the pager and the
        // album all keep the node.
        boolean deleted = file.delete();
        UtilTools.showResultToast(this, deleted);
        if (!deleted) {
            return;
        }
        // The media store and the album are told only after the file is really gone.
        OperateLocalMedia.getInstance().updateMediaSqlite(this, file.getAbsolutePath());
        MainFrameHandleInstance.getInstance().sendPhotoDeleteBoradcastNotify(node);
        // The node is removed last, after the broadcast has used it.
        mFileList.remove(current);
        // The screen closes when the last photo goes, so the pager never sits on an empty list.
        if (mFileList.isEmpty()) {
            finish();
            return;
        }
        // Setting the adapter again rebuilds every page, so no page keeps the removed photo. The
        // old index is then kept, or moved to the new last page when the last one was deleted.
        // Example: with 5 photos, deleting page 4 leaves 4 photos, and min(4, 3) shows page 3;
        // deleting page 1 shows the old page 2, now at index 1.
        mPhotoPreviewAdapter.setFileNodeArray(mFileList);
        mViewPager.setAdapter(mPhotoPreviewAdapter);
        mViewPager.setCurrentItem(Math.min(current, mFileList.size() - 1));
    }
}

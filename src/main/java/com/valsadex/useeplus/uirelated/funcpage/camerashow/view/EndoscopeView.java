/*
 * Builds the endoscope camera screen, inflating a portrait or landscape layout depending on the
 * constructor flag, and wires its buttons to CameraManager and to the process-wide zoom ratio in
 * FunctionSwitch. onRefreshAlbum starts a folder query through FileDataAcceptAndOperation, and the
 * result comes back through the IExplorerManagerDelegate callbacks. Those callbacks pass their
 * results to mHandler as messages. The handler then loads the newest file as a rounded thumbnail
 * with Glide and, in landscape only, fills the ViewPager with a PhotoPreviewAdapter.
 * saveFileFinish updates the same thumbnail and list when a capture is written.
 */
package com.valsadex.useeplus.uirelated.funcpage.camerashow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.camera.CameraManager;
import com.valsadex.useeplus.logicrelated.conversionutil.DataContants;
import com.valsadex.useeplus.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.FileDataAcceptAndOperation;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.IExplorerManagerDelegate;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.photopreview.adapter.PhotoPreviewAdapter;
import com.valsadex.useeplus.uirelated.otherabout.FunctionSwitch;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.valsadex.useeplus.uirelated.otherabout.view.ValsadexViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EndoscopeView extends BaseCameraView implements View.OnClickListener, IExplorerManagerDelegate {
    /**
     * Set in the constructor and used for inflation, resources, Glide and the Activity casts, so
     * it must hold an Activity.
     */
    protected Context mContext;
    private TextView mTakePhotoModel;
    private TextView mTakeVideoModel;
    private TextView mScaleCameraTv;
    private FileDataAcceptAndOperation mFileDataAcceptAndOperation;
    private Handler parrentHandler;
    /**
     * Newest-first list that backs the landscape pager; in landscape it holds only photo files, in
     * portrait the full query result.
     */
    private List<FileNode> mFileList;
    private PhotoPreviewAdapter mPhotoPreviewAdapter;
    private ValsadexViewPager mViewPager;

    /**
     * Message codes handled only by mHandler; they let the query callbacks and Glide listeners
     * hand their work to the handler's thread.
     */
    private static final int GET_ALBUM_DATA_SUSS = 123;
    private static final int GET_ALBUM_DATA_NONE = 124;
    private static final int SHOW_LAST_FILE = 125;
    private static final int SET_LASTFILE = 129;


    /**
     * The context is cast to Activity here, so any other Context fails at construction. The
     * keep-screen-on flag is set on the Activity window, so it lasts while that window is shown,
     * not only while this view exists.
     */
    public EndoscopeView(Context context, Handler handler, boolean isLandVisual) {
        super(context);
        mContext = context;
        isLand = isLandVisual;
        parrentHandler = handler;
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.initLayout();

    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Drops pending thumbnail and album messages, so no Glide load or adapter change runs
        // after teardown.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Order matters: initData and initListener use widgets that initView looks up, so they
        // would hit null fields if run first.
        this.initView();
        this.initData();
        this.initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        View view;
        // The two layouts are expected to share view ids, since the same lookups below run against
        // either one.
        if (isLand) {
            view = inflate(mContext, R.layout.layout_endscope_view_land, null);
        } else {
            view = inflate(mContext, R.layout.layout_endscope_view, null);
        }
        // Clears any earlier child, so this view only ever holds the one inflated layout.
        this.removeAllViews();
        this.addView(view);
        mBackBtn = view.findViewById(R.id.camera_back_iv);
        mScreeBtn = view.findViewById(R.id.camera_screen_iv);
        mRotateBtn = view.findViewById(R.id.camera_rotate_iv);
        mBwBtn = view.findViewById(R.id.camera_bw_iv);
        mCameraShow = view.findViewById(R.id.camera_image);

        mViewPager = view.findViewById(R.id.conpare_viewpage);

        mBottomBar = view.findViewById(R.id.bottombar);
        mLastFile = view.findViewById(R.id.last_file_img);
        mTakePhotoOrRecorder = view.findViewById(R.id.take_photo_video);
        mTakePhotoModel = view.findViewById(R.id.photo_model_tv);
        mTakeVideoModel = view.findViewById(R.id.video_model_tv);
        mScaleCameraTv = view.findViewById(R.id.scale_camera_img);
        mTakeVideoTimeRl = view.findViewById(R.id.camerashow_take_recode_ll);
        // Raises the recording-time overlay above its siblings in the inflated layout, so the
        // preview image does not cover it.
        mTakeVideoTimeRl.bringToFront();
        mTakeVideoTime = view.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = view.findViewById(R.id.camera_take_recode_dot);
        showWindom = view.findViewById(R.id.window_img);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Applies the photo/video icon and label colours for the current isTakePhoto, which is
        // true on a fresh view.
        functionChange(isTakePhoto);
        mTakePhotoModel.setText(Strings.getString(R.string.App_Take_Photo, mContext));
        mTakeVideoModel.setText(Strings.getString(R.string.App_Take_Video, mContext));

        // The ratio lives in a static field, so a newly built view shows the zoom already in
        // effect. A value other than the three listed leaves the label as the layout defines it.
        if (FunctionSwitch.zoomRratios == 1f) {
            mScaleCameraTv.setText("1.0X");
        } else if (FunctionSwitch.zoomRratios == 0.75f) {
            mScaleCameraTv.setText("1.5X");
        } else if (FunctionSwitch.zoomRratios == 0.5f) {
            mScaleCameraTv.setText("2.0X");
        }
    }

    private void initLastFile(int index) {
        if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed() && index < mFileList.size()) {
            // When the load fails, SET_LASTFILE with index + 1 is queued and handled back into
            // this method, so later entries are tried one by one until one loads or the index
            // reaches the list size. Any earlier queued retry is removed first, so only one is
            // ever pending.
            Glide.with(mContext).load(mFileList.get(index).getmFilePath()).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(UtilTools.dp2px(mContext, 9)))).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mHandler.removeMessages(SET_LASTFILE);
                    mHandler.sendMessage(mHandler.obtainMessage(SET_LASTFILE, index + 1));
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(mLastFile);
        }
    }

    private void initLastFile(String filePath) {
        // Glide refuses to start a load for a destroyed Activity, so the load is skipped while the
        // Activity is finishing or destroyed, and also for an empty path.
        if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed() && !TextUtils.isEmpty(filePath)) {
            Glide.with(mContext).load(filePath).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(UtilTools.dp2px(mContext, 9)))).into(mLastFile);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        mRotateBtn.setOnClickListener(this);
        mBwBtn.setOnClickListener(this);
        mScreeBtn.setOnClickListener(this);
        mTakePhotoModel.setOnClickListener(this);
        mTakeVideoModel.setOnClickListener(this);
        mScaleCameraTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the rotate, black-and-white, mode and zoom widgets are registered here, so clicks
        // on the other widgets never arrive at this switch.
        switch (view.getId()) {
            case R.id.camera_rotate_iv://旋转
                CameraManager.getInstance().setRotating();
                break;
            case R.id.camera_bw_iv://黑白
                // Toggles by reading the current mode from CameraManager and passing back its
                // inverse.
                CameraManager.getInstance().changeBlackWhiteModel(!CameraManager.getInstance().isBlackWhiteModel());
                break;
            case R.id.photo_model_tv://拍照
                this.functionChange(true);
                break;
            case R.id.video_model_tv://摄像
                this.functionChange(false);
                break;
            // As the last case it needs no break.
            case R.id.scale_camera_img:
                changeRatios();
        }
    }

    @Override
    public void zoomDeviceKey() {
        changeRatios();
    }

    private void changeRatios() {
        // Cycles the shared ratio 1 -> 0.75 -> 0.5 -> 1, showing 1.5X, 2.0X and then 1.0X. Exact
        // float comparison works because only these three literals are ever assigned here. Any
        // other value leaves both the ratio and the label unchanged.
        if (FunctionSwitch.zoomRratios == 1f) {
            FunctionSwitch.zoomRratios = 0.75f;
            mScaleCameraTv.setText("1.5X");
        } else if (FunctionSwitch.zoomRratios == 0.75f) {
            FunctionSwitch.zoomRratios = 0.5f;
            mScaleCameraTv.setText("2.0X");
        } else if (FunctionSwitch.zoomRratios == 0.5f) {
            FunctionSwitch.zoomRratios = 1f;
            mScaleCameraTv.setText("1.0X");
        }
    }

    /**
     * Sets the mode icon and brightens the chosen label to full white while dimming the other to
     * half-transparent white, then records the mode in the field the base getter returns.
     */
    public void functionChange(boolean isTakePhoto) {
        if (!isTakePhoto) {//录像
            mTakePhotoOrRecorder.setImageResource(R.mipmap.ic_video_mode);
            mTakePhotoModel.setTextColor(getResources().getColor(R.color.appwhite_transparent50));
            mTakeVideoModel.setTextColor(getResources().getColor(R.color.appwhite));
        } else {//拍照
            mTakePhotoOrRecorder.setImageResource(R.mipmap.ic_photo_mode);
            mTakePhotoModel.setTextColor(getResources().getColor(R.color.appwhite));
            mTakeVideoModel.setTextColor(getResources().getColor(R.color.appwhite_transparent50));
        }
        this.isTakePhoto = isTakePhoto;
    }

    /**
     * Turns the button into a stop icon and disables the mode labels, screen, last-file and rotate
     * controls, dimming them to half alpha. The preview window is only dimmed, not disabled.
     */
    public void startRecoderUI() {
        super.startRecoderUI();
        mTakePhotoOrRecorder.setImageResource(R.mipmap.ic_take_video_stop);
        mTakePhotoModel.setEnabled(false);
        mTakeVideoModel.setEnabled(false);
        showWindom.setAlpha(0.5f);
        mScreeBtn.setEnabled(false);
        mScreeBtn.setAlpha(0.5f);
        mLastFile.setEnabled(false);
        mLastFile.setAlpha(0.5f);
        mRotateBtn.setEnabled(false);
        mRotateBtn.setAlpha(0.5f);
    }

    /**
     * Reverses every change made in startRecoderUI, so the two methods must be edited together. It
     * restores the video icon rather than the photo one, since recording only runs in video mode.
     */
    public void stopRecoderUI() {
        super.stopRecoderUI();
        mTakePhotoOrRecorder.setImageResource(R.mipmap.ic_video_mode);
        mTakePhotoModel.setEnabled(true);
        mTakeVideoModel.setEnabled(true);
        showWindom.setAlpha(1f);
        mScreeBtn.setEnabled(true);
        mScreeBtn.setAlpha(1f);
        mLastFile.setEnabled(true);
        mLastFile.setAlpha(1f);
        mRotateBtn.setEnabled(true);
        mRotateBtn.setAlpha(1f);
    }

    @Override
    public void onRefreshAlbum() {
        super.onRefreshAlbum();
        // A new FileDataAcceptAndOperation is made on each refresh and registers this view as its
        // delegate. It must exist before acceptFileListDataSuccful runs, because the landscape
        // branch there reads its photo list.
        mFileDataAcceptAndOperation = new FileDataAcceptAndOperation(this, 3, 5);
        mFileDataAcceptAndOperation.getmFileListDataSourceHandler().queryAcceptFileListForFolderPath(AppPathInfo.getSaveCameraDataPath2AndroidO(), DataContants.CURRENT_SORT_TYPE, false);
    }

    @Override
    public void saveFileFinish(String filePath, boolean isAdd) {
        // An empty path clears the thumbnail. Otherwise the new file is shown at once, and in
        // landscape, when the file is newly added, it is also put into the pager list.
        if (TextUtils.isEmpty(filePath)) {
            Glide.with(mContext).clear(mLastFile);
        } else {
            initLastFile(filePath);
            if (isLand && isAdd) {
                FileNode fn = new FileNode();
                File file = new File(filePath);
                LocalConversionUtil.file2FileNode(file, fn);
                if (mFileList == null) {
                    mFileList = new ArrayList<>();
                }
                // Inserting at index 0 keeps the newest-first order that acceptFileListDataSuccful
                // produces by sorting and reversing.
                mFileList.add(0, fn);
                if (mPhotoPreviewAdapter == null) {
                    mPhotoPreviewAdapter = new PhotoPreviewAdapter(mContext, mFileList, true);
                } else {
                    mPhotoPreviewAdapter.setFileNodeArray(mFileList);
                }
                // The adapter is set again even when it is reused, so the pager rebuilds its pages
                // from the changed list.
                mViewPager.setAdapter(mPhotoPreviewAdapter);
            }
        }
    }

    @Override
    public void acceptFileListDataSuccful(List<FileNode> fileNodeList) {
        // The first entry of the raw query result is posted as the thumbnail before any sorting,
        // so it follows the order the query returned.
        if (fileNodeList != null && fileNodeList.size() > 0) {
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_LAST_FILE, fileNodeList.get(0).getmFilePath()));
        }

        if (isLand) {
            mFileList = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmPhotoFileList();
        } else {
            mFileList = fileNodeList;
        }
        if (mFileList != null && mFileList.size() > 0) {
            // Sorting by FileNode's natural order and then reversing gives descending order, which
            // is the newest-first order the pager relies on.
            Collections.sort(mFileList);
            Collections.reverse(mFileList);
            mHandler.sendEmptyMessage(GET_ALBUM_DATA_SUSS);
        } else {
            // Reached only when no list was built; passes true when the query itself returned
            // files. That case occurs in landscape when the folder has files but none are photos,
            // and the thumbnail posted above is then kept.
            if (fileNodeList != null && fileNodeList.size() > 0) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_ALBUM_DATA_NONE, true));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(GET_ALBUM_DATA_NONE, false));
            }
        }
    }

    @Override
    public void acceptFileListDataError(int errcode) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "acceptFileListDataSuccful() errcode: " + errcode);
        // Sent with no object, so the handler reads a null flag and clears the thumbnail.
        mHandler.sendEmptyMessage(GET_ALBUM_DATA_NONE);
    }

    @Override
    public void operationSuccful(int operationTypeId) {

    }

    @Override
    public void operationError(int operationTypeId, int errcode) {

    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructed this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LAST_FILE:
                    String filePath = (String) msg.obj;
                    initLastFile(filePath);
                    break;
                case SET_LASTFILE:
                    initLastFile((int) msg.obj);
                    break;
                case GET_ALBUM_DATA_SUSS:
                    // In portrait nothing more is needed here, because the thumbnail was already
                    // posted as SHOW_LAST_FILE.
                    if (isLand) {
                        mPhotoPreviewAdapter = new PhotoPreviewAdapter(mContext, mFileList, true);
                        mViewPager.setAdapter(mPhotoPreviewAdapter);
                    }
                    break;
                case GET_ALBUM_DATA_NONE:
                    // A null flag counts the same as false, so the thumbnail is cleared unless the
                    // query reported that files exist.
                    Boolean hasFiles = (Boolean) msg.obj;
                    // the error path sends this message without a flag
                    if (!Boolean.TRUE.equals(hasFiles)) {
                        Glide.with(mContext).clear(mLastFile);
                    }
                    // In landscape the pager is still reset, so an empty or null list replaces any
                    // pages shown before.
                    if (isLand) {
                        if (mPhotoPreviewAdapter == null) {
                            mPhotoPreviewAdapter = new PhotoPreviewAdapter(mContext, mFileList, true);
                        } else {
                            mPhotoPreviewAdapter.setFileNodeArray(mFileList);
                        }
                        mViewPager.setAdapter(mPhotoPreviewAdapter);
                    }
                    break;
            }
        }
    };
}

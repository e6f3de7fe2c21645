/*
 * Shows the camera folder as a date-grouped grid of photos or videos. The grid switches between a
 * photo tab and a video tab and supports a multi-select edit mode for deleting and sharing. Each
 * mode change builds a new FileDataAcceptAndOperation with this activity as its delegate and asks
 * it to scan one folder. The delegate callbacks pick the list for the current mode, sort it, and
 * post messages to mHandler, which rebuilds the adapter and updates the title, the bottom bar and
 * the empty placeholder. Selection state is read back from that object's FileNodeArrayManager. On
 * Android 11 and later, a failed delete is retried through a MediaStore write request that the
 * user must approve.
 */
package com.valsadex.useeplus.uirelated.funcpage.album;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.logicrelated.conversionutil.DataContants;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.FileDataAcceptAndOperation;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.IExplorerManagerDelegate;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.FileNodeOpenInstance;
import com.valsadex.useeplus.uirelated.funcpage.album.adapter.CameraDataShowDetailAdapter;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.useeplus.uirelated.otherabout.dialog.LoadingDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.FileUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;
import com.valsadex.useeplus.uirelated.otherabout.view.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AlbumListActivity extends BaseActivity implements View.OnClickListener, IExplorerManagerDelegate, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Message codes that all share the single switch in mHandler, so each must differ from the
     * others and from GeneralDialog.MSG_OK, which arrives in the same switch.
     */
    public static final int HANDLER_MESSAGE_FILE_OPERATION_SUCCFUL = 100 ;
    public static final int HANDLER_MESSAGE_FILE_OPERATION_FAIL = 101 ;
    public static final int HANDLER_MESSAGE_FILESHOW_REFLASH_FILE_SIZE = 102 ;
    public static final int HANDLER_MESSAGE_DOWNLOAD_FINISH = 103;
    public static final int HANDLER_REFLASH_FILELIST = 104;
    /**
     * Results of a folder load: 0 means a non-empty list is ready to show, and 1 means the load
     * failed or matched nothing.
     */
    private final int GET_SHOW_DATA_FINISH = 0 ;
    private final int GET_SHOW_DATA_FINISH_NONE = 1 ;
    public static final int INIT_CAMERA_REFLASH_BOTTOM_STATUS = 4;

    /**
     * 云相册模式标识
     */
    private static final int CLOUD_MODEL = 3;
    /**
     * 拍照文件夹下需要的标识
     */
    private static final int PHOTO_MODEL = 1;
    /**
     * Mode values 1, 2 and 3 are passed on to FileNodeArrayManager and select which manager list
     * feeds the grid.
     */
    private static final int VIDEO_MODEL = 2;
    /**
     * Stays 0 until initData forces the photo mode. It decides which list
     * acceptFileListDataSuccful and operationSuccful use, and whether joinEditMode shows the
     * download button instead of share and delete.
     */
    private int mCurrentModel;
    protected LinearLayout mTopBar;
    protected StickyGridHeadersGridView mTimeGridview;
    private ImageView mBack;
    private TextView mTopTitle;
    private ImageView mTopEdit;
    private TextView mLeftCancel;
    private TextView mRightSelectAll;
    private View lineView;
    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;
    protected CameraDataShowDetailAdapter mCameraDataShowDetailAdapter;
    /**
     * Replaced on every changeAlbumModel. Every selection count, select-all, delete and share goes
     * through this instance's FileNodeArrayManager, so it must be set before any edit action runs.
     */
    protected FileDataAcceptAndOperation mFileDataAcceptAndOperation;
    private RelativeLayout mBottomLayout;
    private LinearLayout mDownload;
    private LinearLayout mBottomDelete;
    private LinearLayout mBottomShare;
    /**
     * Shown while a delete runs. The separate dialog field below covers folder loading, so the two
     * waits don't dismiss each other.
     */
    private LoadingDialog loadingDialog;
    private ImageView mPhotoModel;
    private ImageView mVideoModel;

    private ImageView mPhotoModelLine;
    private ImageView mVideoModelLine;
    private LoadingDialog dialog;
    private RelativeLayout mVideoModelRl;
    private RelativeLayout mPhotoModelRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initListener because both use the views it finds.
        // initData also starts the first folder scan.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        SystemUtil.setStatusBarColor(this, R.color.appwhite, true);
        initView();
        initData();
        initListener();
        registerBoadcastReceiverHandle();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the local registration made at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhotoDeleteReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. It leaves edit mode if active, otherwise it finishes the
        // activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                existFileManager();
                return true ;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initView(){
        mTopBar = findViewById(R.id.file_manager_top_bar);
        mBack = findViewById(R.id.app_topbar_left_image);
        mTopTitle = findViewById(R.id.app_topbar_center_text);
        mTopEdit = findViewById(R.id.app_topbar_right_image);
        mLeftCancel = findViewById(R.id.app_topbar_left_text);
        mRightSelectAll = findViewById(R.id.app_topbar_right_text);
        lineView = findViewById(R.id.file_manager_bottom_lines);
        mBottomLayout = findViewById(R.id.file_manager_bottom);
        mBottomDelete = findViewById(R.id.file_bottom_delete);
        mBottomShare = findViewById(R.id.file_bottom_share);
        mDownload = findViewById(R.id.file_bottom_download);
        mNoDataSaved = findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = findViewById(R.id.file_manager_no_data_saved_text);
        mTimeGridview = findViewById(R.id.file_manager_pic_timeline);
        // Four thumbnails per row in the sticky-header grid.
        mTimeGridview.setNumColumns(4);
        mPhotoModel = findViewById(R.id.ic_album_photo);
        mVideoModel = findViewById(R.id.ic_album_video);
        mPhotoModelRl = findViewById(R.id.ic_album_photo_rl);
        mVideoModelRl = findViewById(R.id.ic_album_video_rl);
        mPhotoModelLine = findViewById(R.id.ic_album_photo_line);
        mVideoModelLine = findViewById(R.id.ic_album_video_line);
    }

    private void initData(){
        mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTopTitle.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.mipmap.ic_app_back_black);
        mBack.setVisibility(View.VISIBLE);
        findViewById(R.id.app_bottom_line).setVisibility(View.INVISIBLE);
        mLeftCancel.setText(Strings.getString(R.string.App_Button_Cancel, this));
        mRightSelectAll.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        mTopEdit.setImageResource(R.mipmap.ic_pdf_make_icon);
        mTopTitle.setText(Strings.getString(R.string.App_Lable_Album, this));
        mNoDataSavedText.setText(Strings.getString(R.string.File_Label_FileList_Empty, this));

        //首次进来初始化显示相册列表—拍照
        changeAlbumModel(PHOTO_MODEL, false);
    }

    private void initListener(){
        mTimeGridview.setOnItemClickListener(this);
        mTimeGridview.setOnItemLongClickListener(this);
        mBack.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mLeftCancel.setOnClickListener(this);
        mRightSelectAll.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mPhotoModelRl.setOnClickListener(this);
        mVideoModelRl.setOnClickListener(this);
        mDownload.setOnClickListener(this);
    }

    /**
     * The activity's own edit flag. The adapter keeps a separate one through setIsEditMode, and
     * itemClickHandler reads the adapter's copy, so the two are changed together in joinEditMode
     * and exitEditMode.
     */
    private boolean isEditMode = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_topbar_left_image://返回
                existFileManager();
                break;
            case R.id.app_topbar_left_text://取消，或者进入编辑模式
                // The left text acts as Cancel while editing. It is only visible in that state, so
                // the else branch is rarely reached from here.
                if(isEditMode){//当前处于编辑状态 点击是取消
                    exitEditMode();

                }else//当前是正常状态 点击是进入编辑状态
                    joinEditMode();
                break;
            // The same right-hand image means select-all in edit mode and opens the PDF settings
            // otherwise.
            case R.id.app_topbar_right_image://当前处于编辑状态 点击是全选，非编辑状态 点击是进入PDF设置
                if(isEditMode){
                    selecOrUnselectAll();
                }else
                    MainFrameHandleInstance.getInstance().showPDFMSettingActivity(AlbumListActivity.this);
                break;
            case R.id.app_topbar_right_text://全选
                selecOrUnselectAll();
                break;
            //删除
            case R.id.file_bottom_delete:
                deleteSelectFile();
                break;
            case R.id.file_bottom_share://分享
                shareSelectFile();
                break;
            case R.id.ic_album_photo_rl:
                // The tabs are locked while editing, so the selection can't be split across two
                // lists.
                if(isEditMode)
                    return;
                //点击拍照
                changeAlbumModel(PHOTO_MODEL, true);
                break;
            case R.id.ic_album_video_rl:
                if(isEditMode)
                    return;
                //点击摄像
                changeAlbumModel(VIDEO_MODEL, true);
                break;
            default:
                break;
        }
    }

    /**
     * Collects UI work from the file-data callbacks and the adapter. The no-argument Handler binds
     * to the looper of the thread that builds the activity, which is the main thread, so callbacks
     * that post here get their view changes run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_FILE_OPERATION_SUCCFUL:
                    showLoadingDialog(false);
                    operationActionSuccfulHandler(msg);
                    break;
                case HANDLER_MESSAGE_FILE_OPERATION_FAIL:
                    showLoadingDialog(false);
                    operationActionErrorHandler(msg);
                    break;
                case HANDLER_MESSAGE_DOWNLOAD_FINISH:
                    if(mCameraDataShowDetailAdapter != null)
                        mCameraDataShowDetailAdapter.notifyDataSetChanged();
                    break;
                case INIT_CAMERA_REFLASH_BOTTOM_STATUS:
                    reflashBottomBtnStatus();
                    break;
                case HANDLER_MESSAGE_FILESHOW_REFLASH_FILE_SIZE:
                    // The title shows the live count, for example 3 selected nodes format the
                    // title string with "3". The bottom buttons are then refreshed through a
                    // second message.
                    if(mCameraDataShowDetailAdapter != null && mCameraDataShowDetailAdapter.isEditMode()){
                        List<FileNode> selectedFileList = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode();
                        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,AlbumListActivity.this),String.valueOf(selectedFileList.size())));
                    }
                    mHandler.sendEmptyMessage(INIT_CAMERA_REFLASH_BOTTOM_STATUS);
                    break;
                case HANDLER_REFLASH_FILELIST:
                    // Reached after a successful delete. The placeholder follows mFileList, and
                    // leaving edit mode clears any remaining selection.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    if(mFileList == null || mFileList.size()==0){
                        mNoDataSaved.setVisibility(View.VISIBLE);
                    }else {
                        mNoDataSaved.setVisibility(View.GONE);
                    }
                    exitEditMode();
                    break;
                case GET_SHOW_DATA_FINISH://成功获取文件夹下的所有数据并且存放在集合中
                    // Closes the dialog opened by changeAlbumModel. The old adapter is detached
                    // and a new one is built on the fresh sorted list and time tags. The adapter
                    // also gets mHandler so it can post the codes above back here.
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                    mNoDataSaved.setVisibility(View.GONE);
                    mTimeGridview.setVisibility(View.VISIBLE);
                    if(mCameraDataShowDetailAdapter != null){
                        mTimeGridview.setAdapter(null);
                        mCameraDataShowDetailAdapter = null;
                    }
                    mCameraDataShowDetailAdapter = new CameraDataShowDetailAdapter(AlbumListActivity.this,mFileList,mTimeGridview,mHandler,mTimeTagArrays,false);
                    mTimeGridview.setAdapter(mCameraDataShowDetailAdapter);
                    break;
                case GET_SHOW_DATA_FINISH_NONE://获取文件夹失败或者集合没有数据
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                    mNoDataSaved.setVisibility(View.VISIBLE);
                    // bringToFront keeps the placeholder above the grid in the layout's drawing
                    // order.
                    mNoDataSaved.bringToFront();
                    mTimeGridview.setVisibility(View.GONE);
                    break;
                case GeneralDialog.MSG_OK://确认删除
                    // Sent by the confirm dialog from deleteSelectFile. The selection is checked
                    // again because it may have changed while the dialog was open.
                    showLoadingDialog(true);
                    if(mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode().size()>0)
                        mFileDataAcceptAndOperation.getmFileListCommandHandle().tryDeleteFile();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads the album for a mode. A tab click on the mode already shown does nothing, while
     * isClicked=false always reloads, as in the first load, the preview-delete broadcast and
     * refreshAlbum. Edit mode is left first so the selection is cleared on the current manager
     * before it is replaced. The old adapter's pending image requests are cancelled. The dialog
     * stays open until mHandler gets GET_SHOW_DATA_FINISH or GET_SHOW_DATA_FINISH_NONE.
     */
    private void changeAlbumModel(int currentModel, boolean isClicked){
        if(isClicked && mCurrentModel == currentModel)
            return;
        if(dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();

        if(isEditMode)
            exitEditMode();
        if(null != mCameraDataShowDetailAdapter)
            mCameraDataShowDetailAdapter.clearGlideRequest();
        //1:拍照文件夹 2:摄像文件夹 3:云相册
        mCurrentModel = currentModel;
        if(mCurrentModel == PHOTO_MODEL){
            // The mode is also set on FileNodeArrayManager through a static call, so it holds for
            // that class as a whole and not only for the instance made below.
            FileNodeArrayManager.setmCurrentModel(PHOTO_MODEL);
            //选择中切换到未选择状态
            mPhotoModel.setImageResource(R.mipmap.ic_album_photo_icon);
            mVideoModel.setImageResource(R.mipmap.ic_album_video_unselect);
            mPhotoModelLine.setVisibility(View.VISIBLE);
            mVideoModelLine.setVisibility(View.GONE);
        }else if(mCurrentModel == VIDEO_MODEL){
            FileNodeArrayManager.setmCurrentModel(VIDEO_MODEL);
            //选择中切换到未选择状态
            mPhotoModel.setImageResource(R.mipmap.ic_album_photo_icon_unselect);
            mVideoModel.setImageResource(R.mipmap.ic_album_video);
            mPhotoModelLine.setVisibility(View.GONE);
            mVideoModelLine.setVisibility(View.VISIBLE);
        }

        // 初始化获取到相册类实例
        mFileDataAcceptAndOperation = new FileDataAcceptAndOperation(this, 3, 5);
        mFileDataAcceptAndOperation.getmFileListDataSourceHandler().queryAcceptFileListForFolderPath(AppPathInfo.getSaveCameraDataPath2AndroidO(), DataContants.CURRENT_SORT_TYPE, false);
    }

    public void deleteSelectFile(){
        // With nothing selected no dialog opens. Otherwise the user's confirmation comes back to
        // mHandler as GeneralDialog.MSG_OK.
        int size = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode().size();
        if(size > 0){//至少选中了一个文件
        GeneralDialog generalDialog = new GeneralDialog(this, mHandler, R.string.App_Action_Delete_Message);
        generalDialog.setCanceledOnTouchOutside(false);
        generalDialog.show();
        }
    }
    /**
     * Sharing rules by selection size. With exactly one node, a video goes through shareVideoFile,
     * a photo is shared by its path, and any other type does nothing. With 2 to 9 nodes, any video
     * blocks the share with a type toast, otherwise all are shared at once. With 0 or more than 9
     * nodes, for example 10 photos, only the size toast appears.
     */
    public void shareSelectFile(){
        List<FileNode> selectedFileList = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode();
        int size = selectedFileList.size();
        if(size == 1){
            FileNode fileNode = selectedFileList.get(0);
            if(fileNode.getmFileTypeMarked() == AdapterType.TYPE_VIDEO){
                FileUtil.shareVideoFile(selectedFileList, this);
            }else if(fileNode.getmFileTypeMarked() == AdapterType.TYPE_PHOTO)
                FileUtil.shareFile2LocalPath(fileNode.getmFileDevPath(), this);
        }else if(selectedFileList.size()>1 && selectedFileList.size()<=9){
            boolean hasVideo = false;
            for(FileNode fileNode : selectedFileList){
                if(fileNode.getmFileTypeMarked() == AdapterType.TYPE_VIDEO){
                    hasVideo = true;
                    break;
                }
            }
                if(hasVideo)
                UtilTools.showToast(this, Strings.getString(R.string.App_Action_Share_Type_Message, this));
            else
                FileUtil.shareMultipleFile(selectedFileList, this);
        }else
            UtilTools.showToast(this, Strings.getString(R.string.App_Action_Share_Size_Message, this));
    }
    /**
     * The current label decides the action. If it reads Select All, everything is selected and the
     * label flips to Unselect All. Otherwise everything is cleared and the label flips back.
     */
    private void selecOrUnselectAll(){
        boolean allSelected = false;
        if(mRightSelectAll.getText().toString().equals(Strings.getString(R.string.File_Manager_Edit_Select_All,this))){
            allSelected = true;
            mRightSelectAll.setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All,this));
        }else
            mRightSelectAll.setText(Strings.getString(R.string.File_Manager_Edit_Select_All,this));
        mFileDataAcceptAndOperation.getmFileListCommandHandle().trySelectOrUnselectAll(allSelected);
    }
    /**
     * Delete and share are enabled and highlighted only while at least one node is selected.
     */
    private void reflashBottomBtnStatus(){
        List<FileNode> selectedFileList = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode();
        if(selectedFileList.size() <= 0){
            mBottomDelete.setSelected(false);
            mBottomDelete.setEnabled(false);
            mBottomShare.setSelected(false);
            mBottomShare.setEnabled(false);
        }else
        {
            mBottomDelete.setSelected(true);
            mBottomDelete.setEnabled(true);
            mBottomShare.setSelected(true);
            mBottomShare.setEnabled(true);
        }
    }

    /**
     * The first back press only leaves edit mode. Pending image requests are cancelled before the
     * activity finishes.
     */
    private void existFileManager(){
        if(isEditMode){//如果是选择状态，则切换回主状态。
            exitEditMode();
            return ;
        }
        if(null != mCameraDataShowDetailAdapter)
            mCameraDataShowDetailAdapter.clearGlideRequest();
        finish();
    }

    /**
     * 退出选择文件夹展示状态。
     */
    private void exitEditMode(){
        // Clearing all selections on the manager keeps a later delete or share from acting on
        // nodes the user no longer sees as selected.
        mTopTitle.setText(Strings.getString(R.string.App_Lable_Album, this));
        isEditMode = false;
        lineView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setImageResource(R.mipmap.ic_pdf_make_icon);
        //通知数据发生改变
        if(mCameraDataShowDetailAdapter != null)
            mCameraDataShowDetailAdapter.setIsEditMode(false);
        mFileDataAcceptAndOperation.getmFileListCommandHandle().trySelectOrUnselectAll(false);
    }
    /**
     * 进入编辑状态
     */
    private void joinEditMode(){

        // The count starts at "0" because entering edit mode selects nothing.
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, this),"0"));
        isEditMode = true;
        //Edit mode operate
        mBottomLayout.setVisibility(View.VISIBLE);
        // Cloud mode offers only download. The local modes offer share and delete.
        if(mCurrentModel==CLOUD_MODEL){
            mDownload.setVisibility(View.VISIBLE);
            mBottomShare.setVisibility(View.GONE);
            mBottomDelete.setVisibility(View.GONE);
        }else{
            mDownload.setVisibility(View.GONE);
            mBottomShare.setVisibility(View.VISIBLE);
            mBottomDelete.setVisibility(View.VISIBLE);
        }
        lineView.setVisibility(View.VISIBLE);
        mTopEdit.setImageResource(R.mipmap.ic_album_selectall_icon);
        if(mCameraDataShowDetailAdapter != null)
            mCameraDataShowDetailAdapter.setIsEditMode(true);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the same gesture doesn't also reach
        // onItemClick.
        if(!isEditMode)
            joinEditMode();
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound check guards positions that fall outside mFileList.
        if(position < mFileList.size())
            itemClickHandler(mFileList.get(position),position);
    }

    private void itemClickHandler(FileNode fileNode,int position){
        // In edit mode a tap toggles the node's own selected flag and triggers the title and
        // button refresh. Otherwise the file opens with its position and the whole list, so the
        // viewer can move between neighbours.
        if(mCameraDataShowDetailAdapter.isEditMode()){
            fileNode.setmFileIsSelected(!fileNode.ismFileIsSelected());
            mCameraDataShowDetailAdapter.notifyDataSetChanged();
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_FILESHOW_REFLASH_FILE_SIZE);
        }else{
            //拍照文件夹进入查看模式
            Log.d("liusheng","文件类型： "+fileNode.getmFileTypeMarked());
            FileNodeOpenInstance.getInstance().openFile(this,position,fileNode, 5, mFileList);
        }
    }


    /**
     * Both are replaced together on each load or delete and handed to the adapter as a pair, so
     * the grid items and date headers stay in step.
     */
    private List<FileNode> mFileList;
    private LinkedHashMap<String, LinkedList<FileNode>> mTimeTagArrays;

    /**
     *文件的操作完成手机方面的操作请在这个方法中完成
     *使用者在得到fileNodes的数据时不允许in place sort，如有需求在这个函数结束前完成，否则就拷贝一份
     * @see FileNodeArrayManager
     * @param fileNodes 文件列表
     */
    @Override
    public void acceptFileListDataSuccful(List<FileNode> fileNodes) {
        // The list passed in is replaced by the manager's photo or video list for the current
        // mode. Only CLOUD_MODEL keeps it, and any other mode falls through to the empty case. The
        // list is sorted and then reversed in place, giving descending natural order, before this
        // method returns. The tag map is read only after selectHeadIdDayForModel has run for this
        // mode. The adapter is then built through mHandler.
        LogWD.writeMsg(AlbumListActivity.this, LogManagerWD.MODE_DATA, "acceptFileListDataSuccful() end fileNodes.size(): " + fileNodes.size());
        if(mCurrentModel == PHOTO_MODEL){
            fileNodes = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmPhotoFileList();
        }else if(mCurrentModel == VIDEO_MODEL){
            fileNodes = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmVideoFileList();
        }else if(mCurrentModel == CLOUD_MODEL){
            //云相册直接使用传入的列表
        }else {
            fileNodes = null;
        }

        if(fileNodes == null || fileNodes.size() <= 0){
            mHandler.sendEmptyMessage(GET_SHOW_DATA_FINISH_NONE);
            return ;
        }
        Collections.sort(fileNodes);
        Collections.reverse(fileNodes);
        mFileList = fileNodes;
        mFileDataAcceptAndOperation.getmFileNodeArrayManager().selectHeadIdDayForModel(mCurrentModel);
        mTimeTagArrays = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getTimeTagArrays();
        // 主线程
        mHandler.sendEmptyMessage(GET_SHOW_DATA_FINISH);
    }

    @Override
    public void acceptFileListDataError(int errcode) {
        // Any load error is shown the same way as an empty folder.
        LogWD.writeMsg(AlbumListActivity.this, LogManagerWD.MODE_DATA, "acceptFileListDataSuccful() errcode: " + errcode);
        //获取文件夹失败或者集合没有数据
        mHandler.sendEmptyMessage(GET_SHOW_DATA_FINISH_NONE);
    }

    /**
     * 删除操作成功 刷新相册 提示删除成功
     * @param operation
     */
    @Override
    public void operationSuccful(int operation) {
        // Also called from onActivityResult after a MediaStore delete. For deletes, mFileList and
        // the tags are rebuilt from the manager. If the current mode is now empty, only the
        // placeholder message is sent and the old mFileList is kept. When the manager's whole list
        // is empty, the saved last-file path is blanked and an album-cleared broadcast goes out.
        // For every operation, the code goes to mHandler as a boxed Integer in obj.
        if(operation==FileDataAcceptAndOperation.OPERATION_DELETE){
            //作为更新使用
            List<FileNode> fileNodes = new ArrayList<>();
            if(mCurrentModel == PHOTO_MODEL){
                fileNodes = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmPhotoFileList();
            }else if(mCurrentModel == VIDEO_MODEL){
                fileNodes = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmVideoFileList();
            }else if(mCurrentModel == CLOUD_MODEL){
                fileNodes = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmFileList();
            }

            if(fileNodes == null || fileNodes.size() <= 0){
                mHandler.sendEmptyMessage(GET_SHOW_DATA_FINISH_NONE);
            }else{
                Collections.sort(fileNodes);
                Collections.reverse(fileNodes);
                mFileList = fileNodes;
                mFileDataAcceptAndOperation.getmFileNodeArrayManager().selectHeadIdDayForModel(mCurrentModel);
                mTimeTagArrays = mFileDataAcceptAndOperation.getmFileNodeArrayManager().getTimeTagArrays();
            }

            if(null == mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmFileList() || mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmFileList().size() <= 0){
                SpUtils spUtils = new SpUtils(this);
                spUtils.putString(Constant.SAVE_FILE_LAST_PATH, "");
                MainFrameHandleInstance.getInstance().sendAlbumClearBoradcastNotify();
            }
        }
        Message msg = Message.obtain();
        msg.what = HANDLER_MESSAGE_FILE_OPERATION_SUCCFUL;
        msg.obj = operation;
        mHandler.sendMessage(msg);
    }

    @Override
    public void operationError(int operation,int errCode) {
        // The operation goes in obj and the error code in arg1 for operationActionErrorHandler.
        Message msg = Message.obtain();
        msg.what = HANDLER_MESSAGE_FILE_OPERATION_FAIL;
        msg.obj = operation;
        msg.arg1 = errCode;
        mHandler.sendMessage(msg);
    }

    private void operationActionSuccfulHandler(Message msg){
        // For a delete, the adapter gets the rebuilt list and tags, and HANDLER_REFLASH_FILELIST
        // then leaves edit mode and sets the placeholder. For a select-all change, only the title
        // count and buttons refresh. The adapter is redrawn in every case.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
        int operation = (int)msg.obj;
        if(operation == FileDataAcceptAndOperation.OPERATION_DELETE){//delete
            UtilTools.showResultToast(this, true);
            mCameraDataShowDetailAdapter.setSortFileList(mFileList);
            mCameraDataShowDetailAdapter.setTimeTagArrays(mTimeTagArrays);
            //关闭编辑模式 
            mHandler.sendEmptyMessage(HANDLER_REFLASH_FILELIST);

        }else if(operation == FileDataAcceptAndOperation.OPERATION_SELECT){
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_FILESHOW_REFLASH_FILE_SIZE);
        }
        if(mCameraDataShowDetailAdapter!=null)
            mCameraDataShowDetailAdapter.notifyDataSetChanged();
    }

    private void operationActionErrorHandler(Message msg){
        // On Android 11 and later a failed delete moves to the user-approved MediaStore path.
        // Older versions just show the failure toast.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
        int operation = (int)msg.obj;
        int errCode = msg.arg1;
        if(operation == FileDataAcceptAndOperation.OPERATION_DELETE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                android11FileDelete();
            }else{
                UtilTools.showResultToast(this, false);
            }
        }
    }

    /**
     * Kept as fields because onActivityResult needs the same URIs and nodes after the system
     * consent screen returns.
     */
    private List<Uri> ulist=new ArrayList<>();
    private List<FileNode>needDeleteList=new ArrayList<>();
    /**
     * Android 11 及以上通过 MediaStore 请求用户授权后删除选中的文件
     */
    @SuppressLint("NewApi")
    private void android11FileDelete() {
        // Each selected path is turned into a MediaStore id. Paths containing the video suffix get
        // a video content URI and the rest get an image one. A single createWriteRequest then asks
        // the user to approve all of them, and the answer arrives in onActivityResult under
        // REQUEST_PERMISSION_CODE. If the request can't be started, a failure toast is shown.
        try {
            ulist.clear();
            needDeleteList.clear();
            needDeleteList=mFileDataAcceptAndOperation.getmFileNodeArrayManager().getAllSelectedFileNode();
            for (FileNode itemBean:needDeleteList){
                long mediaId=UtilTools.getFilePathToMediaID(new File(itemBean.getmFileDevPath()).getAbsolutePath(),this);
                Uri contentUri;
                if (itemBean.getmFileDevPath().contains(Constant.SAVE_VIDEO_SUFFIX)){
                    contentUri= ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),mediaId);
                }else{
                    contentUri= ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),mediaId);
                }
                ulist.add(contentUri);
            }
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.R){
                PendingIntent pi = MediaStore.createWriteRequest(getContentResolver(), ulist);
                startIntentSenderForResult(pi.getIntentSender(), REQUEST_PERMISSION_CODE, null, 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            UtilTools.showResultToast(this,false);
        }
    }
    /**
     * Ties the write request to its result in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_CODE=1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once approved, each URI is deleted through the ContentResolver. The same nodes are
        // removed from the manager, and operationSuccful runs as if the normal delete had worked,
        // which rebuilds the list and UI. A refusal only shows the failure toast.
        if (requestCode==REQUEST_PERMISSION_CODE){
            // 用户已授权
            if (resultCode==RESULT_OK){
                for (Uri item : ulist) {
                    getContentResolver().delete(item, null, null);
                }
                UtilTools.showResultToast(this, true);
                //同步化本地数据 手动删除本地列表并刷新ui
                mFileDataAcceptAndOperation.getmFileNodeArrayManager().removeFileNode(needDeleteList);
                operationSuccful(FileDataAcceptAndOperation.OPERATION_DELETE);
            }else{
                UtilTools.showResultToast(this,false);
            }
        }
    }

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private PhotoDeleteReceiver mPhotoDeleteReceiver = null;
    public void registerBoadcastReceiverHandle() {
        // The receiver is registered only with LocalBroadcastManager, so it hears this action only
        // from inside the app.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PHOTO_PREVIEW_DELETE_NOTIFY");
        mPhotoDeleteReceiver = new PhotoDeleteReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mPhotoDeleteReceiver, filter);
    }
    /**
     * When a node is deleted from the preview screen, the manager lists are cleared and the
     * current mode is reloaded. Passing isClicked=false bypasses the same-mode check.
     */
    private class PhotoDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "PhotoDeleteReceiver action = " + action);

            switch (action) {
                case "PHOTO_PREVIEW_DELETE_NOTIFY"://预览接口删除的回调
                    mFileDataAcceptAndOperation.getmFileNodeArrayManager().clearLists();
                    changeAlbumModel(mCurrentModel, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刷新相册
     * */
    @Override
    protected void refreshAlbum(String hns) {
        // Switches to cloud mode. There acceptFileListDataSuccful keeps the list as delivered, and
        // the tab icons stay as they were.
        changeAlbumModel(CLOUD_MODEL, false);
    }

    /**
     * Creates the delete-wait dialog on first use. true shows it and false dismisses it.
     */
    private void showLoadingDialog(boolean bool){
        if(null == loadingDialog){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if(bool)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

}

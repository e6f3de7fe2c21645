/*
 * Lists the PDF files in the app's PDF save folder, opens one in an external viewer on tap, and
 * offers an edit mode in which files can be selected, shared one at a time, or deleted in bulk.
 * Scanning, select-all toggling, selection counting and deletion each run on a new background
 * thread. Each of these threads ends by posting a message to mHandler, which updates the list,
 * title and bottom bar on the UI thread. mPdfLists is the shared state: those threads fill it or
 * change its selection flags, while item clicks and the handler read it. A long press enters edit
 * mode and the back key leaves it; delete and share act on mSelectFileNodes, the latest selection
 * snapshot from acceptSelectPdf2Thread.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.datasource.ComparatorFile;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.function.AdapterType;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppSrceenInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.FileUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.valsadex.useeplus.uirelated.funcpage.setting.WSLanguageCVActivity;
import com.valsadex.useeplus.uirelated.pdfmake.adapter.PDFFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFFileManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {


    /**
     * Message codes switched on in mHandler.dispatchMessage; every background task in this class
     * ends by sending one of them.
     */
    private final static int ACCEPT_PDF_LIST_FINISH = 0;
    private final static int REFLASH_ADAPTER = 1;
    private final static int REFLASH_BOTTOM_STATUS = 2;        //更新底部状态(显示底部编辑栏位,  屏蔽按钮等状态)
    /**
     * Carries the list of selected nodes in msg.obj and is sent only by acceptSelectPdf2Thread, so
     * REFLASH_BOTTOM_STATUS starts the count and this code applies its result.
     */
    private final static int REFLASH_BOTTOM_STATUS_PAGE = 3;      //更新底部状态(显示底部编辑栏位,  屏蔽按钮等状态)
    private final static int REFLASH_DELETE_FINISH = 4;



    private LinearLayout mTopBar, mBottomDelete, mBottomShare;
    private TextView mTopTitle, mLeftSelect, mRightCancel;
    private ImageView mTopBack, mTopEdit;
    private RelativeLayout mBottomLayout;

    /**
     * Made visible when the scan finds no PDFs or when a delete leaves the list empty.
     */
    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;

    private ListView mListView;
    private PDFFileListAdapter mPdfFileListAdapter;
    /**
     * The adapter is built over this same list, so list positions equal row positions; background
     * threads write to it and the UI thread reads it.
     */
    protected List<FileNode> mPdfLists = new ArrayList<FileNode>();          //存储List的集合
    /**
     * Null until the first count after joinEditMode finishes; it is replaced by each
     * REFLASH_BOTTOM_STATUS_PAGE message and read by the delete and share buttons.
     */
    protected List<FileNode> mSelectFileNodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_file_manager);
        SystemUtil.setStatusBarColor(this, R.color.appwhite, true);

        // Orientation is requested before the views are looked up and filled.
        setPhoneOrLand();

        // initView must run first because initData and initListener use the view fields it
        // assigns.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:    //返回键
                // The adapter exists only when the scan found at least one PDF, so with an empty
                // folder the back key always finishes. Otherwise the first press in edit mode only
                // leaves edit mode, and a later press closes the screen.
                if (mPdfFileListAdapter != null &&
                        mPdfFileListAdapter.ismIsEditMode()) {
                    exitEditMode();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initView() {
        mTopBar = findViewById(R.id.pdf_file_manager_top_bar);
        mTopBack = findViewById(R.id.app_topbar_left_image);
        mTopEdit = findViewById(R.id.app_topbar_right_image);
        mTopTitle = findViewById(R.id.app_topbar_center_text);
        mLeftSelect = findViewById(R.id.app_topbar_left_text);
        mRightCancel = findViewById(R.id.app_topbar_right_text);

        mBottomLayout = findViewById(R.id.file_manager_bottom);
        // The bottom delete/share bar stays hidden until joinEditMode shows it.
        mBottomLayout.setVisibility(View.GONE);
        mBottomDelete = findViewById(R.id.file_bottom_delete);
        mBottomShare = findViewById(R.id.file_bottom_share);

        mNoDataSaved = findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.PDF_Show_History_No_Pdf, this));
        mListView = findViewById(R.id.file_list_lv);
    }

    private void initData() {
        mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));

        mTopTitle.setVisibility(View.VISIBLE);

        mTopBack.setImageResource(R.mipmap.ic_app_back_black);
        mTopBack.setVisibility(View.VISIBLE);
        findViewById(R.id.app_bottom_line).setVisibility(View.INVISIBLE);
        mTopEdit.setImageResource(R.mipmap.ic_album_selectall_icon);
        // The select-all image is hidden outside edit mode; joinEditMode and exitEditMode switch
        // it.
        mTopEdit.setVisibility(View.GONE);

        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History,this));

        //展示进度条
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        // The progress dialog shown above is dismissed by the ACCEPT_PDF_LIST_FINISH message,
        // which the scan sends on both the missing-folder path and the normal path.
        acceptPdfFiles();
    }

    /**
     * 获取文件夹并将文件夹中的每个PDF数据添加到集合中
     */
    private void acceptPdfFiles() {
        new Thread() {
            @Override
            public void run() {
                // The list is rebuilt from scratch on each scan and holds only names ending in
                // Constant.SAVE_PDF_SUFFIX; listFiles returns null when the folder is missing or
                // unreadable, which finishes with the empty list.
                mPdfLists.clear();
                String PDFPath = AppPathInfo.getSavePdfPath();
                File mFolder = new File(PDFPath);

                File[] files = mFolder.listFiles();
                if (files == null) {
                    mHandler.sendEmptyMessage(ACCEPT_PDF_LIST_FINISH);
                    return;
                }
                for (File file : files) {
                    if (file.getName().endsWith(Constant.SAVE_PDF_SUFFIX)) {
                        FileNode node = new FileNode();
                        node.setmFileName(file.getName());
                        node.setmFilePath(file.getPath());
                        node.setmFileCreateTime(file.lastModified());           //获取文件的最近一次修改时间
                        node.setmFileIsSelected(false);

                        // The type mark comes from the file's name rather than its contents.
                        node.setmFileTypeMarked(AdapterType.getFileTypeMarked(UtilTools.getFileTypeFromName(file.getName())));  //文件类型
                        String fileTime = UtilTools.getTimeFromLong(file.lastModified());              //获取文件最近修改的日期（显示日期）
                        node.setmFileTime(fileTime);
                        node.setTimtTag(UtilTools.getTimeTag(fileTime));
                        node.setmFileSize(UtilTools.FormetFileSize(file.length() + ""));
                        node.setmFileSizeLong(file.length() + "");
                        node.setmFileIsSelected(false);
                        mPdfLists.add(node);
                    }
                }
                // Sorting finishes before the finish message, so the adapter is built from the
                // ordered list.
                Collections.sort(mPdfLists, new ComparatorFile());
                mHandler.sendEmptyMessage(ACCEPT_PDF_LIST_FINISH);
            }
        }.start();
    }

    /**
     * Called on the UI thread once the scan finishes. With no PDFs no adapter is made, which is
     * why other methods check mPdfFileListAdapter for null.
     */
    private void reflashView2AcceptList() {
        if (mPdfLists.size() > 0) {
            //填充数据
            mPdfFileListAdapter = new PDFFileListAdapter(this, mPdfLists);
            mListView.setAdapter(mPdfFileListAdapter);
        } else {
            mNoDataSaved.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The select-all image and both top text views all toggle select-all. Delete needs a
        // selection snapshot, and share needs exactly one selected file, which matches the enabled
        // states set for REFLASH_BOTTOM_STATUS_PAGE.
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.app_topbar_right_image:
            case R.id.app_topbar_left_text:
            case R.id.app_topbar_right_text:
                selecOrUnselectAll();
                break;
            case R.id.file_bottom_delete:
                if (mSelectFileNodes != null) {
                    // The dialog shown here is closed when REFLASH_DELETE_FINISH arrives.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    deleteSelectPdf();
                }
                break;
            case R.id.file_bottom_share:
                if (mSelectFileNodes != null && mSelectFileNodes.size() == 1) {
                    FileUtil.shareDoc(mSelectFileNodes.get(0).getmFilePath(), PDFFileManagerActivity.this);
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPdfLists directly because the adapter shows that same list in the
        // same order.
        FileNode node = mPdfLists.get(position);
        if (!mPdfFileListAdapter.ismIsEditMode()) {
            fileOpenHandler(node);
        } else {
            // In edit mode, flipping the flag and redrawing only the tapped row avoids a full
            // refresh. The recount then updates the title, for example "1" after selecting the
            // second of three files.
            node.setmFileIsSelected(!node.ismFileIsSelected());
            View row = getViewByPosition(position, mListView);
            mPdfFileListAdapter.reflashItem2SelectStatus(position, row);
            mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters edit mode and never leaves it. Returning true consumes the
        // event, so no item click is also delivered.
        if (mPdfFileListAdapter != null && !mPdfFileListAdapter.ismIsEditMode()) {
            joinEditMode();
        }
        return true;
    }

    private void fileOpenHandler(FileNode fileNode) {
        File file = new File(fileNode.getmFilePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.valsadex.supanesok.fileprovider", file);
            intent.setDataAndType(contentUri, "application/pdf");
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");

        }
        // If no installed app can view PDFs, startActivity throws and a toast is shown instead of
        // a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can handle it", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the row view for a list position. For example, with first visible position 5 and 4
     * children, rows 5..8 are on screen and pos 7 maps to child index 2. An off-screen position
     * gets a new, unattached view built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "getViewByPosition()");
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    //退出编辑模式
    private void exitEditMode() {
        // The title, bar and adapter mode are reset at once; the flags are cleared on a thread,
        // and REFLASH_ADAPTER then redraws the rows without checkmarks.
        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History,this));
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setVisibility(View.GONE);
        // Resetting this makes the next select-all toggle select every file.
        isSelectAll = false;
        if (mPdfFileListAdapter != null) {
            mPdfFileListAdapter.setmIsEditMode(false);
        }
        new Thread() {
            @Override
            public void run() {
                for (FileNode node : mPdfLists) {
                    node.setmFileIsSelected(false);
                }
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
            }
        }.start();
    }

    //进入编辑模式
    private void joinEditMode() {
        // The title starts at a count of 0 because every edit session begins with nothing
        // selected; the last session's selection is dropped and the bottom buttons recounted.
        mSelectFileNodes = null;
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,this), "0"));
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.VISIBLE);
        isSelectAll = false;
        if (mPdfFileListAdapter != null) {
            mPdfFileListAdapter.setmIsEditMode(true);
        }
        // The first message redraws the rows in edit layout, and the second recounts the
        // selection, which is 0 here, so both bottom buttons start disabled.
        mHandler.sendEmptyMessage(REFLASH_ADAPTER);
        mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
    }

    /**
     * Tracks only the last select-all toggle and is not changed by single item taps. So after
     * select-all and then deselecting one file, the next toggle deselects every file.
     */
    boolean isSelectAll = false;

    private void selecOrUnselectAll() {
        // The flag is flipped on the UI thread before the thread starts, so the thread reads the
        // new value.
        isSelectAll = !isSelectAll;
        new Thread() {
            @Override
            public void run() {
                for (FileNode node : mPdfLists) {
                    node.setmFileIsSelected(isSelectAll);
                }
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }


    /**
     * Created as a field while the activity is constructed on the main thread, so messages are
     * handled on the UI thread. It overrides dispatchMessage, so every message goes through this
     * switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ACCEPT_PDF_LIST_FINISH:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    reflashView2AcceptList();
                    break;
                case REFLASH_ADAPTER:       //根据mIsEditMode 刷新adapter的布局
                    if (mPdfFileListAdapter != null) {
                        mPdfFileListAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFLASH_BOTTOM_STATUS:
                    acceptSelectPdf2Thread();
                    break;
                case REFLASH_BOTTOM_STATUS_PAGE:
                    // The list built by acceptSelectPdf; its size fills the title's count.
                    mSelectFileNodes = (List<FileNode>) msg.obj;
                    mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,PDFFileManagerActivity.this), mSelectFileNodes.size()));
                    // With 0 selected both buttons are off; with more than 1 only delete is on,
                    // because share sends a single file path; with exactly 1 both are on.
                    if (mSelectFileNodes.size() == 0) {
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    } else if (mSelectFileNodes.size() > 1) {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    } else {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }
                    break;
                case REFLASH_DELETE_FINISH:   //删除完成
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    // The deleted files leave the shown list here, on the UI thread, together
                    // with the adapter's refresh.
                    mPdfLists.removeAll((List<FileNode>) msg.obj);
                    if (mPdfFileListAdapter != null) {
                        // The same list is passed back in before the refresh so the adapter reads
                        // the updated contents.
                        mPdfFileListAdapter.setmFileList(mPdfLists);
                        mPdfFileListAdapter.notifyDataSetChanged();
                    }
                    //如果在删除之后，确复现了数据没有，则提示没有数据
                    if (mPdfLists.size() == 0) {
                        mNoDataSaved.setVisibility(View.VISIBLE);
                    }
                    UtilTools.showToast(PDFFileManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, PDFFileManagerActivity.this));
                    break;
            }
        }
    };

    /**
     * Collects the selected nodes in list order into a new list; it returns an empty list when
     * nothing is selected.
     */
    private List<FileNode> acceptSelectPdf() {
        List<FileNode> result = new ArrayList<>();
        List<FileNode> selectFiles = mPdfLists;
        if (selectFiles != null) {
            for (FileNode node : selectFiles) {
                if (node.ismFileIsSelected()) {
                    result.add(node);
                }
            }
        }

        return result;
    }

    /**
     * The selection is counted off the UI thread and handed back through
     * REFLASH_BOTTOM_STATUS_PAGE, where the title and buttons are updated.
     */
    private void acceptSelectPdf2Thread() {
        new Thread() {
            @Override
            public void run() {
                List<FileNode> result = acceptSelectPdf();
                Message message = Message.obtain();
                message.obj = result;
                message.what = REFLASH_BOTTOM_STATUS_PAGE;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    //删除选中的pdf文件
    private void deleteSelectPdf() {
        // Deletes the files of the current snapshot one by one and reports only the successes. The
        // recount queued after the finish message runs after the removal, because the handler
        // processes messages in order.
        new Thread() {
            @Override
            public void run() {
                List<FileNode> deleted = new ArrayList<>();
                for (FileNode node : mSelectFileNodes) {
                    String filepath = node.getmFilePath();
                    File selectFile = new File(filepath);
                    boolean delete = selectFile.delete();
                    LogWD.writeMsg(this, 65536, "delete pdf filePath: " + filepath + "  delete: " + delete);
                    if (delete) {
                        deleted.add(node);
                    }
                }
                mHandler.obtainMessage(REFLASH_DELETE_FINISH, deleted).sendToTarget();
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }


    /**
     * 设置当前界面横竖屏
     */
    private void setPhoneOrLand() {
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            //手机端仅竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //平板端仅横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //广播接收器------------------------
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;

    //注册语言切换广播监听
    public void registerBoadcastReceiverHandle() {
        // Registered through LocalBroadcastManager, so only broadcasts sent through that manager
        // in this app process reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY);
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegisterBoadcastReceiver, filter);
    }

    /**
     * Receives the language-change action registered in registerBoadcastReceiverHandle and logs
     * each action it gets.
     */
    private class PDFRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY:
                    break;
                default:
                    break;
            }
        }
    }
}

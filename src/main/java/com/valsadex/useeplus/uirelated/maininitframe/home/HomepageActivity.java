/*
 * Home screen that shows whether a camera is connected and routes taps to the camera, album,
 * settings, common-problem and tutorial screens. On a first launch it hands off to the init frame
 * and builds nothing. Otherwise, from onCreate or a later onNewIntent, it finds the views, fills
 * localized text, listens for camera online/offline events and registers a language-change
 * receiver. Camera events go through mHandler to showStatusPage, which restyles the tiles and,
 * when online, opens the camera page. A non-null mStatusTv marks that this setup ran; onNewIntent
 * and onDestroy both depend on that marker.
 */
package com.valsadex.useeplus.uirelated.maininitframe.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.camera.CameraEventObserver;
import com.valsadex.useeplus.logicrelated.camera.CameraManager;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionInstans;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.dialog.AppExitDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.valsadex.useeplus.logicrelated.camera.CameraConstant;
import com.valsadex.useeplus.uirelated.funcpage.setting.WSLanguageCVActivity;

public class HomepageActivity extends AppCompatActivity implements View.OnClickListener, CameraEventObserver.OfflineListener {
    private RelativeLayout mSettingRl;
    private ImageView mStatusIv;
    private TextView mStatusTv,mCameraTv,mAlbumTv;

    private LinearLayout mStattusLl, mCameraRl, mAlbumRl;

    private TextView mAppVersion;
    private TextView mCommonProblem, mUsingTutorials;

    /**
     * Message codes handled by mHandler: 0 means the camera came online and 1 means it went
     * offline.
     */
    public static final int RECEVIE_DEVICE_ONLINE = 0X0000;
    public static final int RECEVIE_DEVICE_OFFLINE = 0X0001;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        SystemUtil.setTransparent(this);
        SpUtils mSpuit = new SpUtils(this);
        setContentView(R.layout.activity_homepage_modify);

        // A missing preference defaults to true, so it counts as a first launch; that branch skips
        // all view setup and leaves mStatusTv null.
        if(mSpuit.getBoolean(Constant.LAUNCHER_FIRST,true)){
            MainFrameHandleInstance.getInstance().showInitFrameActivity(this,true);
        }else{
            initView();
            initData();
            initListener();
            registerReceiver();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "onNewIntent ");

        SpUtils mSpuit = new SpUtils(this);
        // Same first-launch gate as onCreate. After a first launch the views, listeners and
        // receiver are set up here; otherwise a new intent only re-checks for a camera.
        if(mSpuit.getBoolean(Constant.LAUNCHER_FIRST,true)){
            MainFrameHandleInstance.getInstance().showInitFrameActivity(this,true);
        }else if(mStatusTv == null){
            initView();
            initData();
            initListener();
            registerReceiver();
        }else{
            CameraManager.getInstance().checkOtgCamera(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs even when setup never happened, so removal must tolerate an activity that was
        // never registered.
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE, this);
        // The receiver is registered together with the views, so it is unregistered only when
        // they were set up.
        if(mStatusTv != null){
            unregisterReceiver(mLanguageChangeReceiver);
        }
    }


    private void initView() {
        mSettingRl = findViewById(R.id.home_setting_rl);
        mStatusIv = findViewById(R.id.home_status_iv);
        mStatusTv = findViewById(R.id.home_status_tv);

        mCameraRl = findViewById(R.id.home_camera_ll);
        mCameraTv = findViewById(R.id.home_camera_tv);

        mAlbumRl = findViewById(R.id.home_album_ll);
        mAlbumTv = findViewById(R.id.home_album_tv);

        mStattusLl = findViewById(R.id.home_status_ll);
        mAppVersion = findViewById(R.id.homepage_appversion);
        mCommonProblem = findViewById(R.id.homepage_common_problem_tv);
        mUsingTutorials = findViewById(R.id.homepage_using_tutorials_tv);

    }

    /**
     * Sets the labels, underlines three text views, registers as the offline listener and checks
     * for an OTG camera, then draws the current status. The listener is set before checkOtgCamera,
     * so the activity is already listening when the check runs.
     */
    private void initData() {
        mAlbumTv.setText(Strings.getString(R.string.App_Lable_Album,this));
        mCameraTv.setText(Strings.getString(R.string.App_Label_Camera,this));
        mCommonProblem.setText(Strings.getString(R.string.App_Setting_Problem,this));
        mUsingTutorials.setText(Strings.getString(R.string.App_Using_Tutorials,this));
        mAppVersion.setText("Version: " + SystemUtil.getAppVersion(this));
        //下划线
        mAppVersion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAppVersion.getPaint().setAntiAlias(true);//抗锯齿

        mCommonProblem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCommonProblem.getPaint().setAntiAlias(true);//抗锯齿

        mUsingTutorials.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUsingTutorials.getPaint().setAntiAlias(true);//抗锯齿

        CameraManager.getInstance().setOnOfflineListener(this);
        LogWD.writeMsg(HomepageActivity.this, LogManagerWD.MODE_PAGE, "checkOtgCamera ");
        CameraManager.getInstance().checkOtgCamera(this);
        // If the camera is already online here, showStatusPage(true) also calls gotoCameraShow, so
        // the home page immediately opens the camera page.
        showStatusPage(CameraManager.getInstance().getDeviceOnlineStatus() == CameraConstant.DEVICE_ONLINE);

    }


    /**
     * Reacts only to LANGUAGE_CHANGE_NOTIFY and ignores any other action. It is registered in
     * registerReceiver and unregistered in onDestroy only when mStatusTv is set.
     */
    private final BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Inside the anonymous receiver, this is the receiver, not the activity.
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "LanguageChangeReceiver onReceive() action = " + action);
            switch (action) {
                case WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY:
                    languageChangSet();
                    break;
            }
        }
    };

    /**
     * Reapplies the same four labels as initData and picks the status text from the live online
     * status. Backgrounds, the status image and the version text are left as they were.
     */
    private void languageChangSet(){
        mAlbumTv.setText(Strings.getString(R.string.App_Lable_Album,this));
        mCameraTv.setText(Strings.getString(R.string.App_Label_Camera,this));
        mCommonProblem.setText(Strings.getString(R.string.App_Setting_Problem,this));
        mUsingTutorials.setText(Strings.getString(R.string.App_Using_Tutorials,this));

        if(CameraManager.getInstance().getDeviceOnlineStatus() == CameraConstant.DEVICE_ONLINE) {
            mStatusTv.setText(Strings.getString(R.string.App_Label_Connected,this));
        } else {
            mStatusTv.setText(Strings.getString(R.string.App_Please_Insert_Camera,this));
        }
    }

    private void initListener() {
        mSettingRl.setOnClickListener(this);

        mCameraRl.setOnClickListener(this);
        mAlbumRl.setOnClickListener(this);

        mCommonProblem.setOnClickListener(this);
        mUsingTutorials.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_camera_ll:
                // While offline, a tap on the camera tile does nothing.
                if(CameraManager.getInstance().getDeviceOnlineStatus() == CameraConstant.DEVICE_ONLINE) {
                    gotoCameraShow();
                }
                break;
            case R.id.home_album_ll:
                MainFrameHandleInstance.getInstance().showAlbumListActivity(this,false);
                break;
            case R.id.home_setting_rl:
                MainFrameHandleInstance.getInstance().showSettingActivity(this,false);
                break;
            case R.id.homepage_common_problem_tv:
                MainFrameHandleInstance.getInstance().showCommonProblemActivity(this,false);
                break;
            case R.id.homepage_using_tutorials_tv:
                MainFrameHandleInstance.getInstance().showUseTutorialsActivity(this,false);
                break;
            default:
                break;
        }
    }

    /**
     * Online: online tile backgrounds, "connected" text, status hint hidden, a static image scaled
     * to 291×719 with fit-center, then navigation to the camera page. Offline: offline
     * backgrounds, an animated GIF at the same size, the insert-camera prompt, and the hint shown.
     * Every online event therefore launches the camera page again.
     */
    public void showStatusPage(boolean value) {
        if(value) {
            mCameraRl.setBackgroundResource(R.mipmap.bg_camera_online);
            mAlbumRl.setBackgroundResource(R.mipmap.bg_album_online);
            mStatusTv.setText(Strings.getString(R.string.App_Label_Connected,this));
            mStattusLl.setVisibility(View.INVISIBLE);
            Glide.with(this).asBitmap().load(R.mipmap.ic_online_bg)
                    .override(291, 719)
                    .fitCenter().into(mStatusIv);
            gotoCameraShow();
        } else {
            mCameraRl.setBackgroundResource(R.mipmap.bg_camera_offline);
            mAlbumRl.setBackgroundResource(R.mipmap.bg_album_offline);
            Glide.with(this).asGif().load(R.raw.ic_offline_bg_asgif)
                    .override(291, 719)
                    .fitCenter().into(mStatusIv);
            mStatusTv.setText(Strings.getString(R.string.App_Please_Insert_Camera,this));
            mStattusLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only in the USB OTG programme on Android 9 (API 28) or later without the system camera
     * permission does it show the permission guide first. For example, OTG on API 29 with no
     * permission goes to the guide; any other combination goes straight to the camera page.
     */
    private void gotoCameraShow(){
        if (CameraManager.mProgrammeType == CameraConstant.USB_OTG_PROGRAMME) {
            if (!PermissionInstans.getInstance().isHavaSystemCameraPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                MainFrameHandleInstance.getInstance().showGuidePermissionForCameraActivity(this,false,true);
            }else {
                MainFrameHandleInstance.getInstance().showCameraShowActivity(this,false);
            }
        } else {
            MainFrameHandleInstance.getInstance().showCameraShowActivity(this,false);
        }
    }

    @Override
    public void onConnectingListener() {

    }

    @Override
    public void onOfflineListener() {
        // Posts a message instead of calling showStatusPage directly, so the view changes run on
        // the thread that owns mHandler.
        mHandler.sendEmptyMessage(RECEVIE_DEVICE_OFFLINE);
    }

    @Override
    public void onConnectErrorListener(int errorNo) {

    }

    @Override
    public void onOnlineListener() {
        mHandler.sendEmptyMessage(RECEVIE_DEVICE_ONLINE);
    }

    @Override
    public void onUpdataDeviceListener() {

    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so only the what code matters. Codes
     * other than the two constants are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what){
                case RECEVIE_DEVICE_ONLINE:
                    showStatusPage(true);
                    break;
                case RECEVIE_DEVICE_OFFLINE:
                    showStatusPage(false);
                    break;
            }
        }
    };

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WSLanguageCVActivity.LANGUAGE_CHANGE_NOTIFY);
        // The three-argument overload with RECEIVER_EXPORTED is used only above API 33. At API 33
        // and below, the two-argument form is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mLanguageChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mLanguageChangeReceiver, filter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed and shows a non-cancel-on-touch exit dialog, so this
            // activity is never closed directly by Back. All other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog mAppExitDialog = new AppExitDialog(this);
                mAppExitDialog.setCanceledOnTouchOutside(false);
                mAppExitDialog.show();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Shows a live camera preview on screen, lets the user take photos and record videos, and can
 * shrink the preview into a draggable overlay window that floats above other apps. Frames, save
 * results, hardware-key presses and offline events arrive through CameraManager callbacks, which
 * post messages to one Handler; that Handler updates the views and starts the actual actions. The
 * recording state lives in the timer field: startRecoderUI creates it, stopRecoderUI clears it,
 * and both key handling and takeVideo test it to choose between starting and stopping. Storage
 * permission is checked before every capture or album action, and the pending action is kept in
 * CURRENT_SHOW_MODEL across the permission request. The widget fields are copied from the current
 * camera view, so setViewParameter and setViewListener must run again each time that view is
 * rebuilt.
 */
package com.valsadex.useeplus.uirelated.funcpage.camerashow;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.logicrelated.camera.CameraConstant;
import com.valsadex.useeplus.logicrelated.camera.CameraEventObserver;
import com.valsadex.useeplus.logicrelated.camera.CameraManager;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionInstans;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionPageManagement;
import com.valsadex.useeplus.logicrelated.permissionmanage.RomUtils;
import com.valsadex.useeplus.uirelated.funcpage.camerashow.view.BaseCameraView;
import com.valsadex.useeplus.uirelated.funcpage.camerashow.view.EndoscopeView;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.FunctionSwitch;
import com.valsadex.useeplus.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.useeplus.uirelated.otherabout.dialog.LoadingDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.VideoUtils;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.rensabex.OtgCameraApi;
import com.makeramen.roundedimageview.RoundedImageView;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with CameraManager for frames, key events, capture results and offline events,
 * and with the application for background and foreground changes; onDestroy unregisters the same
 * five event types.
 */
public class CameraShowActivity extends AppCompatActivity implements View.OnClickListener,
        CameraEventObserver.OnAcceptBitmapListener, CameraEventObserver.OfflineListener,
        CameraEventObserver.OnTakePhotoOrRecoderListener, CameraEventObserver.OnKeyPhotoOrRecoderListener,
        CameraEventObserver.OnKeyZoomListener,
        WDApplication.BackgroundOrForegroundListener {

    /**
     * Posted 500 ms after the user returns from the overlay-permission settings page, so the
     * permission can be checked again once it has taken effect.
     */
    public static final int CHECK_MANAGE_OVERLAY_PERMISSION_DELAYED = 115;
    /**
     * These three codes are posted by the hardware-key callbacks so that the capture or zoom
     * action runs from the Handler rather than from the callback.
     */
    public static final int KEY_DOWN_TO_PHOTO = 250;
    public static final int KEY_DOWN_TO_VIDEO = 251;
    public static final int KEY_DOWN_TO_ZOOM = 252;
    /**
     * The message carries the new preview Bitmap in obj.
     */
    public static final int REFLASH_IMAGE_SHOW = 100;
    public static final int REFLASH_DEVICE_INFO = 101;
    /**
     * SHOW_APP, SHOW_WINDOW and CLOSE_WINDOW drive the overlay: opening it after the task moves
     * back, and checking after a delay whether bringing the app forward worked.
     */
    public static final int SHOW_APP = 1003;
    public static final int SHOW_WINDOW = 1004;
    public static final int CLOSE_WINDOW = 1005;
    /**
     * Posted when a recording stopped by the ten-minute limit has finished saving, so that the
     * next segment starts right away.
     */
    public static final int RECODER_AUTO_END = 1002;
    /**
     * obj holds the save path, arg1 the capture type (1 photo, 2 video) and arg2 the outcome (0
     * success, 1 failure).
     */
    public static final int TAKE_PHOTO_VIDEO_END = 2;
    /**
     * obj holds the elapsed recording time in whole seconds.
     */
    public static final int TAKE_VIDEO_REFLASH_TIME = 1;
    /**
     * The three action codes are passed to checkPermission and kept in CURRENT_SHOW_MODEL while a
     * permission request is open.
     */
    public static final int TAKE_PHOTO_MODEL = 112;
    public static final int TAKE_VIDEO_MODEL = 113;
    public static final int SHOW_ALBUM_MODEL = 114;
    /**
     * Static, so it is shared by all instances; checkPermission writes it just before requesting
     * storage permission, and onRequestPermissionsResult reads it to resume the same action.
     */
    public static int CURRENT_SHOW_MODEL = TAKE_PHOTO_MODEL;


    /**
     * Doubles as the recording flag: non-null while the recording clock is counting. The photo
     * key, takeVideo and onBackground all branch on whether it is null.
     */
    private Timer timer;
    private ImageView mTakePhoto, mTakeVideo;
    private ImageView mScreeBtn;
    private ImageView mAlbum;
    private ImageView mBackBtn;
    private ImageView mCameraShow;
    protected ImageView mLastFile;
    protected ImageView mTakePhotoOrRecorder;
    private RelativeLayout mAlbumRl;
    private BaseCameraView mBaseCameraView;
    private Animation alphaAnimation;
    /**
     * The latest preview frame; takePhoto saves it, and a new overlay window shows it first.
     */
    private Bitmap mBitmap;
    private RelativeLayout mContainerView;

    private Bitmap mCurrentBitmap;
    private ImageView showWindom;
    private RelativeLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private RelativeLayout mDoubleLensTakeVideo;
    private ImageView mDoubleLensTakePhoto;
    private TextView mDoubleLensTakeVideoTime;
    private View mDoubleLensTakeVideoTimeDot;
    private OrientationEventListener mOrientationListener; //定义一个方向传感器
    /**
     * Degrees read only by changeLandOrPortrait(true); the values it matches are 0, 90, 180 and
     * 270.
     */
    private int mOrientation;
    /**
     * One timestamp shared by the rotate, capture and overlay buttons, so a tap on any of them
     * blocks the other two for clickInterval.
     */
    private long lastClickTime;
    /**
     * Set to 131 or 130 by showGoSettingPermissionDialog; it chooses the settings page to open and
     * is also the request code that comes back to onActivityResult.
     */
    private int currentGoSettingCode;
    private SpUtils spUtils;
    private UVCCameraTextureView mUVCCameraTextureView;
    private LoadingDialog loadingDialog;
    private RoundedImageView windomCameraImg;
    private View windowView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayout;
    /**
     * All cross-thread work ends up here: camera callbacks, the Timer thread, the camera view and
     * the dialogs post message codes, and this switch runs the matching UI update or action.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                // Sent with a 1 s delay after moveTaskToBack, so the overlay appears once the
                // activity has left the screen.
                case SHOW_WINDOW:
                    openWindomModel(true);
                    break;
                // Runs 2 s after showApp. If the app still did not reach the foreground, the
                // overlay is put back and a close check follows in 1 s; otherwise any pending
                // retry is dropped.
                case SHOW_APP:
                    if (!WDApplication.getInstance().isCurrentIsStart()) {
                        Log.d("jdoe", "拉起app失败  重新打开悬浮窗");
                        openWindomModel(false);
                        mHandler.sendEmptyMessageDelayed(CLOSE_WINDOW, 1000);
                    } else {
                        mHandler.removeMessages(SHOW_APP);
                    }
                    break;
                // The overlay is removed only once the app is really in front; otherwise the
                // reopened overlay stays.
                case CLOSE_WINDOW:
                    if (WDApplication.getInstance().isCurrentIsStart()) {
                        closeWindom();
                    }
                    break;
                // The frame is kept in mBitmap as well, so a photo or a newly opened overlay uses
                // the most recent image.
                case REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBitmap = bitmap;
                    mCameraShow.setImageBitmap(bitmap);
                    if (windomCameraImg != null) {
                        windomCameraImg.setImageBitmap(bitmap);
                    }
                    break;
                // The recording UI is still in its recording state, because the auto-stop result
                // skipped stopRecoderUI. Only the clock restarts; with a 1000 ms first delay,
                // 00:00:00 stays on screen for the first second.
                case RECODER_AUTO_END:

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    CameraManager.getInstance().startVideoRecoder();
                    break;
                // cont is in seconds and timeToStr takes milliseconds; for example, cont 65
                // becomes 65000 ms. At 600 s (ten minutes) the clock stops, isAutoStop is set and
                // recording stops; the save callback then sees the flag and posts
                // RECODER_AUTO_END.
                case TAKE_VIDEO_REFLASH_TIME:
                    int cont = (int) msg.obj;
                    String time = VideoUtils.timeToStr(cont * 1000);
                    mTakeVideoTime.setText(time);
                    if (cont >= 10 * 60) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isAutoStop = true;
                        CameraManager.getInstance().stopVideoRecoder(CameraShowActivity.this);
                    }
                    break;
                // The result of a photo or video save. The loading dialog shown by takeVideo
                // closes here, and the capture button that takePhoto disabled is enabled again.
                case TAKE_PHOTO_VIDEO_END:

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String savePath = (String) msg.obj;
                    boolean isSuccessful = msg.arg2 == 0;
                    int takeType = msg.arg1;
                    mTakePhotoOrRecorder.setEnabled(true);
                    // takeType 1 = photo, 2 = video; both show their result once it is known.
                    if (!isFinishing() && !isDestroyed()) {
                        // The result toast has separate portrait and landscape layouts, chosen by
                        // the current configuration.
                        if (CameraShowActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            UtilTools.showResultToastForPortrait(CameraShowActivity.this, isSuccessful);
                        } else {
                            UtilTools.showResultToastForLand(CameraShowActivity.this, isSuccessful);
                        }
                    }
                    // A finished video, whether it failed or not, returns the screen to its idle
                    // state: the timer is cleared, the buttons are enabled and the clock is
                    // hidden.
                    if (takeType == 2 && !isFinishing() && !isDestroyed()) {
                        if (takeType == 2) {
                            stopRecoderUI();
                        }
                        if (timer != null) {
                            stopRecoderUI();
                        }
                    }
                    // Only successful saves reach the camera view; the boolean tells it whether
                    // the file is a photo.
                    if (isSuccessful && mBaseCameraView != null && !isFinishing() && !isDestroyed()) {
                        mBaseCameraView.saveFileFinish(savePath, takeType == 1);
                    }
                    break;
                case REFLASH_DEVICE_INFO:
                    break;
                // While recording (the timer is set), the photo key acts as the stop key, because
                // TAKE_VIDEO_MODEL leads to takeVideo, which stops when a timer exists.
                case KEY_DOWN_TO_PHOTO:
                    if (timer == null) {
                        checkPermission(TAKE_PHOTO_MODEL);
                    } else {
                        checkPermission(TAKE_VIDEO_MODEL);
                    }
                    break;
                // Both record-key callbacks post this code; takeVideo toggles based on the timer,
                // so begin and end behave the same way.
                case KEY_DOWN_TO_VIDEO:
                    checkPermission(TAKE_VIDEO_MODEL);
                    break;
                // obj is true only for the magnify key type, so only that key type triggers
                // zoomDeviceKey.
                case KEY_DOWN_TO_ZOOM:
                    boolean isDown = (boolean) msg.obj;
                    if (mBaseCameraView != null && isDown) {
                        mBaseCameraView.zoomDeviceKey();
                    }
                    break;
                // Sent by the GeneralDialog that showGoSettingPermissionDialog builds with this
                // Handler when the user confirms.
                case GeneralDialog.MSG_OK:
                    goSettingPermission();
                    break;
                // Runs the background-start check, then applies the same check as SHOW_APP: if the
                // app is not yet in front, the overlay is reopened.
                case CHECK_MANAGE_OVERLAY_PERMISSION_DELAYED:
                    checkHasPermission();
                    if (!WDApplication.getInstance().isCurrentIsStart()) {
                        Log.d("jdoe", "拉起app失败  重新打开悬浮窗");
                        openWindomModel(false);
                        mHandler.sendEmptyMessageDelayed(CLOSE_WINDOW, 1000);
                    } else {
                        mHandler.removeMessages(SHOW_APP);
                    }
                    break;
            }
        }
    };

    /**
     * Set in onStop and cleared in onStart, so the album thumbnail is refreshed only after the
     * screen was fully hidden, for example when returning from the album.
     */
    boolean isStop = false;
    int screenHeight;
    int screenWidth;

    private boolean currentIsLand = false;
    private boolean isAutoStop = false;

    /**
     * Debounce window in milliseconds. For example, a rotate tap at t=1000 blocks a capture tap at
     * t=1200, since 200 < 300.
     */
    private long clickInterval = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initView finds the container, initData builds the camera view inside
        // it and copies its widgets, and initListener then attaches listeners to those widgets.
        setContentView(R.layout.activity_camerashow);
        SystemUtil.setTransparent(CameraShowActivity.this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A visible activity needs no floating copy, so any overlay left from background mode is
        // removed here.
        closeWindom();
        if (isStop) {
            isStop = false;
            if (mBaseCameraView != null) {
                mBaseCameraView.onRefreshAlbum();

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the OTG camera for this programme type each time the screen resumes;
        // onBackground stops it.
        if (CameraManager.mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI) {
            OtgCameraApi.getInstance().restoreOtgCamera();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every listener registered in initListener and by the capture calls, so
        // CameraManager does not call back into a destroyed activity.
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_TAKE_PHOTO_RECORDERO, this);
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_BITMAP, this);
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_KEY_PHOTO_RECORDER, this);
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_KEY_ZOOM, this);
        CameraManager.getInstance().removeEventObserverListenser(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE, this);
        WDApplication.getInstance().removeBackgroundOrForegroundListener(this);
        if (mBaseCameraView != null) {
            mBaseCameraView.onDestory();
        }
        // Resets the shared rotation and zoom state, so the next camera screen starts at 1.0x with
        // no rotation.
        CameraManager.getInstance().clearRotating();
        FunctionSwitch.zoomRratios = 1.0f;
        // A recording timer still running, and messages still queued, would go on driving this
        // screen after it is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A null token clears every pending message, including delayed overlay checks and clock
        // updates.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mContainerView = findViewById(R.id.app_content_view);
        mUVCCameraTextureView = findViewById(R.id.otg_uvccamera);
    }

    private void initData() {

        spUtils = new SpUtils(this);
        alphaAnimation = AnimationUtils.loadAnimation(this,
                R.anim.recode_dot);
        // Starts in portrait, because currentIsLand is false at this point.
        showCameraView2Model(currentIsLand);
        setViewParameter();
    }

    /**
     * Copies the widgets of the current camera view into fields. It must run after every
     * EndoscopeView replacement, or the fields would still point to widgets of a detached view.
     */
    private void setViewParameter() {
        mBackBtn = mBaseCameraView.getmBackBtn();
        mCameraShow = mBaseCameraView.getmCameraShow();
        mTakePhotoOrRecorder = mBaseCameraView.getmTakePhotoOrRecorder();
        mAlbum = mBaseCameraView.getmAlbum();
        mLastFile = mBaseCameraView.getmLastFile();
        mScreeBtn = mBaseCameraView.getmScreeBtn();
        showWindom = mBaseCameraView.getShowWindom();
        mTakeVideoTimeRl = mBaseCameraView.getmTakeVideoTimeRl();
        mTakeVideoTime = mBaseCameraView.getmTakeVideoTime();
        mTakeVideoTimeDot = mBaseCameraView.getmTakeVideoTimeDot();
    }

    private void initListener() {

        // Frames start arriving after this call and go through onAcceptBitmap to the Handler.
        CameraManager.getInstance().setOnAcceptBitmapListener(this, false);
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
        CameraManager.getInstance().setOnOnKeyZoomListener(this);
        CameraManager.getInstance().setOnOfflineListener(this);
        setViewListener();
        WDApplication.getInstance().setBackgroundOrForegroundListener(this);
    }

    private void setViewListener() {
        setOnclickListener(mBackBtn);
        setOnclickListener(mTakePhotoOrRecorder);
        setOnclickListener(mLastFile);
        setOnclickListener(mScreeBtn);
        setOnclickListener(showWindom);
    }

    /**
     * Null views are skipped, so a widget the camera view does not provide causes no error.
     */
    public void setOnclickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }

    }


    /**
     * Frames that arrive after finish or destroy are dropped. The others go through the Handler,
     * so the ImageView is updated from the Handler's thread.
     */
    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Message message = Message.obtain();
        message.obj = bitmap;
        message.what = REFLASH_IMAGE_SHOW;
        mHandler.sendMessage(message);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.camera_back_iv:
                finish();
                break;
            case R.id.camera_screen_iv:
                // Uses the shared lastClickTime; a return here leaves the timestamp unchanged.
                if (System.currentTimeMillis() - lastClickTime < clickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                changeLandOrPortrait(false);
                break;
            case R.id.last_file_img:
                checkPermission(SHOW_ALBUM_MODEL);
                break;
            case R.id.take_photo_video:
                if (System.currentTimeMillis() - lastClickTime < clickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // The camera view holds the photo-or-video mode, and the permission check then
                // runs the matching action.
                if (mBaseCameraView.isTakePhoto()) {
                    checkPermission(TAKE_PHOTO_MODEL);
                } else {
                    checkPermission(TAKE_VIDEO_MODEL);
                }
                break;
            case R.id.window_img:
                if (System.currentTimeMillis() - lastClickTime < clickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // With overlay permission, the task moves to the back and the overlay opens 1 s
                // later. isShowWindom keeps the OTG camera running in onBackground so the overlay
                // still gets frames. Without permission, the user is sent to the overlay settings
                // page.
                if (Settings.canDrawOverlays(CameraShowActivity.this)) {
                    isShowWindom = true;
                    moveTaskToBack(true);
                    mHandler.sendEmptyMessageDelayed(SHOW_WINDOW, 1000);
                } else {
                    showGoSettingPermissionDialog(R.string.App_Permission_Title3);
                }
                break;

        }

    }

    /**
     * Builds the first camera view and loads the album thumbnail. For the USB OTG programme it
     * also opens the camera on the texture view and registers for USB events.
     */
    private void showCameraView2Model(boolean land) {
        mBaseCameraView = new EndoscopeView(this, mHandler, land);
        mContainerView.addView(mBaseCameraView);
        mBaseCameraView.onRefreshAlbum();
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "CameraManager.mProgrammeType： " + CameraManager.mProgrammeType);
        if (CameraManager.mProgrammeType == CameraConstant.USB_OTG_PROGRAMME) {
            CameraManager.getInstance().openOtgCamera(this, mUVCCameraTextureView);
            CameraManager.getInstance().registerUSB();
        }
    }

    public void changeLandOrPortrait(boolean isHengBoRotate) {

        // The true path follows the stored sensor angle: 0 or 180 gives portrait, 90 gives reverse
        // landscape and 270 gives landscape. Any other value changes nothing.
        if (isHengBoRotate) {
            switch (mOrientation) {
                case 0:
                case 180:
                    //竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    changeScreen(false);
                    sceenOrientation(false);
                    break;

                case 90:
                    //反向横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                    changeScreen(true);
                    sceenOrientation(true);
                    break;
                case 270:
                    //正向横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    changeScreen(true);
                    sceenOrientation(true);
                    break;
            }
        } else {
            // The false path, used by the rotate button, switches to whichever orientation is not
            // current.
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                changeScreen(true);
                sceenOrientation(true);
            } else {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                changeScreen(false);
                sceenOrientation(false);
            }
        }


    }


    /**
     * Rotation rebuilds the whole camera view: the old one is destroyed, the container is cleared,
     * and a new one is made for the new orientation. Its widgets and listeners are then bound
     * again, and the album thumbnail is reloaded.
     */
    private void sceenOrientation(boolean land) {
        if (mBaseCameraView != null) {
            mBaseCameraView.onDestory();
        }
        mContainerView.removeAllViews();
        mBaseCameraView = new EndoscopeView(this, mHandler, land);
        mContainerView.addView(mBaseCameraView);
        Constant.CAMERASHOW_IS_HIDE = false;
        setViewParameter();
        setViewListener();
        mBaseCameraView.onRefreshAlbum();

    }

    /**
     * Landscape hides the status and navigation bars with sticky immersive mode; portrait restores
     * them and reapplies the transparent status bar that onCreate also sets.
     */
    private void changeScreen(boolean isLand) {
        if (isLand) {
            //全屏沉浸
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            SystemUtil.setTransparent(CameraShowActivity.this);
        }
    }


    /**
     * This screen reacts only to going offline; the other connection events are left empty.
     */
    @Override
    public void onUpdataDeviceListener() {

    }


    @Override
    public void onOnlineListener() {

    }

    @Override
    public void onConnectingListener() {

    }

    @Override
    public void onConnectErrorListener(int erroInt) {

    }

    /**
     * When the camera disconnects, the overlay is removed and the screen closes, unless it is
     * already finishing or destroyed.
     */
    @Override
    public void onOfflineListener() {
        closeWindom();
        if (!isFinishing() && !isDestroyed()) {
            CameraShowActivity.this.finish();
        }
    }

    /**
     * Key events count only when this activity is on top and a camera view exists; the action then
     * runs through the Handler.
     */
    @Override
    public void onKeyTakePhoto() {
        if (!UtilTools.checkActivityIsOnTop(this, CameraShowActivity.class.getName())) {
            return;
        }

        if (mBaseCameraView == null) {
            return;
        }
        mHandler.sendEmptyMessage(KEY_DOWN_TO_PHOTO);
    }

    @Override
    public void onKeyRecoderBegin() {
        if (!UtilTools.checkActivityIsOnTop(this, CameraShowActivity.class.getName())) {
            return;
        }

        if (mBaseCameraView == null) {
            return;
        }
        mHandler.sendEmptyMessage(KEY_DOWN_TO_VIDEO);
    }

    /**
     * Posts the same code as the begin key; takeVideo's timer check decides whether this stops or
     * starts a recording.
     */
    @Override
    public void onKeyRecoderEnd() {
        if (!UtilTools.checkActivityIsOnTop(this, CameraShowActivity.class.getName())) {
            return;
        }

        if (mBaseCameraView == null) {
            return;
        }
        mHandler.sendEmptyMessage(KEY_DOWN_TO_VIDEO);
    }

    @Override
    public void onKeyZoom(int keyType) {
        if (!UtilTools.checkActivityIsOnTop(this, CameraShowActivity.class.getName())) {
            return;
        }

        if (mBaseCameraView == null) {
            return;
        }
        // The boolean is boxed into obj; it is true only for the magnify key.
        mHandler.obtainMessage(KEY_DOWN_TO_ZOOM, keyType == CameraConstant.KEY_TYPE_ZOOM_MAGNIFY).sendToTarget();
    }


    /**
     * With storage permission the action runs at once. After a permanent denial, recorded under
     * STORAGE_PERMISSION_TAG, a dialog leads to app settings. Otherwise the action is stored in
     * CURRENT_SHOW_MODEL and resumed in onRequestPermissionsResult.
     */
    private void checkPermission(int model) {
        if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
            if (model == TAKE_PHOTO_MODEL) {
                takePhoto();
            } else if (model == TAKE_VIDEO_MODEL) {
                takeVideo();
            } else if (model == SHOW_ALBUM_MODEL) {
                gotoAlbumList();
            }
        } else {
            SpUtils spUtils = new SpUtils(this);
            boolean deniedForever = spUtils.getBoolean("STORAGE_PERMISSION_TAG", false);
            if (deniedForever) {
                showGoSettingPermissionDialog(R.string.App_Permission_Title);
            } else {
                CURRENT_SHOW_MODEL = model;
                PermissionInstans.getInstance().requestStoragePermission(this);
            }

        }
    }

    /**
     * 提示前往开启权限
     */
    private void showGoSettingPermissionDialog(int title) {
        // Maps the dialog title to a settings target: the storage title gives 131 (app details)
        // and the overlay title gives 130 (overlay permission). Any other title keeps the previous
        // code.
        if (title == R.string.App_Permission_Title) {

            currentGoSettingCode = 131;
        } else if (title == R.string.App_Permission_Title3) {
            currentGoSettingCode = 130;
        }
        // The dialog posts MSG_OK to mHandler, which calls goSettingPermission.
        GeneralDialog generalDialog = new GeneralDialog(this, mHandler, title);
        generalDialog.show();
        generalDialog.setButtonText(R.string.App_Go_Setting, R.string.App_Button_Cancel);
    }


    /**
     * Both pages take the app's package URI, and currentGoSettingCode is used as the request code,
     * so onActivityResult knows which page the user returns from.
     */
    private void goSettingPermission() {
        Intent localIntent = new Intent();
        if (currentGoSettingCode == 131) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else if (currentGoSettingCode == 130) {
            localIntent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(localIntent, currentGoSettingCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case PermissionInstans.REQUEST_STORAGE_CODE:
                //存储权限授权结果判断
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    // The temporary cache directory is created once storage is granted, before the
                    // pending action runs.
                    WDApplication.getInstance().createTempCacheDir();
                    if (CURRENT_SHOW_MODEL == TAKE_PHOTO_MODEL) {
                        takePhoto();
                    } else if (CURRENT_SHOW_MODEL == TAKE_VIDEO_MODEL) {
                        takeVideo();
                    } else if (CURRENT_SHOW_MODEL == SHOW_ALBUM_MODEL) {
                        gotoAlbumList();
                    }
                } else {
                    // A denial without a rationale to show is taken as permanent, so the flag
                    // makes the next checkPermission open the settings dialog instead of asking
                    // again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        spUtils.putBoolean("STORAGE_PERMISSION_TAG", true);
                    }

                }
                break;
            // Request code 134 is handled as the camera permission result: on grant the camera
            // view is told, and on permanent denial a separate flag is stored.
            case 134:
                if (PermissionInstans.getInstance().isHavaSystemCameraPermission(this)) {
                    if (mBaseCameraView != null) {
                        mBaseCameraView.getSystemCameraPermissionEnd();
                    }
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        spUtils.putBoolean("SYSTEM_CAMERA_PERMISSION_TAG", true);
                    }

                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) { //没有进行任何设置操作返回的话
            switch (requestCode) {
                // Back from app details: if storage is now granted, the permanent-denial flag is
                // cleared; if not, the dialog appears again.
                case 131:
                    if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                        spUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
                        WDApplication.getInstance().createTempCacheDir();
                    } else {
                        showGoSettingPermissionDialog(R.string.App_Permission_Title);
                    }
                    break;
                case 132:
                    // On return with camera permission granted, the camera flag is cleared and the
                    // view is told, just as in the direct grant in onRequestPermissionsResult.
                    if (PermissionInstans.getInstance().isHavaSystemCameraPermission(this)) {
                        spUtils.putBoolean("SYSTEM_CAMERA_PERMISSION_TAG", false);
                        if (mBaseCameraView != null) {
                            mBaseCameraView.getSystemCameraPermissionEnd();
                        }
                    }
                    break;
                case 130:
                    // The overlay permission may not be reported at once on return, so when it
                    // still reads as off, the same check runs again after 500 ms.
                    checkHasPermission();
                    //权限尚未生效时使用handle处理，加个延时再判断是否打开app
                    if (!Settings.canDrawOverlays(this)){
                        mHandler.sendEmptyMessageDelayed(CHECK_MANAGE_OVERLAY_PERMISSION_DELAYED, 500);
                    }

                    break;
            }
        }
    }

    /**
     * Acts only when overlay permission is granted but RomUtils reports that background starts are
     * not allowed. It then shows a dialog that cannot be cancelled, whose confirm button opens the
     * system permission page with request code 10099.
     */
    private void checkHasPermission(){
        Log.d("jdoe","悬浮窗权限是否获取成功:"+Settings.canDrawOverlays(this));
        if (Settings.canDrawOverlays(this)){
            if (RomUtils.isBackgroundStartAllowed(this)) {
                return;
            }
            GeneralDialog generalDialog = new GeneralDialog(this, new Handler() {
                @Override
                public void dispatchMessage(Message msg) {

                    if (msg.what == GeneralDialog.MSG_OK) {
                        PermissionPageManagement.goToSetting(CameraShowActivity.this, 10099);
                    }
                }
            }, R.string.App_Permission_Title4);
            generalDialog.setCancelable(false);
            generalDialog.show();
            generalDialog.setButtonText(R.string.App_Go_Setting, R.string.App_Button_Cancel);


        }
    }

    private void takePhoto() {
        // Disabling the button stops a second capture until TAKE_PHOTO_VIDEO_END enables it again.
        mTakePhotoOrRecorder.setEnabled(false);
        // The result toast comes from TAKE_PHOTO_VIDEO_END, once the save has completed.
        CameraManager.getInstance().takePhoto(mBitmap, this);

    }

    /**
     * The false argument is passed through to the album screen unchanged.
     */
    private void gotoAlbumList() {
        MainFrameHandleInstance.getInstance().showAlbumListActivity(this, false);
    }

    /**
     * Toggles recording. Without a timer, the recording UI and the recorder start. With a timer, a
     * loading dialog covers the save until TAKE_PHOTO_VIDEO_END closes it. isAutoStop is cleared
     * so that a manual stop is never mistaken for the ten-minute limit.
     */
    private void takeVideo() {
        isAutoStop = false;

        if (timer == null) {
            startRecoderUI();
            CameraManager.getInstance().startVideoRecoder();
        } else {
            //结束操作
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
            CameraManager.getInstance().stopVideoRecoder(this);
        }
    }

    /**
     * Back, overlay and album buttons are disabled so the user cannot leave while recording. The
     * clock starts with no delay, so 00:00:00 shows at once and then counts up every second.
     */
    private void startRecoderUI() {
        mBackBtn.setEnabled(false);
        showWindom.setEnabled(false);
        if (mAlbum != null) {
            mAlbum.setEnabled(false);
        }
        if (mBaseCameraView != null) {
            mBaseCameraView.startRecoderUI();
        }
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mBaseCameraView.setTakeVideoing(true);
    }

    /**
     * Clears the timer first, which makes takeVideo and the photo key treat the screen as idle
     * again. It then restores the buttons and posts 0 seconds, which resets the clock text without
     * reaching the 600 s limit.
     */
    private void stopRecoderUI() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        showWindom.setEnabled(true);
        mBackBtn.setEnabled(true);
        if (mAlbum != null) {
            mAlbum.setEnabled(true);
        }
        if (mBaseCameraView != null) {
            mBaseCameraView.stopRecoderUI();
        }
        mTakeVideoTimeRl.setVisibility(View.GONE);
        mTakeVideoTimeDot.clearAnimation();
        Message message = Message.obtain();
        message.obj = 0;
        message.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(message);
        mBaseCameraView.setTakeVideoing(false);
    }


    /**
     * Runs on the Timer's own thread and posts each count to the Handler. Every new Timer gets a
     * new task, so the count restarts at 0.
     */
    private class ReflashTimerTask extends TimerTask {
        private int mRecoderTime = 0;

        @Override
        public void run() {
            Message message = Message.obtain();
            message.obj = mRecoderTime;
            message.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(message);
            mRecoderTime++;
            // Called from the Timer thread on each one-second tick.
            if (mBaseCameraView != null) {
                mBaseCameraView.reflashTouchTimer();
            }
        }
    }


    /**
     * Stores the last saved path on success. A video that ended because of the time limit only
     * starts the next segment; every other result is posted as TAKE_PHOTO_VIDEO_END.
     */
    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuccessful, String savePath, int recoderOrPhoto) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (isSuccessful) {
            spUtils.putString(Constant.SAVE_FILE_LAST_PATH, savePath);
        }
        // Example: at 600 s the Handler set isAutoStop and stopped recording. This callback, with
        // type 2, clears the flag and posts RECODER_AUTO_END. The end message is skipped, so the
        // recording UI is never reset between segments.
        if (recoderOrPhoto == 2 && isAutoStop) {
            isAutoStop = false;
            mHandler.sendEmptyMessage(RECODER_AUTO_END);
            return;
        }
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "isSuccessful： = " + isSuccessful + "   savePath： = " + savePath + "   takeType： = " + recoderOrPhoto);
        Message message = Message.obtain();
        message.what = TAKE_PHOTO_VIDEO_END;
        message.obj = savePath;
        message.arg1 = recoderOrPhoto;
        // arg2 is 0 for success and 1 for failure; the Handler maps it back with == 0.
        message.arg2 = (isSuccessful ? 0 : 1);
        mHandler.sendMessage(message);

    }


    /**
     * Going to the background ends a running recording; its result arrives later through the save
     * callback. The OTG camera is stopped only when the overlay is not in use, since the overlay
     * still needs frames.
     */
    @Override
    public void onBackground() {
        if (timer != null) {
            CameraManager.getInstance().stopVideoRecoder(this);
        }
        if (CameraManager.mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI && !isShowWindom) {
            OtgCameraApi.getInstance().stopOtgCamera();
        }
    }

    /**
     * True from the overlay button tap until the app returns to the foreground.
     */
    private boolean isShowWindom = false;

    @Override
    public void onForeground() {
        // Coming back to the foreground restores the OTG camera, removes the overlay and ends
        // overlay mode.
        if (CameraManager.mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI) {
            OtgCameraApi.getInstance().restoreOtgCamera();
        }

        closeWindom();
        isShowWindom = false;

    }

    /**
     * The layout params are rebuilt on each call, but a new window is added only if none exists.
     * The window type is chosen by SDK level, and the window cannot take focus, so key input stays
     * with the app underneath. With RIGHT gravity, x counts from the right edge; for a 2000 px
     * screen height, y = -500 puts the window 500 px above center.
     */
    private void openWindomModel(boolean isClick) {

        Log.d("jdoe", "openWindomModel");
        if (mWindowManager == null) {
            mWindowManager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        }
        mLayout = new WindowManager.LayoutParams();
        // 判断手机版本兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mLayout.y = -(screenHeight / 4);
        // A rotation of 90 gives a tall 120x160 dp window; any other rotation gives a wide 160x120
        // dp one.
        if (CameraManager.getInstance().getRotating() == 90) {
            mLayout.width = UtilTools.dp2px(this, 120);
            mLayout.height = UtilTools.dp2px(this, 160);
        } else {
            mLayout.width = UtilTools.dp2px(this, 160);
            mLayout.height = UtilTools.dp2px(this, 120);
        }

        if (windowView == null) {
            windowView = View.inflate(this, R.layout.window_layout, null);
            windomCameraImg = windowView.findViewById(R.id.camera_windom);
            // Shows the last frame at once; later frames come through REFLASH_IMAGE_SHOW while
            // windomCameraImg is set.
            windomCameraImg.setImageBitmap(mBitmap);
            windowView.setOnTouchListener(new View.OnTouchListener() {
                int mTouchStartX;
                int mTouchStartY;
                int mTouchCurrentX;
                int mTouchCurrentY;

                int mMoveX;
                int mMoveY;
                float x;
                float y;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTouchStartX = (int) event.getRawX();
                            mTouchStartY = (int) event.getRawY();
                            mMoveX = 0;
                            mMoveY = 0;
                            x = event.getRawX();
                            y = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mTouchCurrentX = (int) event.getRawX();
                            mTouchCurrentY = (int) event.getRawY();
                            mMoveX = mTouchCurrentX - mTouchStartX;
                            mMoveY = mTouchCurrentY - mTouchStartY;
                            mTouchStartX = mTouchCurrentX;
                            mTouchStartY = mTouchCurrentY;
                            // Because x counts from the right edge, the horizontal move is
                            // negated. For example, a 30 px drag to the right lowers x by 30, and
                            // the window follows the finger.
                            mLayout.x += -mMoveX;
                            mLayout.y += mMoveY;
                            mWindowManager.updateViewLayout(windowView, mLayout);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (Math.abs(Math.abs(event.getRawX()) - Math.abs(x)) < 5 && Math.abs(Math.abs(event.getRawY()) - Math.abs(y)) < 5) {
                                // 两个 MotionEvent 相邻，小于5为点击事件
                                closeWindom();
                                showApp();
                            } else {
                                // A drag snaps the window to the nearer side. Example: with a 1080
                                // px wide screen and a 480 px window, the threshold is 300, so
                                // x=350 slides to 600 (the left edge) and x=200 slides to 0 (the
                                // right edge).
                                if (mLayout.x >= (screenWidth - windowView.getMeasuredWidth()) / 2.0) {
                                    startMoveAnimator(mLayout.x, screenWidth - windowView.getMeasuredWidth());
                                } else {
                                    startMoveAnimator(mLayout.x, 0);
                                }
                            }
                            break;
                    }
                    return true;
                }
            });
            // A button tap adds the window without a check. The retry from SHOW_APP adds it only
            // if the app is still not in front; otherwise the new view is dropped without being
            // added.
            if (isClick) {
                mWindowManager.addView(windowView, mLayout);
            } else {
                if (!WDApplication.getInstance().isCurrentIsStart()) {
                    mWindowManager.addView(windowView, mLayout);
                } else {
                    windowView = null;
                }

            }

        }
    }

    /**
     * Slides the overlay over 200 ms, writing each animated value to mLayout.x and updating the
     * window layout.
     */
    private void startMoveAnimator(int startX, int toX) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, toX);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                mLayout.x = animatorValue;
                mWindowManager.updateViewLayout(windowView, mLayout);
            }
        });
        valueAnimator.start();
    }

    /**
     * Does nothing when no overlay is showing, so onStart, onForeground, the Handler and
     * onOfflineListener can all call it.
     */
    private void closeWindom() {
        Log.d("jdoe", "closeWindom");
        if (mWindowManager != null && windowView != null) {
            mWindowManager.removeView(windowView);
            windowView = null;
        }
    }


    /**
     * Asks the system to bring this task to the front, then checks after 2 s through SHOW_APP
     * whether that worked.
     */
    private synchronized void showApp() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), 0);
        mHandler.sendEmptyMessageDelayed(SHOW_APP, 2000);
    }

    /**
     * Reads the system status bar height in pixels, or returns 0 when the system does not define
     * that resource.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Same lookup for the navigation bar height, with 0 when the resource is absent.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen",
                "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

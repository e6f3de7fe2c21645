/*
 * Supplies the shared state and default behaviour for the camera preview screens. Subclasses
 * inflate a layout into the protected widget fields. Outside code then reaches those widgets
 * through the getters, reads the photo, recording and dual-lens flags, and calls the lifecycle,
 * recording and album hooks, which do nothing here unless a subclass overrides them. The one
 * concrete helper hides the system navigation bar for an Activity context.
 */
package com.valsadex.useeplus.uirelated.funcpage.camerashow.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;

public class BaseCameraView extends RelativeLayout{
    /**
     * Two groups of public int codes: 1 to 3 here, and 140 to 146 further down, with 143 declared
     * separately below. Every value is distinct, so any of them can share a switch with the others
     * without clashing.
     */
    public static final int HORIZONTAL_LENS = 1;
    public static final int STILL_SHOT = 2;
    public static final int SYSTEM_CAMERA = 3;
    public static final int GYROSCOPE_INITIAL_ANGLE = 140;
    public static final int GYROSCOPE_CHANGE_ANGLE = 141;
    public static final int ACCEPT_THRESHOLD = 142;
    public static final int LONG_TIME_PROMPT = 144;
    public static final int REFLASH_TIME = 145;
    public static final int REFLASH_ALBUM = 146;
    protected Context mContext;
    protected ImageView mBackBtn;
    protected ImageView mScreeBtn;
    protected ImageView mRotateBtn;
    protected ImageView mBwBtn;
    protected ImageView mSetting;
    protected ImageView mLastFile;
    protected ImageView mCameraShow;
    protected RelativeLayout mTakeVideoTimeRl;
    protected TextView mTakeVideoTime;
    protected View mTakeVideoTimeDot;

    protected ImageView mCircleZhezhao;

    protected ImageView mTakePhotoOrRecorder;
    protected ImageView mTakePhoto;
    protected ImageView mTakeRecord;
    protected ImageView showWindom;

    protected ImageView mAlbum;
    protected View mZh1;
    protected View mZh2;
    protected boolean isLand;

    protected LinearLayout mTopBar;
    protected RelativeLayout mBottomBar;

    protected RelativeLayout mAlbumRl;

    protected ImageView mDoubleLensTakePhoto;
    protected RelativeLayout mDoubleLensTakeVideo;
    protected TextView mDoubleLensTakeVideoTime;
    protected View mDoubleLensTakeVideoTimeDot;

    protected RelativeLayout mFindNewLic;
    protected TextView mFindNewLicTv;

    /**
     * Starts true, so a newly built view is in photo mode until a subclass switches it to video.
     */
    protected boolean isTakePhoto = true;
    /**
     * The setter only records this flag and changes no widget; the visible recording state is
     * driven separately through startRecoderUI and stopRecoderUI.
     */
    protected boolean isTakeVideoing = false;
    protected boolean isDoubleLensModel = false;

    protected boolean mGyroscopeSwitch;
    public static final int ACCEPT_BATTARY_INFO = 143;
    protected ImageView mBatteryIcon;

    /**
     * Starts at 1; the setter stores any int without a range check.
     */
    protected int mOtgZoomIndex = 1;

    public int getmOtgZoomIndex() {
        return mOtgZoomIndex;
    }

    public void setmOtgZoomIndex(int mOtgZoomIndex) {
        this.mOtgZoomIndex = mOtgZoomIndex;
    }

    public BaseCameraView(Context context) {
        super(context);
    }

    /**
     * The lifecycle and event hooks from here down are empty, so calling one on a subclass that
     * does not override it is a no-op.
     */
    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestory() {

    }

    public void deviceOffline() {

    }

    public void saveFileFinish(String path, boolean isAdd) {

    }

    /**
     * The context must be an Activity, because the decor view is reached through a cast. On API
     * levels 12 to 18 the navigation bar is only hidden, so it comes back at the first touch. From
     * KitKat (19) on, immersive sticky mode is added, so the bar stays hidden after transient
     * swipes. At API 11 or below nothing is changed.
     */
    protected void hideBottomUIMenu(Context mContext) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = ((Activity) mContext).getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = ((Activity) mContext).getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void changeLandOrPortrait(boolean isLandscape) {

    }

    public void updateUi(boolean isLandscape) {

    }


    public void zoomDeviceKey(){

    }

    /**
     * Reads a static flag in Constant instead of an instance field, so every camera view reports
     * the same lock state.
     */
    public boolean ismIsLock() {
        return Constant.CAMERASHOW_IS_SCREEN;
    }

    public ImageView getmCameraShow() {
        return mCameraShow;
    }

    public RelativeLayout getmTakeVideoTimeRl() {
        return mTakeVideoTimeRl;
    }

    public TextView getmTakeVideoTime() {
        return mTakeVideoTime;
    }

    public View getmTakeVideoTimeDot() {
        return mTakeVideoTimeDot;
    }

    public ImageView getmTakePhoto() {
        return mTakePhoto;
    }

    public ImageView getmTakeRecord() {
        return mTakeRecord;
    }

    public void reflashTouchTimer() {

    }

    public ImageView getmBackBtn() {
        return mBackBtn;
    }

    public ImageView getmScreeBtn() {
        return mScreeBtn;
    }

    public ImageView getmCircleZhezhao() {
        return mCircleZhezhao;
    }

    public boolean isTakePhoto() {
        return isTakePhoto;
    }

    public void changeLanguage() {
    }

    public ImageView getmSetting() {
        return mSetting;
    }

    public ImageView getmAlbum() {
        return mAlbum;
    }

    public boolean isTakeVideoing() {
        return isTakeVideoing;
    }

    public void setTakeVideoing(boolean takeVideoing) {
        isTakeVideoing = takeVideoing;
    }

    public boolean ismGyroscopeSwitch() {
        return mGyroscopeSwitch;
    }

    public RelativeLayout getmAlbumRl() {
        return mAlbumRl;
    }

    public ImageView getmDoubleLensTakePhoto() {
        return mDoubleLensTakePhoto;
    }

    public RelativeLayout getmDoubleLensTakeVideo() {
        return mDoubleLensTakeVideo;
    }

    public TextView getmDoubleLensTakeVideoTime() {
        return mDoubleLensTakeVideoTime;
    }

    public View getmDoubleLensTakeVideoTimeDot() {
        return mDoubleLensTakeVideoTimeDot;
    }

    public boolean isDoubleLensModel() {
        return isDoubleLensModel;
    }

    public void setDoubleLensModel(boolean doubleLensModel) {
        isDoubleLensModel = doubleLensModel;
    }

    public ImageView getmTakePhotoOrRecorder() {
        return mTakePhotoOrRecorder;
    }

    public ImageView getmLastFile() {
        return mLastFile;
    }

    public boolean isLand() {
        return isLand;
    }

    public ImageView getShowWindom() {
        return showWindom;
    }

    /**
     * Like the other empty methods below, this only gives subclasses a hook with a default that
     * does nothing.
     */
    public void changeRratios(boolean zoom){

    }

    public void functionChange(boolean isTakePhoto) {

    }

    public void startRecoderUI() {

    }

    public void stopRecoderUI() {

    }

    public void recoverOringal() {

    }

    public void onRefreshAlbum() {

    }

    public void albumRefresh() {

    }

    public void licCheckFiald(){

    }

    public void getSystemCameraPermissionEnd(){

    }

}

/*
 * Acts as one shared object that keeps a "current" Context, owns a single centered progress
 * dialog, sends broadcast intents for device, login, license, wallpaper and album events, and
 * opens the app's screens. Most screen-opening methods build the intent on the application context
 * but start it from the stored context. The passed-in context is used only to fill that field
 * while it is null and, when asked, to finish the calling activity. Most broadcasts go through the
 * application's global sendBroadcast, but the photo-delete and album-clear notices use
 * LocalBroadcastManager, so receivers must register the matching way.
 */
package com.valsadex.useeplus.uirelated.maininitframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.photopreview.PhotoPreviewActivity;
import com.valsadex.useeplus.uirelated.filenodeopen.videoplay.VideoPlayerNewActivity;
import com.valsadex.useeplus.uirelated.funcpage.album.AlbumListActivity;
import com.valsadex.useeplus.uirelated.funcpage.camerashow.CameraShowActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.CommonProblemActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.SettingActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.UseTutorialsActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.WSLanguageCVActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.WsAboutCVActivity;
import com.valsadex.useeplus.uirelated.maininitframe.home.HomepageActivity;
import com.valsadex.useeplus.uirelated.maininitframe.permission.GuidePermissionForCameraActivity;
import com.valsadex.useeplus.uirelated.maininitframe.web.WsLoadWebActivity;
import com.valsadex.useeplus.uirelated.otherabout.dialog.CenterProgressDialog;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.valsadex.useeplus.uirelated.pdfmake.PDFFileManagerActivity;
import com.valsadex.useeplus.uirelated.pdfmake.PDFHeaderFooterSettingActivity;
import com.valsadex.useeplus.uirelated.pdfmake.PDFMakeActivity;
import com.valsadex.useeplus.uirelated.pdfmake.PdfModelActivity;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state sits in the fields of the one object returned by getInstance, so every caller shares
 * the same context and dialog.
 */
public class MainFrameHandleInstance {

    /**
     * Host for dialogs and activity starts. setCurrentContext replaces it at any time, while
     * faultTolerantContext fills it only while it is null, so a context passed to a show method
     * never overrides one already stored.
     */
    private Context mCurrentContext;
    private static MainFrameHandleInstance instance = null;
    /**
     * Guards only the first creation in getInstance; it plays no part in the other methods.
     */
    private static Lock reentantLock = new ReentrantLock();
    private CenterProgressDialog mCenterProgressWin;

    /**
     * Double-checked creation: the outer null test skips locking once the object exists, and the
     * inner test under the lock stops a second construction. For example, if two threads both see
     * null, one locks and builds, and the other then locks, finds it set and returns the same
     * object.
     */
    public static MainFrameHandleInstance getInstance() {
        if (instance == null) {
            try {
                reentantLock.lock();
                if (instance == null) {
                    instance = new MainFrameHandleInstance();
                }
            } finally {
                // Releasing in finally keeps the lock from staying held if the constructor throws.
                reentantLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Overwrites unconditionally, unlike the null-only fallback. An activity that should become
     * the host for later dialogs and starts must call this itself.
     */
    public void setCurrentContext(Context context) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "setCurrentContext()");
        mCurrentContext = context;
    }

    /**
     * Fallback only: it assigns when nothing is stored and otherwise keeps the existing context,
     * even if it differs from the one passed.
     */
    private void faultTolerantContext(Context context) {
        if (mCurrentContext == null) {
            mCurrentContext = context;
        }
    }

    public Context getmCurrentContext() {
        return mCurrentContext;
    }

    /**
     * Rebuilds the dialog on the stored context, which is not necessarily the passed one. If the
     * old dialog was visible, it is dismissed before its reference is dropped and the new one is
     * shown, so the visible state carries over to the new host.
     */
    public void initCenterProgressDialog(Context context) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "initCenterProgressDialog()");
        faultTolerantContext(context);
        if (mCenterProgressWin != null) {
            boolean isShowing = mCenterProgressWin.isShowing();
            if (isShowing) {
                mCenterProgressWin.dismiss();
            }
            mCenterProgressWin = null;
            mCenterProgressWin = new CenterProgressDialog(mCurrentContext);
            if (isShowing) {
                mCenterProgressWin.show();
            }
        } else {
            mCenterProgressWin = new CenterProgressDialog(mCurrentContext);
        }
    }

    /**
     * Same rebuild as the one-argument version, but the new dialog gets the given info text.
     * showCenterProgressDialog calls it with null info when no dialog exists yet.
     */
    public void initCenterProgressDialog(Context context, String info) {
        faultTolerantContext(context);
        if (mCenterProgressWin != null) {
            boolean isShowing = mCenterProgressWin.isShowing();
            if (isShowing) {
                mCenterProgressWin.dismiss();
            }
            mCenterProgressWin = null;
            mCenterProgressWin = new CenterProgressDialog(mCurrentContext, info);
            if (isShowing) {
                mCenterProgressWin.show();
            }
        } else {
            mCenterProgressWin = new CenterProgressDialog(mCurrentContext, info);
        }
    }

    /**
     * Exceptions from showing or dismissing are logged here and not rethrown, so callers never see
     * a failure of the dialog window.
     */
    public void showCenterProgressDialog(boolean isShow) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showCenterProgressDialog() isShow = " + isShow);
        try {
            if (isShow) {
                showCenterProgressDialog();
            } else {
                closeCenterProgressDialog();
            }
        } catch (Exception e) {
            LogWD.writeMsg(e);
        }
    }

    /**
     * Creates the dialog lazily on first show. If neither a dialog nor a stored context exists, it
     * does nothing and no error is raised.
     */
    private void showCenterProgressDialog() {
        if (mCenterProgressWin != null) {
            if (!mCenterProgressWin.isShowing()) {
                mCenterProgressWin.show();
            }
        } else {
            if (mCurrentContext != null) {
                // With mCurrentContext non-null, this call always assigns mCenterProgressWin, so
                // the next line has an object to show.
                initCenterProgressDialog(mCurrentContext, null);
                mCenterProgressWin.show();
            }
        }
    }

    /**
     * Only hides the dialog and keeps the object, so a later show reuses it instead of building a
     * new one.
     */
    private void closeCenterProgressDialog() {
        if (mCenterProgressWin != null) {
            if (mCenterProgressWin.isShowing()) {
                mCenterProgressWin.dismiss();
            }
        }
    }

    /**
     * Uses the application context's global broadcast, so only receivers registered through
     * Context.registerReceiver or the manifest get it. The action string is the only contract with
     * them.
     */
    public void sendDeviceOfflineBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "掉线通知");
        Log.d("devtag","掉线通知");

        Intent intent = new Intent();
        intent.setAction("DEVICE_OFFLINE_NOTIFY");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    public void sendRegistSuccfulBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "登录成功通知");
        Log.d("devtag","登录成功通知");

        Intent intent = new Intent();
        intent.setAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends no intent; it logs and hands the error code on to showErrorDialog.
     */
    public void sendRegistErrorBoradcastNotify(int error) {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "登录失败通知");
        showErrorDialog(error);
    }

    /**
     * Receivers match on the action string LICENSE_CHECK_ERROR.
     */
    public void sendLicenseCheckErrorAndOnlineBoradcastNotify() {
        LogWD.writeMsg(this, 64, "lic校验失败通知");
        Log.d("devtag","lic校验失败通知");

        Intent intent = new Intent();
        intent.setAction("LICENSE_CHECK_ERROR");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    public void sendWallpaperChangeBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "壁纸切换通知");
        Intent intent = new Intent();
        intent.setAction("WALLPAPER_CHANGE");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    public void sendFindDeviceBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "发现设备通知");
        Intent intent = new Intent();
        intent.setAction("DEVICE_FIND");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The FileNode travels as an extra under PHOTO_PREVIEW_DELETE_INFO. This putExtra overload
     * requires FileNode to be Serializable or Parcelable, and the local manager delivers it only
     * to receivers registered with LocalBroadcastManager.
     */
    public void sendPhotoDeleteBoradcastNotify(FileNode fileNode) {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "图片删除通知");
        Intent intent = new Intent();
        intent.putExtra("PHOTO_PREVIEW_DELETE_INFO", fileNode);
        intent.setAction("PHOTO_PREVIEW_DELETE_NOTIFY");
        LocalBroadcastManager.getInstance(WDApplication.getInstance()).sendBroadcast(intent);
    }

    public void sendLowerBatteryBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "发送低电量通知");
        Intent intent = new Intent();
        intent.setAction("DEVICE_LOWER_BATTERY_NOTIFY");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    public void sendOnlineBurnSussBoradcastNotify() {
        LogWD.writeMsg(this, 64, "在线烧入lic成功通知");
        Intent intent = new Intent();
        intent.setAction("ONLINE_BURNING_SUSS");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Receivers listening for BIND_DEVICE_END close the pages of the binding flow.
     */
    public void sendBindDeviceEndBoradcastNotify() {
        LogWD.writeMsg(this, LogManagerWD.MODE_LOGIN, "绑定设备完成  发送关闭绑定流程页面的广播");
        Intent intent = new Intent();
        intent.setAction("BIND_DEVICE_END");
        WDApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Local-only like the photo delete notice. Receivers must use this exact action spelling to
     * match.
     */
    public void sendAlbumClearBoradcastNotify() {
        Intent intent = new Intent();
        intent.setAction("ABlUM_IS_CLEAR_NOTIFY");
        LocalBroadcastManager.getInstance(WDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * This pattern is shared by most show methods: the stored context starts the activity, and the
     * passed context only fills an empty field and, with closePreActivity true, is cast to
     * Activity and finished. A non-Activity context with closePreActivity true throws
     * ClassCastException.
     */
    public void showInitFrameActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showInitFrameActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), InitFrameActivity.class);
        faultTolerantContext(context);
        // If both the stored and the passed context are null, this call throws
        // NullPointerException.
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    public void showHomepageActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showHomepageActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), HomepageActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    public void showGuidePermissionForStorageActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showGuidePermissionForStorageActivity()");
    }

    public void showGuidePermissionForLocationActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showGuidePermissionForLocationActivity()");
    }

    /**
     * isBinding reaches the permission screen as the boolean extra DEVICE_BINDING_TAG.
     */
    public void showGuidePermissionForCameraActivity(Context context, boolean closePreActivity, boolean isBinding) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showGuidePermissionForLocationActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), GuidePermissionForCameraActivity.class);
        intent.putExtra("DEVICE_BINDING_TAG", isBinding);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Does not call faultTolerantContext, so the passed context is used for this start only and is
     * never stored. The URL and the external flag are carried in a Bundle under the Constant keys.
     */
    public void showWsLoadWebActivity(Context context, boolean closePreActivity, String webUrl, boolean isExternalURL) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "WsAboutCVActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), WsLoadWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.WEB_HTML, webUrl);
        bundle.putBoolean(Constant.WEB_TYPE, isExternalURL);
        intent.putExtras(bundle);
        // Prefers the stored context and falls back to the passed one when none is set.
        if (mCurrentContext != null) {
            mCurrentContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Finishes the caller after starting the camera screen when closePreActivity is true.
     */
    public void showCameraShowActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showCameraShowActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), CameraShowActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "DeviceInitConnectingActivity finish()");
            ((Activity) context).finish();
        }
    }

    public void showAlbumListActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showLoginActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), AlbumListActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The caller's bundle is copied into the intent extras before the start, so the preview screen
     * reads its arguments from there.
     */
    public void showPhotoPreviewActivity(Context context, Bundle bundle, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "WsAboutCVActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), PhotoPreviewActivity.class);
        intent.putExtras(bundle);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    public void showVideoPlayerNewActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showVideoPlayerActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), VideoPlayerNewActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Unlike the other show methods, the four PDF openers build and start the intent on the passed
     * context itself and ignore the stored one. That context must be an Activity or the cast
     * throws.
     */
    public void showPDFMakeActivity(Context context) {
        Intent intent = new Intent(context, PDFMakeActivity.class);
        ((Activity) context).startActivity(intent);
    }

    public void showPDFHeaderFooterSettingActivity(Context context) {
        Intent intent = new Intent(context, PDFHeaderFooterSettingActivity.class);
        ((Activity) context).startActivity(intent);
    }

    public void showPDFFileManagerActivity(Context context) {
        Intent intent = new Intent(context, PDFFileManagerActivity.class);
        ((Activity) context).startActivity(intent);
    }
    public void showPDFMSettingActivity(Context context) {
        Intent intent = new Intent(context, PdfModelActivity.class);
        ((Activity) context).startActivity(intent);
    }
    /**
     * Starts the same way as showWsLoadWebActivity: stored context first, passed context only when
     * none is stored, and nothing is written back.
     */
    public void showWsAboutCVActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "WsAboutCVActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), WsAboutCVActivity.class);
        if (mCurrentContext != null) {
            mCurrentContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Follows the shared pattern: the passed context fills an empty field, and the stored context
     * starts the language screen.
     */
    public void showWSLanguageCVActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showLoginActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), WSLanguageCVActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens SettingActivity through the stored context and finishes the caller when requested.
     */
    public void showSettingActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showHomepageActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), SettingActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    public void showCommonProblemActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showCommonProblemActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), CommonProblemActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    public void showUseTutorialsActivity(Context context, boolean closePreActivity) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "showUseTutorialsActivity()");
        Intent intent = new Intent(WDApplication.getInstance().getApplicationContext(), UseTutorialsActivity.class);
        faultTolerantContext(context);
        mCurrentContext.startActivity(intent);
        if (closePreActivity) {
            ((Activity) context).finish();
        }
    }

    private void showErrorDialog(int errorType) {

    }

}

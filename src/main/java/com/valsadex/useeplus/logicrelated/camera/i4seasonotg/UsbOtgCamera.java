/*
 * Drives a USB video-class camera over OTG through UVCCameraHelper and reports everything to a
 * CameraEventObserver. Each preview frame arrives as a byte array and is turned into a bitmap. The
 * bitmap is then cropped for zoom and, when enabled, mirrored, rotated and made grayscale before
 * it goes to the observer. Photos are saved on a background thread. Video recording uses a Timer
 * that hands the latest frame (mBitmap) to the shared recorder until the recorder calls back with
 * the result. Call initProgrammeSdk first so detach broadcasts mark the camera offline.
 * startOpenOtg then builds the helper that the resolution, preview and attach callbacks all use.
 */
package com.valsadex.useeplus.logicrelated.camera.i4seasonotg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import com.valsadex.useeplus.logicrelated.camera.CameraConstant;
import com.valsadex.useeplus.logicrelated.camera.CameraEventObserver;
import com.valsadex.useeplus.logicrelated.camera.ICameraProgramme;
import com.valsadex.useeplus.logicrelated.camera.bean.CameraFirmInfo;
import com.valsadex.useeplus.logicrelated.camera.bean.ResolutionInfo;
import com.valsadex.useeplus.logicrelated.recoder.ValsadexRecoderInstanse;
import com.valsadex.useeplus.logicrelated.recoder.RecoderVideoRunable;
import com.valsadex.useeplus.uirelated.otherabout.FunctionSwitch;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.FileUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.ImgUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.media.OperateLocalMedia;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.rensabex.OtgCameraInfo.OtgCameraPic;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsbOtgCamera implements ICameraProgramme, CameraViewInterface.Callback, com.jiangdg.usbcamera.UVCCameraHelper.OnMyDevConnectListener, AbstractUVCCameraHandler.OnPreViewResultListener, RecoderVideoRunable.RecoderDelegate, UVCCamera.LicenseDelegateListener {
    /**
     * Starts offline. Once it holds 2, cameraOnlineOrOffline leaves it unchanged, and only
     * setmOnlineStatus can change it after that.
     */
    private int mOnlineStatus = CameraConstant.DEVICE_OFFLINE;
    /**
     * Gates the Timer frames in videoRecorder. startVideoRecoder sets it, while stopVideoRecoder
     * and onRecoderAddFrameFinish clear it.
     */
    private boolean IS_RECODEER = false;
    private boolean mirrorSwitch = false;
    private CameraViewInterface mUVCCameraView;
    private UVCCameraHelper mCameraHelper;
    private CameraEventObserver mCameraEventObserver;
    private boolean Lic_Check_Error = false;

    private Activity activity;
    /**
     * When true, startOpenOtg returns at once. It is set by the surface callbacks and onConnectDev
     * and cleared on detach.
     */
    private boolean isPreview;
    /**
     * Makes onAttachDev ask for permission only once per attachment. onDettachDev resets it.
     */
    private boolean isRequest;
    public static final String ACTION_OTG_PERMISSION = "com.application.action.USB_PERMISSION";
    private Context context;
    private SpUtils spUtils;
    private boolean mResolution1080 = false;
    private Timer timer;
    /**
     * Latest processed frame, written by showBitmap and read from the Timer thread while
     * recording. It stays null until the first frame arrives.
     */
    private Bitmap mBitmap;
    private String mVideoSavePath = "";
    /**
     * Path last reported to the observer for a saved photo or video.
     */
    private String FILE_SAVE_PATH = "";
    private boolean blackWhiteModel = false;
    /**
     * Rotation in degrees applied to each frame. It is 0 (off) or one of 90, 180, 270, 360.
     */
    private int rotating = 0;

    /**
     * Assigns a static field, so the most recently constructed instance receives license callbacks
     * from every camera handler.
     */
    public UsbOtgCamera(CameraEventObserver cameraEventObserver) {
        mCameraEventObserver = cameraEventObserver;
        AbstractUVCCameraHandler.licenseDelegateListener = this;
    }

    @Override
    public void initProgrammeSdk(Context context) {
        // Kept for the save, media-update and recording paths, which need a Context.
        this.context = context;
        registerOTGReceiver(context);
    }

    /**
     * Returns true when some attached USB device has one of the accepted vendor ids, and then also
     * marks the camera online. A missing UsbManager gives false.
     */
    public boolean isHasOtgDevice(Context context) {
        this.context = context;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        UsbDevice usbDevice = acceptOTGDeviceInfo(usbManager);
        if (usbDevice != null) {
            cameraOnlineOrOffline(CameraConstant.DEVICE_ONLINE);
        }
        return (usbDevice != null);
    }


    /**
     * Ignored while a preview is running. A null view skips setup, so mCameraHelper stays unset.
     */
    public void startOpenOtg(Activity activity, CameraViewInterface mUVCCameraView) {
        if (isPreview) {
            return;
        } else {
            this.activity = activity;
            this.mUVCCameraView = mUVCCameraView;
            if (mUVCCameraView != null) {
                initVideoView();
            }
        }
    }

    /**
     * 接受到启动指令
     */
    private void initVideoView() {
        // CameraView初始化
        mCameraHelper = UVCCameraHelper.getInstance();
        mUVCCameraView.setCallback(this);
        mCameraHelper.initUSBMonitor(activity, mUVCCameraView, this);
        mCameraHelper.setOnPreviewFrameListener(this);
        if (mCameraHelper != null) {
            // The argument 0 picks the first device in the helper's device list.
            mCameraHelper.requestPermission(0);
        }
    }

    /**
     * Does nothing until startOpenOtg has created the helper.
     */
    public void registerUSB() {
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    /**
     * Unregisters the USB monitor before releasing the helper. Both steps are skipped when the
     * helper was never created.
     */
    public void releaseOTG() {
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void resetConnect2DevChange() {

    }

    @Override
    public void disconnectDev() {
        //手机通知摄像机函数
    }

    @Override
    public void resolutionSet(ResolutionInfo resolutionInfo) {
        //设置分辨率
        mCameraHelper.updateResolution(resolutionInfo.wWidth, resolutionInfo.wHeight);
        mCameraEventObserver.sendAllEventResponse2SetResolutionObserver(true);
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "resolutionSet: ");
    }

    @Override
    public void cameraOnlineOrOffline(int isOnline) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "上线状态  isOnline :" + isOnline);
        // Example: if the status is 0 and isOnline is 1, it becomes 1. If the status is already 2,
        // it stays 2 whatever isOnline is.
        mOnlineStatus = mOnlineStatus != 2 ? isOnline : mOnlineStatus;
        if (isOnline == CameraConstant.DEVICE_OFFLINE)
            stopVideoRecoder();
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, 7);
    }

    @Override
    public void licenseCheck() {
        // Clears the error flag and always reports a passed check.
        Lic_Check_Error = false;
        LogWD.writeMsg(this, 2, "licenseCheckCommand：" + " = " + true);
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(true, 7);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // Stores the frame before forwarding it, so a running recording Timer picks up the newest
        // image.
        mBitmap = bitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap, CameraConstant.USB_OTG_PROGRAMME);
    }


    @Override
    public void setStatus(int what, int arg1) {

    }

    @Override
    public void acceptResolutionList() {
        ArrayList<ResolutionInfo> TheResolutionList = new ArrayList<>();
        //获取分辨率
        List<Size> supportedSizes = mCameraHelper.getSupportedPreviewSizes();
        List<String> existingWidth = new ArrayList<>();
        if (supportedSizes != null && supportedSizes.size() != 0) {
            for (Size size : supportedSizes) {
                // Duplicates are detected by the sum of width and height. For example, 640x480
                // records "1120", so a later 800x320 is skipped as well. Sizes with width 160 or
                // 176 still record their sum even though they are left out of the list.
                if (size != null && !existingWidth.contains(String.valueOf(size.width + size.height))) {
                    existingWidth.add(String.valueOf(size.width + size.height));
                    if (size.width != 160 && size.width != 176) {
                        ResolutionInfo info = new ResolutionInfo();
                        info.wWidth = size.width;
                        info.wHeight = size.height;
                        TheResolutionList.add(info);
                    }
                }
            }
        }
        mCameraEventObserver.sendAllEventResponse2ResolutionObserver(TheResolutionList, CameraConstant.USB_OTG_PROGRAMME);
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "acceptResolutionList: ");
    }

    @Override
    public void acceptCurrentResolution() {
        ResolutionInfo info = new ResolutionInfo();
        //当前分辨率
        info.wWidth = mCameraHelper.getPreviewWidth();
        info.wHeight = mCameraHelper.getPreviewHeight();
        mCameraEventObserver.sendAllEventResponse2CurrentResolutionObserver(info, CameraConstant.USB_OTG_PROGRAMME);
        LogWD.writeMsg(this,LogManagerWD.MODE_DATA,"acceptCurrentResolution: ");
    }

    @Override
    public void acceptKeyPressStatus(int keyType) {
        //获取相关按键值
        LogWD.writeMsg(this,LogManagerWD.MODE_DATA,"acceptKeyPressStatus keyType: " + keyType);
        mCameraEventObserver.sendAllEventKeyPressStatus2KeyObserver(keyType, CameraConstant.USB_OTG_PROGRAMME);
    }

    @Override
    public void acceptFwInfo() {
        CameraFirmInfo cameraFirmInfo = new CameraFirmInfo();
        cameraFirmInfo.setSsid("TYPE-C/Micro USB");
        cameraFirmInfo.setVersion("00");
        cameraFirmInfo.setVendor("TYPE-C/Micro USB");
        cameraFirmInfo.setProduct("TYPE-C/Micro USB");
        mCameraEventObserver.sendAllEventResponse2FWObserver(true, cameraFirmInfo, CameraConstant.USB_OTG_PROGRAMME);
    }

    public String getCurrentDeviceSsid() {
        return "USB";
    }

    @Override
    public void gyroscopeChangeAngle(float x, float y) {

    }

    @Override
    public void setGyroscopeSwitch(boolean isOpen) {

    }

    @Override
    public void acceptLicenseFinish(byte[] authbuff) {

    }

    @Override
    public void acceptThreshold(int Threshold) {

    }

    @Override
    public void takePhoto(Bitmap bitmap) {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo");
        new Thread() {
            @Override
            public void run() {
                boolean isSave = false;
                if (bitmap != null) {
                    isSave = isSavePhotoSuccful(bitmap);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSave, isSave ? FILE_SAVE_PATH : "", 1);
            }
        }.start();
    }

    private boolean isSavePhotoSuccful(Bitmap bitmap) {
        boolean result = true;
        try {
            // The timestamp becomes the file name, with colons replaced by underscores so the name
            // is valid on the file system.
            String fileSave = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            File fileT = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
            if (!fileT.exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
            }
            // From API 29 (Q) the bitmap is written through FileUtil.saveBitmap by name. Older
            // versions write a JPEG straight to a path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = takePhoto2HightVersion(fileSave, bitmap);
            } else {
                result = takePhoto2LowerVersion(fileSave, bitmap);
            }
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo save: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private boolean takePhoto2HightVersion(String fileSave, Bitmap bitmap) {
        boolean result = FileUtil.saveBitmap(context, bitmap, "Photo_" + fileSave);
        if (result) {
            // The reported path is assembled from the save folder, name and photo suffix, not
            // returned by saveBitmap.
            FILE_SAVE_PATH = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Photo_" + fileSave + Constant.SAVE_PHOTO_SUFFIX;
            OperateLocalMedia.getInstance().updateMediaSqlite(context, FILE_SAVE_PATH);
        }
        return result;
    }

    private boolean takePhoto2LowerVersion(String fileSave, Bitmap bitmap) {
        String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Photo_" + fileSave + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo savePath: " + savePath);
        // The result of creating the file is only logged. The JPEG write that follows decides
        // success.
        boolean isCreat = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo creat savePath: " + isCreat);
        boolean result = FileUtil.saveBitmapAsJpeg(bitmap, savePath);
        if (result) {
            FILE_SAVE_PATH = savePath;
            OperateLocalMedia.getInstance().updateMediaSqlite(context, savePath);
        }
        return result;
    }

    @Override
    public void startVideoRecoder() {
        String fileSave = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            File outFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(), "Video_" + fileSave + Constant.SAVE_VIDEO_SUFFIX);
            // Removes any file with the same name. A failure to create the new file is only
            // printed, and recording continues with that path.
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVideoSavePath = outFile.getAbsolutePath();
        } else {
            String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_" + fileSave + Constant.SAVE_VIDEO_SUFFIX;
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo savePath: " + savePath);
            mVideoSavePath = savePath;
            // Below API 29 the final path is known now, so it is reported unchanged when recording
            // finishes.
            FILE_SAVE_PATH = savePath;
        }
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "startRecoder: mWidth : " + Constant.BITMAP_WIDTH + "  mHeight: " + Constant.BITMAP_HEIGHT);
        IS_RECODEER = true;
        // Cancels any earlier Timer so that only one frame feeder runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoRecorder(mBitmap);
            }
        }, 0, 83);
        // Width and height are those of the last frame processed in onPreviewResult, which writes
        // them into Constant.
        ValsadexRecoderInstanse.getInstance().startRecoder(mVideoSavePath, Constant.BITMAP_WIDTH, Constant.BITMAP_HEIGHT, this);
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "startAviVideoRecord: ");
    }

    /**
     * Runs on the Timer thread and passes the current mBitmap. No frame is added once IS_RECODEER
     * is false.
     */
    private void videoRecorder(Bitmap bitmap) {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "videoRecorder: " + IS_RECODEER);
        if (IS_RECODEER) {
            ValsadexRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }

    @Override
    public void onRecoderAddFrameFinish(boolean isRecordOK) {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "onRecoderAddFrameFinish: " + isRecordOK);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        // On API 29 and above, the private movie file is copied to shared storage and then
        // deleted. FILE_SAVE_PATH then names the shared copy; if the copy fails, the private file
        // is kept and named instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file1 = new File(mVideoSavePath);
            if (FileUtil.copyPrivateToPictures(context, file1.getAbsolutePath(), file1.getName())) {
                file1.delete();
                FILE_SAVE_PATH = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + file1.getName();
            } else {
                FILE_SAVE_PATH = mVideoSavePath;
            }
        } else {
            // Below API 29 the file is already in the shared folder, so it is only registered with
            // the media store.
            OperateLocalMedia.getInstance().updateMediaSqlite(context, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isRecordOK, FILE_SAVE_PATH, 2);
    }

    @Override
    public void stopVideoRecoder() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        ValsadexRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "sendFinishRecoder: ");
    }

    @Override
    public void sendLowerBattery(int percentage) {
    }

    @Override
    public void sendLongTimePrompt(boolean type) {

    }

    @Override
    public void sendBatteryAndChargingStatus(int mBatteryThreshold, float voltage, int chrgint) {
    }

    /**
     * Writes the status directly, bypassing the rule in cameraOnlineOrOffline that keeps the value
     * 2.
     */
    public void setmOnlineStatus(int mOnlineStatus) {
        this.mOnlineStatus = mOnlineStatus;
    }

    public int ismOnlineStatus() {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "ismOnlineStatus： " + mOnlineStatus);
        return mOnlineStatus;
    }

    public UVCCameraHelper getmCameraHelper() {
        return mCameraHelper;
    }

    /**
     * Returns the same value as ismOnlineStatus and differs only in the log text.
     */
    public int ismIsOnline() {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "ismIsOnline： " + mOnlineStatus);
        return mOnlineStatus;
    }

    /**
     * Read for every frame in onPreviewResult, so the change takes effect on the next frame.
     */
    public void mirrorSwitch(boolean mSwitch) {
        mirrorSwitch = mSwitch;
    }

    /**
     * In the shown code only licenseCheck writes this flag, and it sets it to false.
     */
    public boolean isLic_Check_Error() {
        return Lic_Check_Error;
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    /**
     * The filter also carries the permission action, but only a device detach acts here, by
     * marking the camera offline, which also stops recording.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "BroadcastReceiver：监听到的广播action： " + action);
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                cameraOnlineOrOffline(CameraConstant.DEVICE_OFFLINE);
            }
        }
    };

    @Override
    public void onAttachDev(UsbDevice device) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "onAttachDev：");
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            return;
        }
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
            }
        }
    }


    @Override
    public void onDisConnectDev(UsbDevice device) {

    }


    @Override
    public void onDettachDev(UsbDevice device) {
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "usb onDettachDev 掉线");
        // Static flag on UVCCamera, so it affects every camera instance.
        UVCCamera.mIsReset = true;
        isPreview = false;
        releaseOTG();
        cameraOnlineOrOffline(CameraConstant.DEVICE_OFFLINE);
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "connecting：");
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
        }
    }

    /**
     * Returns the first device whose vendor id matches one of four accepted constants, or null if
     * none does. The product id is only logged. HashMap iteration order is not defined, so with
     * several matching devices the one picked is unspecified.
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager usbManager) {
        UsbDevice usbDevice = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            int productId = device.getProductId();
            int vendorId = device.getVendorId();
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "符合厂商型号: " + productId + " " + vendorId);
            if (CameraConstant.USB_VID3 == vendorId) {
                usbDevice = device;
                break;
            } else if (CameraConstant.USB_VID4 == vendorId) {
                usbDevice = device;
                break;
            } else if (CameraConstant.USB_VID5 == vendorId) {
                usbDevice = device;
                break;
            } else if (CameraConstant.USB_VID6 == vendorId) {
                usbDevice = device;
                break;
            }
        }
        return usbDevice;
    }

    /**
     * OTG数据回调
     *
     * @param yuv
     */
    @Override
    public void onPreviewResult(byte[] yuv) {
        Bitmap bitmap = ImgUtil.byteToBitmap(yuv);
        bitmap = ImgUtil.cuttingZoom(bitmap, FunctionSwitch.zoomRratios);
        if (mirrorSwitch) {//镜像
            bitmap = ImgUtil.mirrorBitmap(bitmap, true, false);
        }
        if (rotating > 0){
            bitmap = ImgUtil.rotateBitmap(bitmap, rotating);
        }
        if (isBlackWhiteModel()){
            bitmap = ImgUtil.handleImageEffect(bitmap, false, 0, true, 0, false, 0);
        }
        // Sizes are measured after every transform and published for startVideoRecoder to use as
        // the recording size.
        Constant.BITMAP_WIDTH = bitmap.getWidth();
        Constant.BITMAP_HEIGHT = bitmap.getHeight();
        showBitmap(bitmap);
    }

    @Override
    public void setData(int type, OtgCameraPic picData) {
    }

    @Override
    public void deviceTakePhotoClick() {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "按键拍照");
        acceptKeyPressStatus(CameraConstant.KEY_TYPE_TAKEPHOTO);
    }

    @Override
    public void deviceZoomClick() {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "UP");
        acceptKeyPressStatus(CameraConstant.KEY_TYPE_ZOOM_MAGNIFY);
    }

    public boolean isBlackWhiteModel() {
        return blackWhiteModel;
    }

    public void setBlackWhiteModel(boolean blackWhiteModel) {
        this.blackWhiteModel = blackWhiteModel;
    }

    /**
     * 旋转图片
     *
     */
    public void setRotating() {
        if (rotating == 360)
            rotating = 0;
        rotating += 90;
    }

    public int getRotating() {
        return rotating;
    }

    /**
     * A value of 0 fails the rotating > 0 test in onPreviewResult, so frames are no longer
     * rotated.
     */
    public void clearRotating() {
        rotating = 0;
    }

    /**
     * Above API 33 (TIRAMISU) it uses the overload that takes an export flag, because from API 34
     * a receiver registered at run time for non-system broadcasts must declare whether it is
     * exported.
     */
    private void registerOTGReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_OTG_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mUsbReceiver, filter);
        }
    }
}

/*
 * Drives a USB OTG camera. It finds an attached device by vendor id, asks for USB permission,
 * opens the camera through OtgCameraApi on a worker thread and then marks it online. Frames then
 * arrive through setData, are decoded, transformed (zoom or crop, gyroscope angle, mirror,
 * rotation, black-and-white) and passed to the CameraEventObserver, and while recording each frame
 * is also fed to the RecodeInstans encoder. mOnlineStatus gates frame processing; mBitmap,
 * changeWidth/changeHeight and FILE_SAVE_PATH are shared by display, photo saving, recording and
 * media scanning. initProgrammeSdk must register the receiver before isHasOtgDevice, or the
 * permission reply is never handled, and recording needs at least one frame already shown.
 */
package com.valsadex.useeplus.logicrelated.camera.i4seasonmfi;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Size;

import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.logicrelated.camera.CameraConstant;
import com.valsadex.useeplus.logicrelated.camera.CameraEventObserver;
import com.valsadex.useeplus.logicrelated.camera.ICameraProgramme;
import com.valsadex.useeplus.logicrelated.camera.bean.ResolutionInfo;
import com.valsadex.useeplus.logicrelated.encoder.RecodeInstans;
import com.valsadex.useeplus.logicrelated.encoder.RecordParams;
import com.valsadex.useeplus.logicrelated.recoder.RecoderVideoRunable;
import com.valsadex.useeplus.uirelated.otherabout.FunctionSwitch;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.FileUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.ImgUtil;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.media.OperateLocalMedia;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.rensabex.OtgCameraApi;
import com.rensabex.OtgCameraInfo.OtgCameraPic;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

/**
 * Serves as both the camera programme the app drives and the delegate that the frame recorder
 * calls back when it finishes.
 */
public class ValsadexMfiCamera implements ICameraProgramme, RecoderVideoRunable.RecoderDelegate {
    private Context mContext;
    private CameraEventObserver mCameraEventObserver;
    private UsbManager mUsbManager;
    private boolean mDevViceoFirstClick = true;
    /**
     * Set by startSendRecoder once the encoder has started and cleared by sendFinishRecoder;
     * videoRecorder passes frames to the encoder only while it is true.
     */
    private boolean IS_RECODEER = false;
    private Timer timer;
    private PendingIntent mPermissionIntent;
    public static final String ACTION_OTG_PERMISSION = "com.application.action.USB_PERMISSION";

    /**
     * Action of the PendingIntent built in isHasOtgDevice; the receiver matches this string to
     * route the permission reply to requestPremissionHandler.
     */
    public static final String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";

    //默认是未连接状态
    private int mOnlineStatus = CameraConstant.DEVICE_OFFLINE;
    private boolean mIsScamError = false;
    /**
     * Last gyroscope angle seen; it is updated on each frame that has gyroscope data.
     */
    private float mLastAngle = 0;
    private Bitmap mBitmap;
    /**
     * Raw bytes of the last frame that decoded successfully.
     */
    private byte[] mRecoderData;
    /**
     * Counts frames with non-empty data, including ones that later fail to decode.
     */
    private int ACCEPT_NUM = 0;
    /**
     * Path of the last photo or video. The media scanner client reads it when it connects, so it
     * must be set before mMs.connect().
     */
    private String FILE_SAVE_PATH = "";
    private MediaScannerConnection mMs;
    private String mVideoSavePath = "";
    public static final int CHECK_HAS_PIC = 0x4c7;

    /**
     * Static, so one value covers every instance; licenseCheck reports it as is and the
     * constructor thread polls it.
     */
    public static boolean LICENSE_CHECK_ISOK = false;

    //磨砂mfi设备对象
    private OtgCameraPic mOtgCameraPic;


    /**
     * Watchdog: setData reposts CHECK_HAS_PIC one second ahead on every frame, so this only runs
     * after a second without frames. It takes the camera offline only if the status is online, the
     * application's start flag is false and no matching USB device is listed any more.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == CHECK_HAS_PIC) {
                // 只在在线状态下检查
                if (mOnlineStatus == CameraConstant.DEVICE_ONLINE) {
                    //相机状态是在线,但当前接口并没有初始化
                    if (!WDApplication.getInstance().isCurrentIsStart() && !isHasDevice(mContext)) {
                        //释放掉相机
                        cameraOnlineOrOffline(CameraConstant.DEVICE_OFFLINE);
                    }
                }
            }
        }
    };

    /**
     * The started thread logs LICENSE_CHECK_ISOK every five seconds until it becomes true and then
     * ends; it changes no state. mOtgCameraPic starts as an empty frame object.
     */
    public ValsadexMfiCamera(CameraEventObserver cameraEventObserver) {
        mCameraEventObserver = cameraEventObserver;
        mOtgCameraPic = new OtgCameraPic();
        new Thread(() -> {
            while (true) {
                LogWD.writeMsg(this, 2, "MFI是否认证通过：" + LICENSE_CHECK_ISOK);
                if (!LICENSE_CHECK_ISOK) {
                    //证书没有认证通过
                    try {
                        Thread.sleep(1000 * 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }).start();
    }

    /**
     * Saves the context, builds the permission PendingIntent and then looks for a device. The
     * result reports only that a matching device is listed: true is returned even while permission
     * is still pending or if opening fails later.
     */
    public boolean isHasOtgDevice(Context cont) {
        mContext = cont;
        mUsbManager = (UsbManager) cont.getSystemService(Context.USB_SERVICE);
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        intent.setPackage(cont.getPackageName());

        // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the reply,
        // which requestPremissionHandler reads.
        mPermissionIntent = PendingIntent.getBroadcast(cont, 0, intent, PendingIntent.FLAG_MUTABLE);

        //没有找到OTG的Manager退出OTG的启动
        if (mUsbManager == null) {
            return false;
        }
        UsbDevice usbDevice = acceptOTGDeviceInfo(mUsbManager);

        //设备存在
        if (usbDevice != null) {
            initDeviceSDK(cont, usbDevice);
        }

        return usbDevice != null;
    }

    /**
     * 检测是否有设备连接
     *
     * @param cont
     * @return
     */
    private boolean isHasDevice(Context cont) {
        // Refreshes mUsbManager only; unlike isHasOtgDevice it opens nothing. The watchdog and the
        // detach handler use it.
        mUsbManager = (UsbManager) cont.getSystemService(Context.USB_SERVICE);

        //没有找到OTG的Manager退出OTG的启动
        if (mUsbManager == null) {
            return false;
        }
        UsbDevice usbDevice = acceptOTGDeviceInfo(mUsbManager);

        //设备存在
        return usbDevice != null;
    }

    /**
     * 遍历当前设备信息
     *
     * @param manager 设备管理器
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager manager) {
        // Returns the first listed device whose vendor id matches either constant; the product id
        // is only logged. HashMap order is unspecified, so with two matching devices which one is
        // picked is not fixed.
        UsbDevice mDevice = null;
        // 获取设备列表
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        //遍历设备列表,判定是否有磨砂设备
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            int productId = usbDevice.getProductId();
            int venderId = usbDevice.getVendorId();
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "符合厂商型号: " + productId + " " + venderId);

            //指定生产厂商
            if (CameraConstant.USB_VID1 == venderId || CameraConstant.USB_VID2 == venderId) {
                mDevice = usbDevice;
                break;
            }
        }

        return mDevice;
    }

    /**
     * 初始化插件
     *
     * @param device USB设备对象
     */
    private void initDeviceSDK(Context cont, UsbDevice device) {
        //开始拥有权限
        boolean permi = mUsbManager.hasPermission(device);
        // Requesting permission is asynchronous. The camera is then opened from
        // requestPremissionHandler when the ACTION_USB_PERMISSION broadcast arrives.
        if (!permi) {
            LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "tryAttcheOTGDeviceHandle：OTG没有权限，请求授权！");
            mUsbManager.requestPermission(device, mPermissionIntent);
        } else {
            LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "initDeviceSDK：OTGDeviceHandle发现OTG设备授权成功！");
            //打开相机
            openOtgCamera(cont, device);
        }
    }

    /**
     * 申请权限
     *
     * @param context 上下文
     * @param intent  intent对象
     */
    private void requestPremissionHandler(Context context, Intent intent) {
        // A missing EXTRA_PERMISSION_GRANTED defaults to false and counts as a denial. The
        // mUsbManager check requires isHasOtgDevice to have run first.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            if (mUsbManager != null && device != null) {
                //打开相机
                openOtgCamera(context, device);
            }
        } else {
            LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "requestPremissionHandler：OTG授权失败！，device" + device);
        }
    }

    /**
     * 打开OTG相机
     *
     * @param mContext  上下文
     * @param useDivice 相机对象
     */
    private void openOtgCamera(Context mContext, final UsbDevice useDivice) {
        // The open runs on a new thread. A non-zero code leaves the status unchanged; zero marks
        // the camera online, which notifies the observer from that worker thread.
        LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "opencamrea()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mContext here is the method parameter, which shadows the field of the same name.
                int code = OtgCameraApi.getInstance().openOtgCamera(mContext, useDivice);
                LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "opencamrea() code: " + code);
                if (code != 0) {
                    //打开设备异常错误
                    return;
                }
                cameraOnlineOrOffline(CameraConstant.DEVICE_ONLINE);
            }
        }).start();
    }


    @Override
    public void releaseCamera() {
        //在线时释放相机
        if (mOnlineStatus == CameraConstant.DEVICE_ONLINE) {
            // Acting only when online keeps a repeated release from destroying the module and
            // notifying the observer twice.
            cameraOnlineOrOffline(CameraConstant.DEVICE_OFFLINE);
        }
    }

    /**
     * 接收MFI数据
     *
     * @param cameraPic 图传数据
     */
    private void acceptImageData(OtgCameraPic cameraPic) {
        // An empty frame is dropped before counting. If data is null this throws, and setData
        // catches and logs the exception.
        if (cameraPic.data.length <= 0) {
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "图传数据出错");
            return;
        }
        this.mOtgCameraPic = cameraPic;

        ACCEPT_NUM++;

        // Receives the byte length of the frame; acceptThreshold forwards only every other call.
        acceptThreshold(cameraPic.data.length);

        //物理按键事件处理
        physicalKeysHandler(cameraPic.picbutton);

        Bitmap mBit = null;
        // Type 1 decodes the raw bytes; type 2 needs the whole frame object and the context. Any
        // other type leaves mBit null and the frame is dropped.
        if (cameraPic.type == 1) {
            mBit = ImgUtil.byteToBitmap(cameraPic.data);
        } else if (cameraPic.type == 2) {
            mBit = ImgUtil.byteToBitmap(cameraPic, mContext);
        }
        if (mBit == null) {
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "图传数据出错");
            return;
        }

        // Updated only after a successful decode.
        mRecoderData = cameraPic.data;

        //处理mfi拓展功能
        Bitmap showBit = ImgUtil.cuttingZoom(mBit, FunctionSwitch.zoomRratios);

        // When this branch runs it starts again from mBit, so it replaces the zoomed bitmap rather
        // than cropping it. Cropping needs BITMAP_ORIGINAL off and hasg equal to 1 on the frame.
        if (CameraConstant.BITMAP_ORIGINAL == false && cameraPic.hasg == 1) {
            showBit = ImgUtil.cropBitmap(mBit);
            //陀螺仪
            if (CameraConstant.GYROSCOPE_SWITCH) {
                float angle = cameraPic.angle;
                // Only the absolute angle drives the rotation; angleChange is just logged. For
                // example, a previous angle of 10 and a new one of 25 logs a change of 15 and
                // rotates by 25. mLastAngle is logged after the update, so it equals angle.
                float angleChange = angle - mLastAngle;
                mLastAngle = angle;
                LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "角度：" + angle + "  变化角度： " + angleChange + "  mLastAngle： " + mLastAngle);
                showBit = ImgUtil.rotateBitmapKeepSize(showBit, mLastAngle);
            }
        }

        // Order matters: mirroring happens before the user rotation, then black-and-white. With a
        // 90° turn, mirroring after rotating would flip along the other axis.
        if (mirrorSwitch) {
            //进行镜像矩阵变换
            showBit = ImgUtil.mirrorBitmap(showBit, true, false);
        }


        // setRotating only produces 0 or 90.
        if (rotating > 0) {
            showBit = ImgUtil.rotateBitmap(showBit, rotating);
        }

        if (isBlackWhiteModel()) {
            showBit = ImgUtil.handleImageEffect(showBit, false, 0, true, 0,
                    false, 0);
        }

        //设置图片参数
        Constant.BITMAP_WIDTH = showBit.getWidth();
        // Published after every transform, so a 90° rotation swaps the width and height stored
        // here.
        Constant.BITMAP_HEIGHT = showBit.getHeight();

        //显示Bitmap
        showBitmap(showBit);
    }


    /**
     * 物理按钮事件处理
     *
     * @param picButton
     */
    private void physicalKeysHandler(int picButton) {
        // #define	BUTTON_PHSICAL_TAKEPIC	0x01	// 物理拍照
        //#define	BUTTON_PHSICAL_RECORD	0x02	// 物理录制
        if (picButton == 0x01) {
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "物理拍摄按键");
            acceptKeyPressStatus(CameraConstant.KEY_TYPE_TAKEPHOTO);
        }

        // Only the values 0x01 and 0x02 are acted on. The record button always sends
        // KEY_TYPE_RECODE_BEGIN from here; any other value is ignored.
        if (picButton == 0x02) {
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "物理录制按键 开始");
            acceptKeyPressStatus(CameraConstant.KEY_TYPE_RECODE_BEGIN);
        }
    }

    @Override
    public void initProgrammeSdk(Context context) {
        // Registers the USB receiver that handles permission replies and detaches; call this
        // before isHasOtgDevice.
        mContext = context;
        registerOTGReceiver(context);
    }

    /**
     * Destroys the module without changing mOnlineStatus, stopping a recording or notifying the
     * observer, unlike going offline through cameraOnlineOrOffline.
     */
    @Override
    public void disconnectDev() {
        //摧毁OTG设备
        OtgCameraApi.getInstance().destoryUStorageDeviceModule();
    }

    @Override
    public void resetConnect2DevChange() {

    }

    /**
     * 31 (DEVICE_OFFLINE, also the starting status) means offline; 33 means online.
     */
    @Override
    public void cameraOnlineOrOffline(int isOnline) {
        // The status is stored first. Going offline also resets rotation, stops any recording (the
        // encoder then reports the file through recoderEnd) and destroys the module. Either way
        // the observer is told afterwards.
        mOnlineStatus = isOnline;
        if (isOnline == CameraConstant.DEVICE_OFFLINE) {
            clearRotating();
            sendFinishRecoder();
            OtgCameraApi.getInstance().destoryUStorageDeviceModule();
        }
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, 6);
    }

    @Override
    public void licenseCheck() {
        // Passes the static flag to the observer along with the code 1.
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(LICENSE_CHECK_ISOK, 1);
    }

    @Override
    public void setData(int dataType, OtgCameraPic data) {
        // The watchdog is rearmed on every call, even when the frame itself is dropped for being
        // offline or for having no bitmap listener. Exceptions are logged and swallowed, so a bad
        // frame only loses that frame.
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "mfi收到图传数据  mIsOnline: " + mOnlineStatus);
        try {
            //只要收到了图传数据,那么就将handler相关的消息清除掉,然后延迟1s钟,检查是否还没有收到图传数据
            if (WDApplication.getInstance().isCurrentIsStart() == false) {
                // Removing before reposting moves the check to one second after the latest frame;
                // frames arriving every 66 ms keep it from ever firing.
                handler.removeMessages(CHECK_HAS_PIC);
                handler.sendEmptyMessageDelayed(CHECK_HAS_PIC, 1000);
            }
            //状态是在线，一旦收到数据，就开始替换
            if (mOnlineStatus == CameraConstant.DEVICE_ONLINE) {
                if (mCameraEventObserver.getOnAcceptBitmapListenerList().size() > 0) {
                    acceptImageData(data);
                }
            }
        } catch (Exception e1) {
            LogWD.writeMsg(this, LogManagerWD.MODE_DATA, e1.getMessage());
            e1.printStackTrace();
        }
    }

    @Override
    public void sendBatteryAndChargingStatus(int mBattery, float mChargingInfo, int mCharging) {
        //MFI不需要显示
    }

    @Override
    public void sendLowerBattery(int tag) {
        //MFI与电池无关
    }

    @Override
    public void sendLongTimePrompt(boolean isPrompt) {
        // Passed straight through to the observer.
        mCameraEventObserver.sendAllEventResponse2LongTimeObserver(isPrompt);
    }

    @Override
    public void setStatus(int type, int status) {
        //MFI不需要进行该操作
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // mBitmap keeps the last displayed frame; startSendRecoder and the fallback in getSize
        // read its size. The encoder gets the frame before the observers do.
        this.mBitmap = bitmap;
        //录制视频
        videoRecorder(mBitmap);
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(mBitmap, CameraConstant.VALSADEX_PROGRAMME_MFI);
    }

    @Override
    public void acceptKeyPressStatus(int keyType) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "acceptKeyPressStatus keyType: " + keyType);
        mCameraEventObserver.sendAllEventKeyPressStatus2KeyObserver(keyType, CameraConstant.VALSADEX_PROGRAMME_MFI);
    }

    @Override
    public void acceptResolutionList() {
        //MFI不需要获取分辨率列表
    }

    @Override
    public void acceptCurrentResolution() {
        //MFI不需要获取当前分辨率
    }

    @Override
    public void resolutionSet(ResolutionInfo resolutionInfo) {
        //MFI不需要进行设置
    }

    @Override
    public void setGyroscopeSwitch(boolean isClose) {
        //MFI不需要操作陀螺仪开关
    }

    @Override
    public void gyroscopeChangeAngle(float degreesSpiral, float degrees) {
        //MFI不需要控制陀螺仪开关角度
    }

    /**
     * 用于控制图传帧率
     */
    private boolean mIsThreshold = true;

    @Override
    public void acceptThreshold(int num) {
        // Toggles on every call, so the first call reports, the second is skipped, the third
        // reports and so on: half the frames reach the threshold observer.
        if (mIsThreshold) {
            mCameraEventObserver.sendAllEventResponse2ThresoldObserver(num, CameraConstant.VALSADEX_PROGRAMME_MFI);
        }
        mIsThreshold = !mIsThreshold;
    }

    @Override
    public void acceptFwInfo() {
        // Starts a thread whose run is empty; nothing is fetched or reported.
        new Thread() {
            @Override
            public void run() {
                //MFI模块不需要获取固件信息
            }
        }.start();
    }

    /**
     * Writes the status directly, bypassing cameraOnlineOrOffline, so no cleanup or observer
     * notification happens.
     */
    public void setmOnlineStatus(int mOnlineStatus) {
        this.mOnlineStatus = mOnlineStatus;
    }

    /**
     * 拍摄照片
     *
     * @param bitmap
     */
    @Override
    public void takePhoto(Bitmap bitmap) {
        // The shutter sound plays on the caller's thread and saving runs on a new one. A null
        // bitmap reports failure along with whatever FILE_SAVE_PATH already holds; the code 1
        // marks a photo, while video results use 2.
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo");
        UtilTools.playTakePhotoAudio(mContext);
        new Thread() {
            public void run() {
                boolean isOk = false;
                if (bitmap != null) {
                    isOk = isSavePhotoSuccful(bitmap);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isOk, FILE_SAVE_PATH, 1);
            }
        }.start();
    }

    /**
     * Target size written by both isSavePhotoSuccful and startSendRecoder. videoRecorder scales
     * each frame to whatever these hold at that moment.
     */
    int changeWidth = 1920;
    int changeHeight = 1440;

    /**
     * 保存图片是否成功
     *
     * @param bitmap
     * @return
     */
    private boolean isSavePhotoSuccful(Bitmap bitmap) {
        boolean isOk = false;
        try {
            // Scales to the size from getSize; for example, 1280x960 with no rotation becomes
            // 1920x1440.
            Size ration = getSize(bitmap.getWidth(), bitmap.getHeight());
            changeWidth = ration.getWidth();
            changeHeight = ration.getHeight();
            if (bitmap.getWidth() != changeWidth || bitmap.getHeight() != changeHeight) {
                bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, changeWidth, changeHeight);
            }
            // Colons are replaced so the timestamp can be used in a file name.
            String timeStampString = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_"); //时间戳
            String savePaths = "";
            String filename = "Photo_" + timeStampString + Constant.SAVE_PHOTO_SUFFIX;

            //创建文件夹
            savePaths = AppPathInfo.getSaveCameraDataPath2AndroidO();
            File file = new File(savePaths);
            if (!file.exists()) {
                UtilTools.createFolderInSdcard(savePaths);
            }
            savePaths = savePaths + File.separator + filename;
            // Set before saving, so it holds the new path even if the save fails.
            FILE_SAVE_PATH = savePaths;
            isOk = FileUtil.saveBitmapAsJpeg(bitmap, savePaths);
            if (isOk) {
                // One scanner connection is created lazily and reused. Each connect scans
                // FILE_SAVE_PATH, and the client disconnects once the scan completes.
                if (mMs == null) {
                    mMs = new MediaScannerConnection(mContext, connectionClient);
                }
                mMs.connect();
            }
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo save: " + isOk);
        } catch (Exception e) {
            // Any exception leaves isOk false, so the caller reports a failed photo.
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * 拍摄照片到低于手机版本
     *
     * @param timeStampString
     * @param bitmap
     */
    private boolean takePhoto2LowerVersion(String timeStampString, Bitmap bitmap) {
        //本地文件保存完成后，需要进行系统级更新，否则系统下次重启才能正确显示图片
        String fileDir = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Photo_" + timeStampString + Constant.SAVE_PHOTO_SUFFIX;
        // Creates the file first and then writes the JPEG. A successful save is registered through
        // OperateLocalMedia rather than the scanner connection.
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo savePath: " + fileDir);
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "take photo creat savePath: " + UtilTools.createFileInfSdcard(fileDir));

        //保存图片,如果保存成功，则更新系统缓存文件
        boolean isSaved = FileUtil.saveBitmapAsJpeg(bitmap, fileDir);
        if (isSaved) {
            FILE_SAVE_PATH = fileDir;
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, fileDir);
        }
        return isSaved;
    }

    /**
     * 高版本相机拍照
     *
     * @param timeStampString
     * @param bitmap
     */
    private boolean takePhoto2HightVersion(String timeStampString, Bitmap bitmap) {
        // FileUtil.saveBitmap receives only the base name; the path recorded afterwards is rebuilt
        // from the same timestamp and suffix.
        boolean isSaved = FileUtil.saveBitmap(mContext, bitmap, "Photo_" + timeStampString);
        if (isSaved) {
            String fileDir = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Photo_" + timeStampString + Constant.SAVE_PHOTO_SUFFIX;
            //本地文件保存完成后，需要进行系统级更新，否则系统下次重启才能正确显示图片
            FILE_SAVE_PATH = fileDir;
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, fileDir);
        }
        return isSaved;
    }

    /**
     * 开始录制
     */
    @Override
    public void startVideoRecoder() {
        //磨砂设备拥抱mediacodec进行视频的录制
        startSendRecoder();
    }

    /**
     * 结束录制
     */
    @Override
    public void stopVideoRecoder() {
        // Does nothing unless a recording is running.
        sendFinishRecoder();
    }


    /**
     * 开始录制视频
     */
    private void startSendRecoder() {
        // The name carries no extension here; the path goes to RecordParams as is.
        String timeStampString = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_"); //时间戳
        String savePaths = AppPathInfo.getSaveCameraDataPath2AndroidO();
        String filename = "Video_" + timeStampString;

        //创建文件夹
        File file = new File(savePaths);
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(savePaths);
        }
        savePaths = savePaths + File.separator + filename;
        FILE_SAVE_PATH = savePaths;
        mVideoSavePath = savePaths;

        //获取分辨率
        Size ration = getSize(mBitmap.getWidth(), mBitmap.getHeight());
        changeWidth = ration.getWidth();
        changeHeight = ration.getHeight();

        RecordParams params = new RecordParams();
        //设置录制视频地址
        params.setRecordPath(mVideoSavePath);
        //设置时间,如果不设置就是程序自己
        params.setRecordDuration(0);
        //设置关闭声音
        params.setVoiceClose(true);

        RecodeInstans.getInstance().startRecording(params, changeWidth, changeHeight, 15, new RecodeInstans.RecodeEndInterface() {
                    @Override
                    public void recoderEnd(String fileDir) {
                        // Invalid output is deleted and reported as a failure with an empty path.
                        // Valid output is scanned and reported with the code 2.
                        FILE_SAVE_PATH = fileDir;
                        //判断视频文件是否正常写入
                        boolean isOk = FileUtil.checkVideoFile(fileDir);
                        if (!isOk) {
                            File file = new File(fileDir);
                            file.delete();
                            //本次录制失败了
                            mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(false, "", 2);
                            return;
                        }
                        if (mMs == null) {
                            mMs = new MediaScannerConnection(mContext, connectionClient);
                        }
                        mMs.connect();
                        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(true, FILE_SAVE_PATH, 2);

                    }

                    @Override
                    public void initMediaCodecFaild(int width, int height, int fps, int colorFormat) {
                        //硬编初始化失败
                    }
                }

        );

        // The flag is set only after startRecording returns, so frames shown before that are not
        // sent to the encoder.
        IS_RECODEER = true;

        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "startAviVideoRecord: ");

    }


    /**
     * 录制视频失败/成功都走该方法
     *
     * @param isOk true: 录制成功 false: 失败
     */
    @Override
    public void onRecoderAddFrameFinish(boolean isOk) {
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "onRecoderAddFrameFinish: " + isOk);
        // From Android Q on, a file recorded outside the public pictures folder is copied there and
        // deleted, and the reported path points to the copy. A file already in that folder, or one
        // whose copy fails, stays where it is and keeps its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(mVideoSavePath);
            String videoSavePath = AppPathInfo.getSaveCameraDataPath2AndroidO();
            videoSavePath = videoSavePath + File.separator + file.getName();
            if (!videoSavePath.equals(file.getAbsolutePath())
                    && FileUtil.copyPrivateToPictures(mContext, file.getAbsolutePath(), file.getName())) {
                file.delete();
                FILE_SAVE_PATH = videoSavePath;
            }
        } else {
            // Before Q the file stays where it was recorded and is registered through
            // OperateLocalMedia using FILE_SAVE_PATH.
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, FILE_SAVE_PATH);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isOk, FILE_SAVE_PATH, 2);
    }

    private void videoRecorder(Bitmap mBitmap) {
        //准备录制摄像头
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "videoRecorder: " + IS_RECODEER);
        // Frames are forwarded only while recording, each one scaled to changeWidth by
        // changeHeight when its size differs.
        if (IS_RECODEER == false) {
            //还没有进行视频录制
            return;
        }
        Bitmap bitmap = mBitmap;
        if (mBitmap.getWidth() != changeWidth || mBitmap.getHeight() != changeHeight) {
            bitmap = ImgUtil.zoomBitmapNoRecyled(mBitmap, changeWidth, changeHeight);
        }
        RecodeInstans.getInstance().setFram(bitmap);
    }

    /**
     * 录制结束，保存视频
     */
    private void sendFinishRecoder() {
        // The flag is cleared before stopping, so a second stop request, for example going offline
        // right after stopVideoRecoder, is a no-op.
        if (IS_RECODEER == true) {
            IS_RECODEER = false;
            RecodeInstans.getInstance().stopRecording();
        }
    }


    //媒体扫描
    private MediaScannerConnection.MediaScannerConnectionClient connectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting after each scan lets the next save reconnect the same mMs.
            mMs.disconnect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Scans whatever FILE_SAVE_PATH holds when the connection comes up, passing an empty
            // MIME type.
            mMs.scanFile(FILE_SAVE_PATH, "");
        }
    };

    /**
     * Read on every frame in acceptImageData, so a change applies from the next frame on.
     */
    private boolean mirrorSwitch = false;

    public void mirrorSwitch(boolean isTrue) {
        mirrorSwitch = isTrue;
    }

    public boolean isMirrorSwitch() {
        return mirrorSwitch;
    }

    //是否拔出成功
    private boolean isPullOutLine = false;

    public boolean isPullOutLine() {
        return isPullOutLine;
    }

    public void setPullOutLine(boolean isPullOutLine) {
        this.isPullOutLine = isPullOutLine;
    }

    /**
     * 设置黑白模式
     */
    private boolean blackWhiteModel = false;

    public boolean isBlackWhiteModel() {
        return blackWhiteModel;
    }

    public void setBlackWhiteModel(boolean blackWhiteModel) {
        this.blackWhiteModel = blackWhiteModel;
    }


    /**
     * Flipped between 0 and 90 by setRotating and reset to 0 by clearRotating, which also runs
     * when the camera goes offline.
     */
    private int rotating = 0;

    public void setRotating() {
        if (rotating == 90) {
            rotating = 0;
        } else {
            rotating = 90;
        }
    }

    public int getRotating() {
        return rotating;
    }

    public void clearRotating() {
        rotating = 0;
    }

    public int ismOnlineStatus() {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE, "ismOnlineStatus： " + mOnlineStatus);
        return mOnlineStatus;
    }

    /**
     * 注册OTG 服务监听
     *
     * @param mContext
     */
    private void registerOTGReceiver(Context mContext) {
        // The filter also includes ACTION_OTG_PERMISSION, but onReceive acts only on
        // ACTION_USB_PERMISSION and detach.
        IntentFilter usbFilter = new IntentFilter(ACTION_OTG_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        //尝试一下该事件
        usbFilter.addAction(ACTION_USB_PERMISSION);
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu on, the receiver is registered as not exported; the permission intent
            // is tied to this package through setPackage.
            mContext.registerReceiver(mUsbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, usbFilter);
        }


    }

    /**
     * OTG 广播 USB操作
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "BroadcastReceiver：监听到的广播action： " + action);

            // Only the permission reply and detach are handled. A detach takes the camera offline
            // only when no camera is listed any more, not when another device was removed.
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object, so permission replies are handled one at a time.
                synchronized (this) {
                    requestPremissionHandler(context, intent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && !isHasDevice(context)) {
                //链接断开
                cameraOnlineOrOffline(CameraConstant.DEVICE_OFFLINE);
            }
        }
    };

    /**
     * 传入需要的数据
     *
     * @param width  原始图片的宽度
     * @param height 原始图片的高度
     * @return 需要的分辨率
     */
    private Size getSize(int width, int height) {
        //获取当前的图片比例
        float value = (float) Math.max(width, height) / Math.min(width, height);

        // The long-to-short side ratio is rounded to one decimal. For 1280x720: 1.777 times 10 is
        // 17.78, which rounds to 18, giving 1.8, so the size is 1920x1080, or 1080x1920 at 90/270.
        // For 640x480: 1.333 times 10 is 13.33, which rounds to 13, giving 1.3, so the size is
        // 1920x1440, or 1440x1920 at 90/270. Any other ratio, such as 1.0 or 1.6, returns
        // mBitmap's own size instead of the arguments.
        LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "value: " + value);

        // Dividing the rounded int by 10f yields exactly the same float as the literals 1.8f and
        // 1.3f, so the equality tests below match.
        float v1 = Math.round(value * 10) / 10f;
        LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "v1: " + v1);

        int mWidth = 1440;
        int mHeight = 1920;

        // 1.3  4:3   16:9 = 1.8
        if (v1 == 1.8f) {
            //设置宽度为 1920*1080 或 1080*1920
            if (rotating == 90 || rotating == 270) {
                mWidth = 1080;
            } else {
                mWidth = 1920;
                mHeight = 1080;
            }
        } else if (v1 == 1.3f) {
            if (rotating == 90 || rotating == 270) {
                mHeight = 1920;
            } else {
                mWidth = 1920;
                mHeight = 1440;
            }
        } else {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }

        return new Size(mWidth, mHeight);
    }
}

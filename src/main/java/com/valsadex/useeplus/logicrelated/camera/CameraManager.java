/*
 * Selects and drives one of two camera backends, an MFi camera and a USB OTG camera, and keeps at
 * most one of them selected in the static mProgrammeType. Backends get a shared
 * CameraEventObserver built around a main-looper Handler, whose message codes 101 to 105 change
 * the selection, the fallback status and the firmware info, and trigger listener notifications.
 * Public UI calls such as rotation, black-white mode, photo and recording go only to the backend
 * that mProgrammeType selects, so nothing reaches a device until an online message has set it.
 * Listener setters only register callbacks with the observer, keyed by CameraConstant event type.
 */
package com.valsadex.useeplus.logicrelated.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valsadex.useeplus.logicrelated.camera.bean.CameraFirmInfo;
import com.valsadex.useeplus.logicrelated.camera.i4seasonmfi.ValsadexMfiCamera;
import com.valsadex.useeplus.logicrelated.camera.i4seasonotg.UsbOtgCamera;
import com.valsadex.useeplus.uirelated.otherabout.FunctionSwitch;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.rensabex.CallBack.OtgCallBack;
import com.rensabex.OtgCameraInfo.OtgCameraPic;
import com.serenegiant.usb.widget.CameraViewInterface;

/**
 * 相机的方案选择控制  包含上下线  校验  等
 *
 * 方案如下：
 * 同一时间只能存在一个可用的 方案  也就是相机的上线设备就只有一个，
 * 不会出现同时有两个上线设备的情况
 *
 * 校验：
 * 检测到相机接入后，通过开关(CameraConstant.LICENSE_CHECK)区分是否进行校验
 */
public class CameraManager implements OtgCallBack.DeviceStatusInterface
{
    /**
     * Status returned by getDeviceOnlineStatus only while no programme is selected; message 104
     * replaces it with an error code, and the offline paths set it back to an offline value.
     */
    private int DEFALT_STATUS = CameraConstant.DEVICE_OFFLINE;//默认是下线状态
    public CameraFirmInfo mWifiCameraFirmInfo;//相机固件信息
    /**
     * Static, so every CameraManager instance reads and writes the same selection; the UI dispatch
     * methods compare it with CameraConstant values to choose a backend.
     */
    public static int mProgrammeType;//当前选择的方案 0 为未选择


    /**
     * Declared as the interface, but many methods cast it to ValsadexMfiCamera, so it must stay
     * that concrete type.
     */
    private ICameraProgramme mValsadexMfi
            ;//苹果方案
    private ICameraProgramme mUsbOtgCamera;//OTG

    /**
     * Shared by both backends and by the listener setters; it is created with mHandler and stores
     * listeners per event type.
     */
    private CameraEventObserver mCameraEventObserver;


    /**
     * Bound to the main looper, so every field change made in handleMessage runs on the UI thread,
     * one message at a time; the public getters may still read these fields from other threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // msg.obj must hold a boxed Integer status and arg1 the programme type; an obj of
                // another type makes the cast throw.
                case 101://上下线
                    int onlineStatus = (int) msg.obj;
                    int programmeType = msg.arg1;
                    Log.d("liusheng","上下线  ismIsOnline   "+onlineStatus + "  programmeType = " + programmeType+
                            "    mProgrammeType: " + mProgrammeType);
                    LogWD.writeMsg(this , 2 ,
                            "上下线 programmeType = " + programmeType+
                                    "    mProgrammeType: " + mProgrammeType);
                    online2LicenseChenck(onlineStatus , programmeType);
                    break;
                // Here msg.obj must be a Boolean result, and arg1 again carries the programme
                // type.
                case 102://校验结果
                    boolean isSuccessful = (boolean) msg.obj;
                    programmeType = msg.arg1;
                    LogWD.writeMsg(this , 8 ,
                            "license校验结果返回 isSuccessful： "+isSuccessful);
                    licenseCheckHandler(isSuccessful , programmeType);
                    break;
                case 103://固件信息
                    LogWD.writeMsg(this , LogManagerWD.MODE_PAGE ,
                            "获取固件信息 ");
                    mWifiCameraFirmInfo = (CameraFirmInfo)msg.obj;
                    break;
                // The error code becomes the fallback status but leaves mProgrammeType unchanged,
                // so callers see it only while no programme is selected.
                case 104://上线错误信息
                    LogWD.writeMsg(this , LogManagerWD.MODE_PAGE ,
                            "上线错误信息 ");
                    int errcode = (int)msg.obj;
                    DEFALT_STATUS = errcode;
                    break;
                case 105://请求查看是否下线设备
                    LogWD.writeMsg(this , LogManagerWD.MODE_PAGE ,
                            "当前方案设备掉线 查看是否掉线还是更新上线设备信息 ");
                    programmeType = msg.arg1;
                    // State is cleared only when the reporting programme is the selected one; for
                    // example, with the MFi programme selected, a drop from the OTG programme only
                    // sends an update event and keeps the selection and firmware info.
                    if(mProgrammeType == programmeType)
                    {
                        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                                "当前方案设备掉线 掉线 " );
                        mProgrammeType = CameraConstant.NONE_PROGRAMME;//如果证明是当前设备下线了，就将选择的方案置0
                        DEFALT_STATUS = CameraConstant.DEVICE_OFFLINE;
                        mWifiCameraFirmInfo = null;
                        mCameraEventObserver.sendAllEventResponse2OfflineObserver();//实施上下线  下线
                    }
                    else
                    {
                        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                                "当前方案设备掉线 更新设备信息 " );
                        mCameraEventObserver.sendAllEventResponse2UpdeviceObserver();//更新上下线  掉线  更新上线
                    }
                    break;

            }
        }
    };


    /**
     * Returns the instance created when the holder class is first initialised; JVM class
     * initialisation runs that initializer once.
     */
    public static CameraManager getInstance()
    {
        return CameraManagerWDHolder.instance;
    }

    public static class CameraManagerWDHolder
    {
        public static CameraManager instance = new CameraManager();
    }

    /**
     * Order matters: field initializers have already built mHandler, the observer must exist
     * before the backends that receive it, and registering with OtgCallBack last means getData
     * cannot arrive before mValsadexMfi is set.
     */
    public CameraManager()
    {
        mCameraEventObserver = new CameraEventObserver(mHandler);
        mValsadexMfi = new ValsadexMfiCamera(mCameraEventObserver);
        mUsbOtgCamera = new UsbOtgCamera(mCameraEventObserver);
        OtgCallBack.getInstance().setDeviceStatusInterface(this);
    }

    /**
     * 初始化各方案sdk
     */
    public void initProgrammeSdk(Context context)
    {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                "initProgrammeSdk " );
        // Both backends are initialised with the same context, whichever programme is later
        // selected.
        if(mValsadexMfi != null)
        {
            mValsadexMfi.initProgrammeSdk(context);
        }
        if(mUsbOtgCamera != null)
        {
            mUsbOtgCamera.initProgrammeSdk(context);
        }
    }

    /**
     * 目前仅记录日志
     */
    public void resetConnect2DevChange()
    {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                "resetConnect2DevChange " );
    }

    /**
     * 目前仅记录日志
     */
    public void disconnectDev()
    {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                "resetConnect2DevChange " );
    }

    /**
     * 判断otg连接
     * 是否允许进入otg界面
     */
    public void checkOtgCamera(Context context)
    {
        // Both backends are asked in turn, each on its own concrete type; nothing is returned to
        // the caller.
        if(mValsadexMfi != null)
        {
            ((ValsadexMfiCamera)mValsadexMfi).isHasOtgDevice(context);
        }
        if(mUsbOtgCamera != null)
        {
            ((UsbOtgCamera)mUsbOtgCamera).isHasOtgDevice(context);
        }

    }

    /**
     * 进入otg界面  尝试连接设备
     */
    public void openOtgCamera(Activity context ,CameraViewInterface mCameraPreview)
    {
        // Only the OTG backend opens a preview; the MFi backend is not involved here.
        if(mUsbOtgCamera != null)
        {
            ((UsbOtgCamera)mUsbOtgCamera).startOpenOtg(context, mCameraPreview);
        }
    }

    public void registerUSB()
    {
        if(mUsbOtgCamera != null)
        {
            ((UsbOtgCamera)mUsbOtgCamera).registerUSB();
        }
    }
    /**
     * 销毁otg相机  也是释放对象 的操作
     * 只有苹果方案会处理
     */
    public void destoryCamera()
    {
        // Only the MFi backend is disconnected, and only when it is the selected programme; with
        // OTG or nothing selected this does nothing.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            mValsadexMfi.disconnectDev();
        }
    }

    /************************* OTG 监听接口 **********************************/
    /**
     * Android  otg 数据回调  直接分发给苹果方案
     *
     * @param type     类型
     * @param mPic     画面数据
     */
    @Override
    public void getData(int type, OtgCameraPic mPic) {
        // Every OTG frame goes to the MFi backend, whatever mProgrammeType currently holds.
        if(mValsadexMfi != null)
        {
            mValsadexMfi.setData(type, mPic);
        }
    }

    /**
     * Status callbacks from OtgCallBack are ignored; selection changes come only through the
     * handler messages.
     */
    @Override
    public void getStatus(int status, int type) {

    }


    /**************************上下线 校验 ************************/
    /**
     * 获取相机固件信息
     *
     * 因为固件信息是方案的上线后 获得
     * 所以暂时放到方案控制里
     *
     * @return
     */
    public CameraFirmInfo getmAoaDeviceFirmInfo()
    {
        // Null until message 103 delivers firmware info, and reset to null by both offline paths.
        return mWifiCameraFirmInfo;
    }

    /**
     * 获取当前设备上下线状态（是否有设备上线）
     *
     * mProgrammeType 初始状态是  0   未选择
     *              apple  6
     *              其它方案暂时都是 7
     *
     * @return
     */
    public int getDeviceOnlineStatus()
    {
        LogWD.writeMsg(this, LogManagerWD.MODE_PAGE,
                "getDeviceOnlineStatus mProgrammeType： "+mProgrammeType);
        // With a programme selected, that backend's own status is returned and DEFALT_STATUS is
        // ignored, even if message 104 set an error code.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            return ((ValsadexMfiCamera)mValsadexMfi).ismOnlineStatus();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            return ((UsbOtgCamera)mUsbOtgCamera).ismOnlineStatus();
        }

        return DEFALT_STATUS;
    }

    /**
     * 上下线回调
     * 33 上线：记录方案  并进行校验
     * 31 下线：清空方案与固件信息
     */
    private void online2LicenseChenck(int onlineStatus , int programmeType)
    {
        LogWD.writeMsg(this, 2,
                "首次使用或与当前使用的一致才处理");
        // Only the literal codes 33 and 31 are handled; any other status leaves selection, status
        // and firmware info untouched.
        if(onlineStatus == 33)//上线了
        {
            mProgrammeType = programmeType;
            LogWD.writeMsg(this, 2,
                    "上线");
            // licenseCheckCommand assigns the same programme type again in both branches, so the
            // selection made above holds whether or not LICENSE_CHECK is on.
            licenseCheckCommand(programmeType);

        }
        else if(onlineStatus == 31)//下线了
        {
            LogWD.writeMsg(this, 2,
                    "下线");
            // Uses the literals 0 and 31 where message 105 uses named constants, and, unlike
            // message 105, notifies no listeners.
            mProgrammeType = 0;
            DEFALT_STATUS = 31;
            mWifiCameraFirmInfo = null;
        }
    }

    /**
     * 校验结果处理  将发送一个对象到上层处理
     *
     * @param isSuccessful
     */
    private void licenseCheckHandler(boolean isSuccessful , int programmeType)
    {
        if(isSuccessful)
        {
            mCameraEventObserver.sendLicenseCheckSuccessfulObserver();
        }
        else
        {
            // A failure is reported only while FunctionSwitch.isCheckError is true, and the flag
            // is cleared first, so repeated failures give one event until other code sets the flag
            // again.
            if(FunctionSwitch.isCheckError)
            {
                FunctionSwitch.isCheckError = false;
                mCameraEventObserver.sendLicenseCheckErrorAndOnlineObserver();
            }
        }

    }

    /**
     * 根据校验开关记录方案
     * @param programmeType
     */
    private void licenseCheckCommand(int programmeType)
    {
        // Both branches make the same assignment, so the switch only changes which log line is
        // written.
        if(CameraConstant.LICENSE_CHECK)
        {
            LogWD.writeMsg(this, 2,
                    "校验开关 打开");
            mProgrammeType = programmeType;
        }
        else
        {
            LogWD.writeMsg(this, 2,
                    "校验开关 关闭");
            mProgrammeType = programmeType;
        }
    }


    /**************************UI 界面***********************************/
    /**
     * 开启或关闭功能 （如红外 白 光等
     * 根据不同方案通过  不同接口控制
     */
    public void changeBlackWhiteModel(boolean changeModel)
    {
        // Like the other UI methods, this dispatches on mProgrammeType; with no programme selected
        // it does nothing.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            ((ValsadexMfiCamera)mValsadexMfi).setBlackWhiteModel(changeModel);
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            ((UsbOtgCamera)mUsbOtgCamera).setBlackWhiteModel(changeModel);
        }
    }

    /**
     * 获取当前白光模式
     */
    public boolean isBlackWhiteModel()
    {
        // Returns false when no programme is selected, matching the setter's no-op.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            return ((ValsadexMfiCamera)mValsadexMfi).isBlackWhiteModel();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            return ((UsbOtgCamera)mUsbOtgCamera).isBlackWhiteModel();
        }
        return false;
    }

    /**
     * 开启旋转
     */
    public void setRotating()
    {
        // Each backend applies rotation through its own concrete method.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            ((ValsadexMfiCamera)mValsadexMfi).setRotating();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            ((UsbOtgCamera)mUsbOtgCamera).setRotating();
        }

    }

    /**
     * 关闭
     */
    public void clearRotating()
    {
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            ((ValsadexMfiCamera)mValsadexMfi).clearRotating();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            ((UsbOtgCamera)mUsbOtgCamera).clearRotating();
        }
    }

    /**
     * 获取旋转参数
     * 仅苹果方案
     */
    public int getRotating()
    {
        // The OTG programme and the unselected state both give 0.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            return ((ValsadexMfiCamera)mValsadexMfi).getRotating();
        }
        return 0;
    }

    /*******************************************************/
    public boolean getGyroscopeSwitch() {
        // These members return fixed values and ignore their arguments, whatever programme is
        // selected.
        return false;
    }

    public void setGyroscopeSwitch(boolean gyroscopeSwitchenable) {

    }

    public int getLight() {
        return 0;
    }
    public boolean setLight(int index) {
        return false;
    }

    public String getDeviceModel() {
        return "";
    }

    /**
     * Always null, so the replay in setOnAcceptBitmapListener never sends a frame.
     */
    public Bitmap getCurrentCatchBitmap() {
        return null;
    }

    /**
     * 获取相机固件信息
     * @param listener
     */
    public void acceptFwInfo(CameraEventObserver.OnAcceptFwInfoListener listener) {
        // Only registers the listener; no backend is asked for firmware info here.
        addEventObserverListenser(CameraConstant.EVENT_FW_INFO,listener);
    }


    /**
     * 拍照
     * @param listener
     */
    public void takePhoto(Bitmap bitmap , CameraEventObserver.OnTakePhotoOrRecoderListener listener) {
        // The listener is registered before capture starts so the result event has a receiver;
        // with no programme selected it is still added, but no photo is taken.
        addEventObserverListenser(CameraConstant.EVENT_TAKE_PHOTO_RECORDERO,listener);

        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            mValsadexMfi.takePhoto(bitmap);
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            mUsbOtgCamera.takePhoto(bitmap);
        }
    }

    /**
     * 开始录像
     */
    public void startVideoRecoder() {
        // Takes no listener, while stopVideoRecoder registers one under the same
        // EVENT_TAKE_PHOTO_RECORDERO type that takePhoto uses.
        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            mValsadexMfi.startVideoRecoder();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            mUsbOtgCamera.startVideoRecoder();
        }
    }

    /**
     * 结束录像
     * @param listener
     */
    public void stopVideoRecoder(CameraEventObserver.OnTakePhotoOrRecoderListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_TAKE_PHOTO_RECORDERO,listener);

        if(mProgrammeType == CameraConstant.VALSADEX_PROGRAMME_MFI)
        {
            mValsadexMfi.stopVideoRecoder();
        }
        else if(mProgrammeType == CameraConstant.USB_OTG_PROGRAMME)
        {
            mUsbOtgCamera.stopVideoRecoder();
        }
    }


    /**
     * 相机界面使用该监听回调视频流
     * 需要时立即发送当前缓存的画面
     * @param listener
     */
    public void setOnAcceptBitmapListener(CameraEventObserver.OnAcceptBitmapListener listener, boolean isAutoReConnected) {
        addEventObserverListenser(CameraConstant.EVENT_BITMAP,listener);
        // A frame is replayed at once only when isAutoReConnected is true and
        // getCurrentCatchBitmap gives a non-null bitmap; it is tagged with the current programme
        // type.
        if (isAutoReConnected)
        {
            Bitmap bitmap = getCurrentCatchBitmap();
            if (bitmap != null) {
                mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap , mProgrammeType);
            }
        }
    }


    /**
     * 获取角度
     * @param listener
     */
    public void setOnGyroscopeAngleListener(CameraEventObserver.OnGyroscopeAngleListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_GYROCOPE,listener);
    }


    /**
     * 相机界面使用该监听回调按键拍摄或录像
     * @param listener
     */
    public void setOnOnKeyPhotoOrRecoderListener(CameraEventObserver.OnKeyPhotoOrRecoderListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_KEY_PHOTO_RECORDER,listener);
    }

    public void setOnOnKeyZoomListener(CameraEventObserver.OnKeyZoomListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_KEY_ZOOM,listener);
    }

    /**
     * 获取清晰度相关
     * @param listener
     */
    public void acceptResolutionList(CameraEventObserver.OnResolutionListListener listener) {
        // This method and acceptCurrentResolution register under the same EVENT_RESOLUTION type,
        // so they have the same effect here.
        addEventObserverListenser(CameraConstant.EVENT_RESOLUTION,listener);
    }

    public void acceptCurrentResolution(CameraEventObserver.OnResolutionListListener listener){
        addEventObserverListenser(CameraConstant.EVENT_RESOLUTION,listener);
    }

    /**
     * 获取阈值
     * @param listener
     */
    public void seOnThresholdListener(CameraEventObserver.OnThresholdListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_THRESHOLD,listener);
    }

    /**
     * 电量监听
     */
    public void setOnBatteryAndChargingListener(CameraEventObserver.OnBatteryAndChargingListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_BATTERY_CHARGING,listener);
    }

    /**
     * 长时间操作提示回调
     * @param listener
     */
    public void setOnLongTimePromptListener(CameraEventObserver.LongTimePromptListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_LONG_TIMEPROMPT,listener);
    }

    /**
     * 上下线设置监听
     * @param listener
     */
    public void setOnOfflineListener(CameraEventObserver.OfflineListener listener) {
        // Uses EVENT_ONLINE_OFFLINE_CHANGE, a type separate from EVENT_DEVICE_INFO_CHANGE used by
        // setOnWifiCameraInfoListener.
        addEventObserverListenser(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE,listener);
    }

     public void setOnWifiCameraInfoListener(CameraEventObserver.OnWifiCameraInfoListener listener){
        addEventObserverListenser(CameraConstant.EVENT_DEVICE_INFO_CHANGE,listener);
     }


    /**
     * 云端文件回调
     * @param listener
     */
    public void setOnCloudFileTransListener(CameraEventObserver.OnCloudFileTransListener listener) {
        addEventObserverListenser(CameraConstant.EVENT_DEVICE_CLOUDFILE_TRANS,listener);
    }

    /************************对外观察者*****************************/
    private void addEventObserverListenser(int type , Object listener)
    {
        mCameraEventObserver.addEventListener(type , listener);
    }
    /**
     * Callers must pass the same event type constant the matching setter used, together with the
     * same listener object, or the removal targets a different event type.
     */
    public void removeEventObserverListenser(int type , Object listener)
    {
        mCameraEventObserver.removerEventListener(type , listener);
    }

}

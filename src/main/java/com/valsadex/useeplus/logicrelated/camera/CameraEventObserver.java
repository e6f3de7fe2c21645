/*
 * Routes camera events, which may come from any thread, to listeners registered per event type,
 * and runs every callback on the looper of the Handler passed to the constructor. Each type has
 * one copy-on-write list, created on first use. send walks that list and either calls each
 * listener directly, when already on that looper, or posts one Runnable per listener. State
 * results also go to the same handler as messages, so its owner sees them in queue order with the
 * callbacks. Several report methods only log, because their listener types have no methods.
 */
package com.valsadex.useeplus.logicrelated.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsadex.useeplus.logicrelated.camera.bean.CameraFirmInfo;
import com.valsadex.useeplus.logicrelated.camera.bean.ResolutionInfo;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * 相机事件分发：方案（任意线程）上报 → 按类型（CameraConstant.EVENT_*）分发给界面监听者。
 * 状态类结果发给 CameraManager 的主线程 mHandler（101-105），监听者回调都在主线程执行。
 */
public class CameraEventObserver {
    /**
     * All callbacks and the 101 to 105 messages go through this handler, and its looper decides
     * which thread the listeners run on.
     */
    private final Handler mHandler;
    /** 每种类型一组监听者，同一个监听者只保存一次 */
    private final Map<Integer, CopyOnWriteArrayList<Object>> mListeners = new ConcurrentHashMap<>();

    public CameraEventObserver(Handler handler) {
        mHandler = handler;
    }

    public void addEventListener(int type, Object listener) {
        // takePhoto / stopVideoRecoder add theirs on every call: a listener is kept once per type.
        if (listener != null) {
            listeners(type).addIfAbsent(listener);
        }
    }

    public void removerEventListener(int type, Object listener) {
        // Removing from a type that was never used creates its empty list; removing an absent
        // listener does nothing.
        listeners(type).remove(listener);
    }

    @SuppressWarnings("unchecked")
    public List<OnAcceptBitmapListener> getOnAcceptBitmapListenerList() {
        // Returns the live list, not a copy, so later adds and removes show up in it; the double
        // cast only changes the element type the caller sees.
        return (List<OnAcceptBitmapListener>) (List<?>) listeners(CameraConstant.EVENT_BITMAP);
    }

    private CopyOnWriteArrayList<Object> listeners(int type) {
        // computeIfAbsent creates the list atomically, so two threads registering the first
        // listener of a type end up sharing one list.
        return mListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Calls every listener of the type on the main thread; one removed before its turn is skipped.
     */
    @SuppressWarnings("unchecked")
    private <T> void send(int type, Consumer<T> call) {
        List<Object> list = listeners(type);
        // Iterating a copy-on-write list walks a snapshot, so listeners added during dispatch are
        // not called in this round.
        for (Object listener : list) {
            Runnable r = () -> {
                if (list.contains(listener)) {
                    // The cast is unchecked. A listener registered under a type with a different
                    // interface fails here with a ClassCastException, on the handler's thread.
                    call.accept((T) listener);
                }
            };
            // Runs inline when already on the looper, so the callbacks finish before send returns;
            // from other threads each listener gets its own post.
            if (Looper.myLooper() == mHandler.getLooper()) {
                r.run();
            } else {
                mHandler.post(r);
            }
        }
    }

    /************************* 上下线 / 校验 / 固件 (CameraManager) *************************/

    /**
     * 33: message 101 selects the programme, then the type-12 listeners hear onOnlineListener;
     * 31: message 105, CameraManager resets and calls sendAllEventResponse2OfflineObserver.
     */
    public void cameraOnlineOrOffline(int isOnline, int programmeType) {
        LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "cameraOnlineOrOffline " + isOnline + " programmeType " + programmeType);
        if (isOnline == CameraConstant.DEVICE_OFFLINE) {
            // Returns before message 101 is sent, so an offline report is never also recorded as a
            // programme selection.
            mHandler.sendMessage(Message.obtain(mHandler, 105, programmeType, 0));
            return;
        }
        // Every status other than offline, online included, is sent as 101 with the status boxed
        // in obj, so the handler can tell the cases apart.
        mHandler.sendMessage(Message.obtain(mHandler, 101, programmeType, 0, isOnline));
        if (isOnline == CameraConstant.DEVICE_ONLINE) {
            // Posted after 101, so it runs once CameraManager has recorded the programme.
            mHandler.post(() -> send(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE,
                    (OfflineListener l) -> l.onOnlineListener()));
        }
    }

    public void sendAllEventResponse2LicenseCheckObserver(boolean isSuccessful, int programmeType) {
        // The license result goes out only as message 102; no listener is called from here.
        mHandler.sendMessage(Message.obtain(mHandler, 102, programmeType, 0, isSuccessful));
    }

    public void sendAllEventResponse2FWObserver(boolean isSuccessful, CameraFirmInfo info, int programmeType) {
        // Only a successful read sends 103 with the info, while type-1 listeners hear both
        // outcomes.
        if (isSuccessful) {
            mHandler.sendMessage(Message.obtain(mHandler, 103, programmeType, 0, info));
        }
        send(CameraConstant.EVENT_FW_INFO, (OnAcceptFwInfoListener l) -> l.onAcceptFwInfo(isSuccessful, info));
    }

    public void sendAllEventResponse2OfflineObserver() {
        send(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE, (OfflineListener l) -> l.onOfflineListener());
    }

    public void sendAllEventResponse2UpdeviceObserver() {
        send(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE, (OfflineListener l) -> l.onUpdataDeviceListener());
    }

    public void sendLicenseCheckSuccessfulObserver() {
        // Makes the same online callback as cameraOnlineOrOffline, but without message 101, so the
        // handler's recorded programme is left untouched.
        send(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE, (OfflineListener l) -> l.onOnlineListener());
    }

    public void sendLicenseCheckErrorAndOnlineObserver() {
        // Listeners hear an online-with-error state as onConnectErrorListener carrying
        // LICENSE_CHECK_ERROR.
        send(CameraConstant.EVENT_ONLINE_OFFLINE_CHANGE,
                (OfflineListener l) -> l.onConnectErrorListener(CameraConstant.LICENSE_CHECK_ERROR));
    }

    /************************* 画面 / 拍照录像 / 按键 *************************/

    public void sendAllEventResponse2ShowBitmapObserver(Bitmap bitmap, int programmeType) {
        // programmeType is not used, and every bitmap listener receives the same Bitmap object.
        send(CameraConstant.EVENT_BITMAP, (OnAcceptBitmapListener l) -> l.onAcceptBitmap(bitmap));
    }

    /**
     * @param photo1Video2 1 照片  2 视频
     */
    public void sendAllTakePhotoRecoder2FWObserver(boolean isSuccessful, String savePath, int photo1Video2) {
        send(CameraConstant.EVENT_TAKE_PHOTO_RECORDERO,
                (OnTakePhotoOrRecoderListener l) -> l.onTakePhotoOrRecoderListener(isSuccessful, savePath, photo1Video2));
    }

    public void sendAllEventKeyPressStatus2KeyObserver(int keyType, int programmeType) {
        // Photo and record keys each call their own method on the key listeners; both zoom keys
        // share one callback that receives the key code back; any other key is only logged.
        switch (keyType) {
            case CameraConstant.KEY_TYPE_TAKEPHOTO:
                send(CameraConstant.EVENT_KEY_PHOTO_RECORDER, (OnKeyPhotoOrRecoderListener l) -> l.onKeyTakePhoto());
                break;
            case CameraConstant.KEY_TYPE_RECODE_BEGIN:
                send(CameraConstant.EVENT_KEY_PHOTO_RECORDER, (OnKeyPhotoOrRecoderListener l) -> l.onKeyRecoderBegin());
                break;
            case CameraConstant.KEY_TYPE_RECODER_END:
                send(CameraConstant.EVENT_KEY_PHOTO_RECORDER, (OnKeyPhotoOrRecoderListener l) -> l.onKeyRecoderEnd());
                break;
            case CameraConstant.KEY_TYPE_ZOOM_MAGNIFY:
            case CameraConstant.KEY_TYPE_ZOOM_SMALL:
                send(CameraConstant.EVENT_KEY_ZOOM, (OnKeyZoomListener l) -> l.onKeyZoom(keyType));
                break;
            default:
                LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "unknown key " + keyType);
        }
    }

    /*
     * Threshold (8), long-time prompt (11) and resolution (7) results: no screen listens for them,
     * so their listener types have no callback method yet and these reports are only logged.
     */
    public void sendAllEventResponse2ThresoldObserver(int threshold, int programmeType) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "threshold " + threshold);
    }

    public void sendAllEventResponse2LongTimeObserver(boolean isPrompt) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "long time prompt " + isPrompt);
    }

    public void sendAllEventResponse2SetResolutionObserver(boolean isSuccessful) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "resolution set " + isSuccessful);
    }

    public void sendAllEventResponse2ResolutionObserver(List<ResolutionInfo> list, int programmeType) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "resolution list " + list);
    }

    public void sendAllEventResponse2CurrentResolutionObserver(ResolutionInfo info, int programmeType) {
        LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "current resolution " + info);
    }

    /************************* 监听接口 (type = CameraConstant.EVENT_*) *************************/

    /** 1 */
    public interface OnAcceptFwInfoListener {
        void onAcceptFwInfo(boolean isSuccessful, CameraFirmInfo info);
    }

    /** 2 */
    public interface OnAcceptBitmapListener {
        void onAcceptBitmap(Bitmap bitmap);
    }

    /** 3: recoderOrPhoto 1 照片  2 视频 */
    public interface OnTakePhotoOrRecoderListener {
        void onTakePhotoOrRecoderListener(boolean isSuccessful, String savePath, int recoderOrPhoto);
    }

    /** 4 */
    public interface OnGyroscopeAngleListener {
    }

    /** 5: keys 20 / 21 / 22 */
    public interface OnKeyPhotoOrRecoderListener {
        void onKeyTakePhoto();

        void onKeyRecoderBegin();

        void onKeyRecoderEnd();
    }

    /** 6: keys 23 (magnify) / 24 (small) */
    public interface OnKeyZoomListener {
        void onKeyZoom(int keyType);
    }

    /** 7 */
    public interface OnResolutionListListener {
    }

    /** 8 */
    public interface OnThresholdListener {
    }

    /** 9 */
    public interface OnBatteryAndChargingListener {
    }

    /** 11 */
    public interface LongTimePromptListener {
    }

    /** 12 */
    public interface OfflineListener {
        /**
         * Every type-12 event reaches one of these methods; nothing in this class calls
         * onConnectingListener.
         */
        void onUpdataDeviceListener();

        void onOnlineListener();

        void onConnectingListener();

        void onConnectErrorListener(int errorCode);

        void onOfflineListener();
    }

    /** 13 */
    public interface OnWifiCameraInfoListener {
    }

    /** 15 */
    public interface OnCloudFileTransListener {
    }
}

/*
 * Declares the commands a camera back end takes: SDK setup, connect, disconnect and release,
 * resolution, key, firmware, gyroscope, threshold, battery and recording requests, and bitmaps to
 * show or save. Every method returns void. Callers drive a back end only through these calls, so
 * every answer must travel back some other way instead of as a return value.
 */
package com.valsadex.useeplus.logicrelated.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.valsadex.useeplus.logicrelated.camera.bean.ResolutionInfo;
import com.rensabex.OtgCameraInfo.OtgCameraPic;

/**
 * 相机方案接口  每个方案（6 OTG / 7 UVC）都实现它，CameraManager 只通过它下发命令。
 * 结果经 CameraEventObserver 回传。
 */
public interface ICameraProgramme {
    void initProgrammeSdk(Context context);

    void releaseCamera();

    void resetConnect2DevChange();

    void disconnectDev();

    void resolutionSet(ResolutionInfo resolutionInfo);

    /** 33 上线  31 下线 */
    void cameraOnlineOrOffline(int isOnline);

    void licenseCheck();

    void showBitmap(Bitmap bitmap);

    void setStatus(int what, int arg1);

    void acceptResolutionList();

    void acceptCurrentResolution();

    /** CameraConstant.KEY_TYPE_* */
    void acceptKeyPressStatus(int keyType);

    void acceptFwInfo();

    void gyroscopeChangeAngle(float x, float y);

    void setGyroscopeSwitch(boolean isOpen);

    void acceptThreshold(int threshold);

    void takePhoto(Bitmap bitmap);

    void startVideoRecoder();

    void stopVideoRecoder();

    void sendLowerBattery(int percentage);

    void sendLongTimePrompt(boolean isPrompt);

    void sendBatteryAndChargingStatus(int battery, float voltage, int charging);

    void setData(int type, OtgCameraPic picData);
}

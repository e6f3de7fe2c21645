/*
 * Holds a camera's firmware strings, set one field at a time; a field whose setter was never
 * called stays null, and the class offers no getter to read the values back.
 */
package com.valsadex.useeplus.logicrelated.camera.bean;

/**
 * 相机固件信息 (message 103 of CameraManager keeps the last one)
 */
public class CameraFirmInfo {
    private String ssid;
    private String version;
    private String vendor;
    private String product;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}

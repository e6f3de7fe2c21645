/*
 * Holds the shared integer codes for camera programmes, USB vendor IDs, license and device states,
 * events and hardware keys, plus a few mutable switches. The codes are compile-time constants. The
 * switches are static and not final.
 */
package com.valsadex.useeplus.logicrelated.camera;

public class CameraConstant {
    //None
    public final static int NONE_PROGRAMME = 0;
    //[USB]
    public final static int VALSADEX_PROGRAMME = 1;
    //[USB]
    public final static int LEXIN_PROGRAMME = 2;
    //[USB]
    public final static int CHEAP_PROGRAMME = 3;
    //[USB]
    public final static int AOA_PROGRAMME = 4;

    /**
     * Programme codes continue the run 0 to 4 above, so each of the eight programmes has its own
     * int.
     */
    public final static int VALSADEX_PROGRAMME_NEW = 5;

    public final static int VALSADEX_PROGRAMME_MFI = 6;

    public final static int USB_OTG_PROGRAMME = 7;
    /**
     * USB vendor IDs, written in decimal.
     */
    public final static int USB_VID1 = 809;
    public final static int USB_VID2 = 11491;
    public final static int USB_VID3 = 7119;
    public final static int USB_VID4 = 7758;
    public final static int USB_VID5 = 1287;
    public final static int USB_VID6 = 1409;
    /**
     * 0 error
     * 1 illegal
     * 2 device match error
     * 3 device online error
     */
    public static final int LICENSE_CHECK_ERROR = 0;
    /**
     * Error codes run from LICENSE_CHECK_ERROR (0) up to 4, where DEVICE_NOT_CONNECT extends the
     * documented list.
     */
    public static final int DEVICE_ILLEGAL = 1;
    public static final int DEVICE_MATCH_ERROR = 2;
    public static final int DEVICE_ONLINE_ERROR = 3;
    public static final int DEVICE_NOT_CONNECT = 4;
    /**
     * Connection-state codes start at 31, so they never collide with the error codes 0 to 4.
     */
    public static final int DEVICE_OFFLINE = 31;
    public static final int DEVICE_CONNECT = 32;
    public static final int DEVICE_ONLINE = 33;

    /**
     * Event codes run 1 to 9 and then 11 to 15, skipping 10. Many of them equal error codes above,
     * so a value only has meaning when its kind of code is known.
     */
    public static final int EVENT_FW_INFO = 1;
    public static final int EVENT_BITMAP = 2;
    public static final int EVENT_TAKE_PHOTO_RECORDERO = 3;
    public static final int EVENT_GYROCOPE = 4;
    public static final int EVENT_KEY_PHOTO_RECORDER = 5;
    public static final int EVENT_KEY_ZOOM = 6;
    public static final int EVENT_RESOLUTION = 7;
    public static final int EVENT_THRESHOLD = 8;
    public static final int EVENT_BATTERY_CHARGING = 9;
    public static final int EVENT_LONG_TIMEPROMPT = 11;
    public static final int EVENT_ONLINE_OFFLINE_CHANGE = 12;
    public static final int EVENT_DEVICE_INFO_CHANGE = 13;//设备信息发生改变
    public static final int EVENT_DEVICE_LIGHT = 14;//防爆灯状态
    public static final int EVENT_DEVICE_CLOUDFILE_TRANS = 15;//云台文件传输
    /**
     * Key codes in hex, 20 to 24 in decimal, with the recording pair 0x15 and 0x16 between photo
     * and zoom.
     */
    public static final int KEY_TYPE_TAKEPHOTO = 0x14;
    public static final int KEY_TYPE_ZOOM_MAGNIFY = 0x17;
    public static final int KEY_TYPE_ZOOM_SMALL = 0x18;
    public static final int KEY_TYPE_RECODE_BEGIN = 0x15;
    public static final int KEY_TYPE_RECODER_END = 0x16;

    //bitmap
    public static boolean DATA_OFFSET = false;
    /**
     * These flags are static but not final, so code anywhere can change them, and every user of
     * the class shares the change.
     */
    public static boolean BITMAP_ORIGINAL = true;

    public static boolean GYROSCOPE_SWITCH = true;

    public static boolean LICENSE_CHECK = false;

    public static boolean SAVE_CIRCLE = false;

}

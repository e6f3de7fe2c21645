/*
 * Plain holder filled by the native library, one per frame, and passed unchanged to the app
 * listener through OtgCallBack.
 */
package com.rensabex.OtgCameraInfo;

/**
 * One frame from the OTG camera library. Type 1 is JPEG; type 2 is a raw NV21 frame of
 * width x height.
 */
public class OtgCameraPic {

	public byte[] data;
	/** Device key carried with the frame: 0x01 photo, 0x02 record. */
	public int picbutton;
	public int type;
	/** 1 when the frame carries gyroscope data. */
	public int hasg;
	public float angle;
	public int width;
	public int height;
}

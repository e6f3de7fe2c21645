package com.valsadex.useeplus.uirelated.otherabout;

/**
 * Switches shared by the camera screen and the camera classes.
 */
public class FunctionSwitch {

	/** The part of the frame shown: 1f, 0.75f, 0.5f for "1.0X", "1.5X", "2.0X". */
	public static float zoomRratios = 1.0f;

	/** The error observer fires only while this is true. */
	public static boolean isCheckError = false;
}

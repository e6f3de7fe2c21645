/*
 * Mutable pair of pixel dimensions, used in the camera's size list.
 */
package com.serenegiant.usb;

/**
 * 一个预览尺寸 (宽 x 高, 像素)
 */
public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

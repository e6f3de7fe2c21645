/*
 * Turns camera frames into Bitmaps and reshapes them. A raw NV21 frame is compressed to a JPEG at
 * quality 90 and decoded by the JPEG overload, so both kinds of input share one decoder. The other
 * methods each take a decoded Bitmap and return the reshaped or recoloured result, so callers
 * chain them by passing one result into the next. No state is kept between calls.
 */
package com.valsadex.useeplus.uirelated.otherabout.valsadexUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.rensabex.OtgCameraInfo.OtgCameraPic;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap work on camera frames. Every method returns a new Bitmap and leaves its source alone.
 */
public class ImgUtil {

	/** Decodes an encoded image (JPEG); null when the bytes are no image. */
	public static Bitmap byteToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Decodes a type-2 frame: raw NV21 of pic.width x pic.height. null when it cannot. */
	public static Bitmap byteToBitmap(OtgCameraPic pic, Context context) {
		// NV21 holds one luma byte per pixel plus half as many chroma bytes, so a frame needs
		// width*height*3/2 bytes. For 640x480 that is 460800, and a shorter array is refused
		// instead of being read past its end.
		if (pic == null || pic.data == null || pic.width <= 0 || pic.height <= 0
				|| pic.data.length < pic.width * pic.height * 3 / 2) {
			return null;
		}
		YuvImage yuv = new YuvImage(pic.data, ImageFormat.NV21, pic.width, pic.height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!yuv.compressToJpeg(new Rect(0, 0, pic.width, pic.height), 90, out)) {
			return null;
		}
		return byteToBitmap(out.toByteArray());
	}

	/** Zoom: the centre part of ratio x the size (1 = whole frame, 0.5 = the middle half). */
	public static Bitmap cuttingZoom(Bitmap src, float ratio) {
		// A null source, or a ratio of 1 or more or of 0 or less, hands back the argument itself,
		// so the zoom only acts for ratios inside (0, 1).
		if (src == null || ratio >= 1f || ratio <= 0f) {
			return src;
		}
		// For 1920x1080 at 0.5: w=960 and h=540, taken from x=480, y=270. The floor of 1 keeps a
		// tiny ratio from asking createBitmap for a zero size, which it rejects.
		int w = Math.max(1, Math.round(src.getWidth() * ratio));
		int h = Math.max(1, Math.round(src.getHeight() * ratio));
		return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
	}

	/** The centre square, so that a frame turned by any angle keeps one shape. */
	public static Bitmap cropBitmap(Bitmap src) {
		// For 1920x1080 the side is 1080, taken from x=420, y=0.
		int side = Math.min(src.getWidth(), src.getHeight());
		return Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
	}

	/** Turns the picture by any angle about its centre; the size stays, the corners fall off. */
	public static Bitmap rotateBitmapKeepSize(Bitmap src, float angle) {
		// The ARGB_8888 output starts fully transparent, so the corners the turned picture leaves
		// uncovered stay transparent. The canvas is rotated before drawing, so the source lands in
		// turned coordinates.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.rotate(angle, src.getWidth() / 2f, src.getHeight() / 2f);
		canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** Mirror: left-right when horizontal, top-bottom when vertical. */
	public static Bitmap mirrorBitmap(Bitmap src, boolean horizontal, boolean vertical) {
		Matrix matrix = new Matrix();
		// A scale of -1 flips about the origin; createBitmap with a matrix shifts the flipped
		// bounds back into a bitmap of the same size, so no translation is needed.
		matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/** Turns clockwise by 90, 180, 270 or 360 degrees. */
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		// A quarter turn swaps the sides: 640x480 turned by 90 comes out 480x640.
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/**
	 * Colour effects, each applied only when its flag is set: hue turned by hue degrees,
	 * saturation in percent (0 = black and white, 100 = unchanged), lum in percent.
	 */
	public static Bitmap handleImageEffect(Bitmap src, boolean hueOn, int hue, boolean saturationOn, int saturation,
										   boolean lumOn, int lum) {
		ColorMatrix matrix = new ColorMatrix();
		// Effects compose through postConcat, so they apply in code order: hue, then saturation,
		// then luminance. With no flag set, the identity matrix draws an unchanged copy.
		if (hueOn) {
			ColorMatrix hueMatrix = new ColorMatrix();
			// Three rotations of hue degrees, about axes 0, 1 and 2 (red, green and blue in
			// ColorMatrix.setRotate), are chained.
			hueMatrix.setRotate(0, hue);
			hueMatrix.postConcat(rotated(1, hue));
			hueMatrix.postConcat(rotated(2, hue));
			matrix.postConcat(hueMatrix);
		}
		if (saturationOn) {
			ColorMatrix saturationMatrix = new ColorMatrix();
			saturationMatrix.setSaturation(saturation / 100f);
			matrix.postConcat(saturationMatrix);
		}
		if (lumOn) {
			ColorMatrix lumMatrix = new ColorMatrix();
			float scale = lum / 100f;
			// For example, lum 150 multiplies red, green and blue by 1.5 and leaves alpha at 1.
			lumMatrix.setScale(scale, scale, scale, 1);
			matrix.postConcat(lumMatrix);
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	private static ColorMatrix rotated(int axis, int degrees) {
		ColorMatrix m = new ColorMatrix();
		m.setRotate(axis, degrees);
		return m;
	}

	/** Scales to w x h; the source is not recycled. */
	public static Bitmap zoomBitmapNoRecyled(Bitmap src, int w, int h) {
		return Bitmap.createScaledBitmap(src, w, h, true);
	}
}

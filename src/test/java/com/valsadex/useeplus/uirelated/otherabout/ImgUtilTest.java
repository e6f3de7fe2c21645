/*
 * Pixel-level checks of ImgUtil, using Robolectric's native graphics so bitmaps hold real pixels.
 * Covered are zoom cropping, mirroring, rotation, a grayscale effect and scaling, plus JPEG
 * decoding that returns null for bytes that are not an image. The small halves bitmap has a colour
 * layout that shows the direction of each transform.
 */
package com.valsadex.useeplus.uirelated.otherabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.ImgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgUtilTest {

	/** 4x2: left half red, right half blue. */
	private static Bitmap halves() {
		// ARGB_8888 keeps exact colours, so getPixel can be compared with Color constants.
		Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int y = 0; y < 2; y++) {
			b.setPixel(2, y, Color.BLUE);
			b.setPixel(3, y, Color.BLUE);
		}
		return b;
	}

	@Test
	public void zoomMirrorRotateAndGrayscaleWorkOnPixels() {
		// An 8x8 red square with a green 4x4 centre covering columns and rows 2 to 5.
		Bitmap src = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		for (int x = 2; x < 6; x++) {
			for (int y = 2; y < 6; y++) {
				src.setPixel(x, y, Color.GREEN);
			}
		}
		Bitmap zoom = ImgUtil.cuttingZoom(src, 0.5f);
		// A factor of 0.5 gives a 4-pixel width, and both corners are green. Source columns 2 to 5
		// map to 0 to 3, so this is a centre crop; a scaled whole image would keep a red border.
		assertEquals(4, zoom.getWidth());
		assertEquals(Color.GREEN, zoom.getPixel(0, 0));
		assertEquals(Color.GREEN, zoom.getPixel(3, 3));

		// A horizontal mirror of halves moves blue to column 0 and red to column 3.
		Bitmap mirror = ImgUtil.mirrorBitmap(halves(), true, false);
		assertEquals(Color.BLUE, mirror.getPixel(0, 0));
		assertEquals(Color.RED, mirror.getPixel(3, 1));

		// clockwise: the left (red) half becomes the top
		Bitmap turned = ImgUtil.rotateBitmap(halves(), 90);
		// Rotating the 4x2 image by 90 gives 2x4, with red at the top left and blue at the bottom
		// right.
		assertEquals(2, turned.getWidth());
		assertEquals(4, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(0, 0));
		assertEquals(Color.BLUE, turned.getPixel(1, 3));

		// With only the second flag set, a red pixel comes back with equal red, green and blue
		// channels.
		int gray = ImgUtil.handleImageEffect(halves(), false, 0, true, 0, false, 0).getPixel(0, 0);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		// Enlarging 4x2 to 8x4 keeps the top-left pixel in the red half.
		assertEquals(Color.RED, ImgUtil.zoomBitmapNoRecyled(halves(), 8, 4).getPixel(0, 0));
	}

	@Test
	public void jpegFramesDecodeAndBadBytesGiveNull() {
		// Three arbitrary bytes do not decode, so the result is null.
		assertNull(ImgUtil.byteToBitmap(new byte[]{1, 2, 3}));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		halves().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Only the width is compared, because JPEG is lossy and does not keep colours exactly.
		assertEquals(4, ImgUtil.byteToBitmap(jpeg.toByteArray()).getWidth());
	}
}

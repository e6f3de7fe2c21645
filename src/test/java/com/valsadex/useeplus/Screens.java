/*
 * Helpers for the Robolectric screen tests: running the main looper until a condition holds,
 * taking and building the activity the app started last, and making one-colour JPEGs to feed to
 * played cameras.
 */
package com.valsadex.useeplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers of the screen tests. */
public final class Screens {

	/** Runs the main looper (fake time advancing) until the condition holds; 10 s of real time at most. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Each round moves fake time on by 50 ms and sleeps 20 ms of real time so other threads
		// can post. 500 rounds give 25 s of fake time and at least 10 s of real time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Checked once more so a condition met during the last round still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The activity the app started last, which must be of that type, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity is taken
		// once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup creates, starts and resumes the activity and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A w x h JPEG of one colour. */
	public static byte[] jpeg(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static byte[] jpeg() {
		// The default is a 40x20 red picture.
		return jpeg(40, 20, Color.RED);
	}
}

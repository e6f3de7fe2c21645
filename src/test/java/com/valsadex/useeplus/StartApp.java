/*
 * Runs the app's startup chain on Robolectric. The launcher intent builds the first screen, and
 * each following screen is built from the next intent the app started, until none is left. On the
 * camera screen, frames are fed until the image view holds a bitmap. A showing dialog is printed
 * and answered with its OK button, which may start the next screen. The watchdog is ended in
 * finally so it never outlives the run.
 */
package com.valsadex.useeplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensabex.PlayedOtgCamera;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.funcpage.camerashow.CameraShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, on Robolectric: the Application first, then the launcher's
 * intent; from there each screen starts the next. An OTG camera is played plugged in. It prints
 * what each screen shows and saves a picture of the last one as target/start.png. Run it with
 * the README's start command (it is kept out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test(timeout = 120000)
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// External storage is marked mounted before any screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Plugged in before the launcher intent, so the first screens already find the device.
		PlayedOtgCamera camera = PlayedOtgCamera.plugIn(app);
		try {
			// The launcher activity comes from the app's manifest; the loop ends when a screen
			// starts no other.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = null;
			while (intent != null) {
				// The activity class is looked up by the intent's component name; asSubclass fails
				// on a class that is not an Activity.
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// getLatestDialog may still return a dialog of an earlier screen; only a dialog
				// that is still showing is printed and answered.
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (screen instanceof CameraShowActivity) {
					ImageView frame = screen.findViewById(R.id.camera_image);
					// At most 200 frames, 50 ms apart, about 10 s, until the image view holds a
					// bitmap; idle runs the UI updates the app posted.
					for (int i = 0; i < 200 && !(frame.getDrawable() instanceof BitmapDrawable); i++) {
						camera.sendFrame(frame());
						Thread.sleep(50);
						shadowOf(Looper.getMainLooper()).idle();
					}
				}
				System.out.println("== " + screen.getClass().getSimpleName() + ":" + shows(screen.getWindow().getDecorView()));
				if (dialog != null && dialog.isShowing()) {
					System.out.println("   dialog:" + shows(dialog.getWindow().getDecorView()));
					dialog.findViewById(R.id.dialog_ok).performClick();
				}
				// Runs posted work so that an activity started by it is recorded before the next
				// intent is taken.
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
			save(screen.getWindow().getDecorView(), new File("target/start.png"));
		} finally {
			PlayedOtgCamera.endWatchdog();
		}
	}

	/** The texts a view shows, and the size of each picture it shows. */
	private static String shows(View view) {
		// Views that are invisible or gone, with all their children, print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String out = "";
		// Text comes first; an ImageView is reported only when it holds a BitmapDrawable, so other
		// drawables are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out = " [" + ((TextView) view).getText() + "]";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			out = " <picture " + b.getWidth() + "x" + b.getHeight() + ">";
		}
		// Children are visited depth first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += shows(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	private static void save(View view, File file) throws Exception {
		// Uses the laid-out size of the view drawn.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		// The path is relative to the working directory.
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture of the last screen: " + file.getAbsolutePath());
	}

	/** A camera frame: a grey disc on dark red. */
	private static byte[] frame() {
		// A 320x240 frame with a disc of radius 80 at its centre.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(120, 20, 20));
		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		new Canvas(bitmap).drawCircle(160, 120, 80, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}

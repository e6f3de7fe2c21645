/*
 * Contract between a preview view and its owner: the owner sets a Callback, and the view reports
 * its surface's creation, size changes and destruction through it.
 */
package com.serenegiant.usb.widget;

import android.view.Surface;

/**
 * A view the UVC camera previews into; it tells its Callback when its surface comes and goes.
 */
public interface CameraViewInterface {

	interface Callback {
		void onSurfaceCreated(CameraViewInterface view, Surface surface);

		void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

		void onSurfaceDestroy(CameraViewInterface view, Surface surface);
	}

	void setCallback(Callback callback);
}

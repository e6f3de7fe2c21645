/*
 * Wraps the TextureView's SurfaceTexture in a Surface when it becomes available, hands that
 * Surface to the Callback on every change, and releases it when the texture goes away.
 */
package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The camera screen's preview view (from XML); reports its surface to the Callback.
 */
public class UVCCameraTextureView extends TextureView implements CameraViewInterface, TextureView.SurfaceTextureListener {

	private Callback mCallback;
	private Surface mSurface;

	public UVCCameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	@Override
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// One Surface per texture; the same object is passed to later size-change callbacks.
		mSurface = new Surface(surfaceTexture);
		if (mCallback != null) {
			mCallback.onSurfaceCreated(this, mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		if (mCallback != null) {
			mCallback.onSurfaceChanged(this, mSurface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mCallback != null) {
			// The callback runs before the release, so the owner can stop drawing while the
			// Surface is still valid.
			mCallback.onSurfaceDestroy(this, mSurface);
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}

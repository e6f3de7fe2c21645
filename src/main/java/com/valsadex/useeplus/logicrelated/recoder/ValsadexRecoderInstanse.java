/*
 * Keeps at most one running RecoderVideoRunable behind a singleton at a fixed 12 fps, starting and
 * stopping it under the instance lock while frames are fed without the lock.
 */
package com.valsadex.useeplus.logicrelated.recoder;

import android.graphics.Bitmap;

/**
 * UVC camera recorder: UsbOtgCamera starts it with path, frame size and itself as delegate, then
 * hands it a frame every 83 ms and stops it; the end is reported through the delegate.
 */
public class ValsadexRecoderInstanse {
    /** 1000 / 83 ms per frame */
    private static final int FPS = 12;
    private static final ValsadexRecoderInstanse INSTANCE = new ValsadexRecoderInstanse();
    /**
     * Volatile so addRecoderFrame, which takes no lock, sees a start or stop at once.
     */
    private volatile RecoderVideoRunable mRunable;

    public static ValsadexRecoderInstanse getInstance() {
        return INSTANCE;
    }

    /**
     * A recording still running is stopped first. If the encoder cannot start, the delegate hears
     * false at once.
     */
    public synchronized void startRecoder(String path, int width, int height, RecoderVideoRunable.RecoderDelegate delegate) {
        stopRecoder();
        // The path is used as given; unlike RecodeInstans, no suffix is added.
        RecoderVideoRunable runable = new RecoderVideoRunable(path, width, height, FPS, delegate);
        if (runable.start()) {
            mRunable = runable;
        } else {
            // Reported on the calling thread, while the lock is still held.
            delegate.onRecoderAddFrameFinish(false);
        }
    }

    public void addRecoderFrame(Bitmap bitmap) {
        // Read once, so a stop on another thread cannot null it between the check and the call.
        RecoderVideoRunable runable = mRunable;
        if (runable != null) {
            runable.addFrame(bitmap);
        }
    }

    /** Does nothing when no recording runs. */
    public synchronized void stopRecoder() {
        if (mRunable != null) {
            mRunable.stop();
            mRunable = null;
        }
    }
}

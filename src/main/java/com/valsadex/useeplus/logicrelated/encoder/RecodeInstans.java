/*
 * Keeps at most one RecoderVideoRunable behind a singleton. startRecording replaces any running
 * one, and setFram feeds it frames from any thread without taking the lock. stopRecording only
 * asks it to stop, so the file is finished later on the encoder thread and then reported through
 * the callback.
 */
package com.valsadex.useeplus.logicrelated.encoder;

import android.graphics.Bitmap;

import com.valsadex.useeplus.logicrelated.recoder.RecoderVideoRunable;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;

/**
 * OTG (MFI) camera recorder: frames already scaled to the recording size go through the shared
 * RecoderVideoRunable into an MP4; stopping reports the file through RecodeEndInterface.recoderEnd.
 */
public class RecodeInstans {
    private static final RecodeInstans INSTANCE = new RecodeInstans();
    /**
     * Volatile because setFram reads it without the lock that start and stop hold.
     */
    private volatile RecoderVideoRunable mRunable;

    public interface RecodeEndInterface {
        /** The file is finished (or failed); the caller checks it. */
        void recoderEnd(String fileDir);

        /** The encoder could not start for (width, height, fps, color format). */
        void initMediaCodecFaild(int width, int height, int fps, int colorFormat);
    }

    public static RecodeInstans getInstance() {
        return INSTANCE;
    }

    public synchronized void startRecording(RecordParams params, int width, int height, int fps, RecodeEndInterface end) {
        stopRecording();
        String path = params.getRecordPath();
        // Adds the video suffix unless the path already ends with it, so a path given with or
        // without the suffix names the same file.
        final String fileDir = path.endsWith(Constant.SAVE_VIDEO_SUFFIX) ? path : path + Constant.SAVE_VIDEO_SUFFIX;
        // The runnable's success flag is dropped here, so recoderEnd receives only the path, both
        // after success and after failure.
        RecoderVideoRunable runable = new RecoderVideoRunable(fileDir, width, height, fps, isOk -> end.recoderEnd(fileDir));
        if (runable.start()) {
            mRunable = runable;
        } else {
            // On failure mRunable stays null, because stopRecording cleared it above, so later
            // setFram calls do nothing.
            end.initMediaCodecFaild(width, height, fps, RecoderVideoRunable.COLOR_FORMAT);
        }
    }

    public void setFram(Bitmap bitmap) {
        // Reads the field once, so a stop on another thread cannot null it between the check and
        // the call.
        RecoderVideoRunable runable = mRunable;
        if (runable != null) {
            runable.addFrame(bitmap);
        }
    }

    public synchronized void stopRecording() {
        if (mRunable != null) {
            mRunable.stop();
            mRunable = null;
        }
    }
}

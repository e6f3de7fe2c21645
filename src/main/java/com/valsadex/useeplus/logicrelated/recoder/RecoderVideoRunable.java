/*
 * Runs one encoding session: start configures the encoder and the muxer and launches a thread,
 * addFrame queues bitmaps from any thread, and stop sets a flag. The thread converts each queued
 * bitmap to NV12, feeds it to MediaCodec and moves the encoded samples to MediaMuxer. Once the
 * flag is set, it encodes the remaining frames, sends end of stream, releases both and reports
 * once to the delegate. The muxer can start only after the codec reports its output format, so no
 * sample is written before that.
 */
package com.valsadex.useeplus.logicrelated.recoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The one encoding routine of both recorders (ValsadexRecoderInstanse, RecodeInstans): Bitmaps are
 * turned into NV12, encoded to H.264 with MediaCodec and written to an MP4 with MediaMuxer on a
 * thread of its own. When stopped it finishes the file and tells the delegate.
 */
public class RecoderVideoRunable implements Runnable {

    /**
     * 录制视频失败/成功都走该方法
     */
    public interface RecoderDelegate {
        void onRecoderAddFrameFinish(boolean isOk);
    }

    public static final int COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    /**
     * A 10 ms wait, used for a frame, for an input buffer, or for output at end of stream; with
     * MAX_TRIES at 200, a stalled codec fails after about 2 s.
     */
    private static final long TIMEOUT_US = 10000;
    /** How many times a stalled codec is waited on (TIMEOUT_US each) before recording fails. */
    private static final int MAX_TRIES = 200;

    /** Frames waiting for the encoder; when it falls behind, new frames are dropped. */
    private final LinkedBlockingQueue<Bitmap> mFrames = new LinkedBlockingQueue<>(30);
    private final String mPath;
    private final int mWidth;
    private final int mHeight;
    private final int mFps;
    private final RecoderDelegate mDelegate;
    /**
     * Volatile so the encoder thread sees a stop set on another thread.
     */
    private volatile boolean mStop;

    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the output format arrives; drain and release use it to tell whether the muxer
     * has started.
     */
    private int mTrack = -1;
    /**
     * Counts only real frames, for timestamps; the end-of-stream marker does not advance it.
     */
    private long mFrameCount;
    /**
     * Counts samples written to the muxer; zero at the end means the file holds no video, and the
     * run then reports failure.
     */
    private int mSamples;

    /**
     * The encoder takes even sizes only, so an odd width or height loses its last line.
     */
    public RecoderVideoRunable(String path, int width, int height, int fps, RecoderDelegate delegate) {
        mPath = path;
        // Clears the low bit, so 641 becomes 640 and 640 stays 640.
        mWidth = width & ~1;
        mHeight = height & ~1;
        mFps = fps;
        mDelegate = delegate;
    }

    /**
     * Sets up encoder and muxer, then starts encoding on a new thread.
     *
     * @return false if the encoder or the output file cannot be set up (nothing is reported then)
     */
    public boolean start() {
        try {
            if (mWidth <= 0 || mHeight <= 0) {
                // No frame has been seen yet (Constant.BITMAP_WIDTH / HEIGHT still 0).
                throw new IllegalArgumentException("no frame size");
            }
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FORMAT);
            // Four bits per second for each pixel, so 1280x720 gives 3,686,400 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // One NV12 frame at 1.5 bytes per pixel, which for 1280x720 is 1,382,400 bytes, the
            // size toNv12 returns.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth * mHeight * 3 / 2);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            // Created last, so any failure above leaves it null and release skips it.
            mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "recoder init failed " + mWidth + "x" + mHeight + ": " + e);
            // Frees the codec if it was created before the failure.
            release();
            return false;
        }
        new Thread(this, "RecoderVideo").start();
        return true;
    }

    public void addFrame(Bitmap bitmap) {
        if (!mStop && bitmap != null) {
            // offer drops the frame when 30 are already waiting, instead of blocking the caller.
            mFrames.offer(bitmap);
        }
    }

    /** Frames already given are still encoded, then the file is finished. */
    public void stop() {
        // Returns at once without waiting for the encoder thread.
        mStop = true;
    }

    @Override
    public void run() {
        boolean isOk = false;
        try {
            // The loop keeps going after stop until the queue is empty, so no queued frame is
            // lost.
            while (!mStop || !mFrames.isEmpty()) {
                // The timed poll lets the loop check the flag and drain output even while no
                // frames arrive.
                Bitmap frame = mFrames.poll(TIMEOUT_US, TimeUnit.MICROSECONDS);
                if (frame != null) {
                    queueInput(toNv12(frame), 0);
                }
                drain(false);
            }
            // An empty buffer flagged end of stream tells the codec to flush, and drain(true) then
            // waits for the flagged output.
            queueInput(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            // Success needs at least one written sample, so a recording stopped before any frame
            // was encoded reports false.
            isOk = mSamples > 0;
        } catch (Exception e) {
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "recoder failed: " + e);
        }
        // Release runs on both the success and the failure path, and a muxer that cannot finish
        // turns success into false.
        isOk &= release();
        LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "recoder end " + mPath + " samples " + mSamples + " ok " + isOk);
        // Called once per started run, on the encoder thread.
        mDelegate.onRecoderAddFrameFinish(isOk);
    }

    private void queueInput(byte[] data, int flags) {
        for (int tries = 0; tries < MAX_TRIES; tries++) {
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // While no input buffer is free, pending output is drained so the codec can make
                // room.
                drain(false);
                continue;
            }
            ByteBuffer input = mCodec.getInputBuffer(index);
            if (input.capacity() < data.length) {
                throw new IllegalStateException("input buffer " + input.capacity() + " < frame " + data.length);
            }
            input.clear();
            input.put(data);
            // The timestamp in microseconds comes from the frame count: at 12 fps, frame 3 is 3 *
            // 1,000,000 / 12 = 250,000 us.
            mCodec.queueInputBuffer(index, 0, data.length, mFrameCount * 1000000L / mFps, flags);
            if (data.length > 0) {
                mFrameCount++;
            }
            return;
        }
        // Reached after 200 tries of 10 ms each; run catches the exception and reports failure.
        throw new IllegalStateException("encoder takes no input");
    }

    /** Moves encoded samples to the muxer; at the end of stream waits for the last one. */
    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            // Does not block during recording; at end of stream it waits 10 ms per try.
            int index = mCodec.dequeueOutputBuffer(mInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // During recording, no output means returning to feed more frames; at end of
                // stream the loop gives up after MAX_TRIES empty waits.
                if (!endOfStream || ++tries > MAX_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives once, before the first sample; the track must be added and the muxer
                // started before writeSampleData.
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
            } else if (index >= 0) {
                ByteBuffer output = mCodec.getOutputBuffer(index);
                // Codec config (SPS/PPS) reaches the muxer through the output format, not as a sample.
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0 && mTrack >= 0) {
                    output.position(mInfo.offset).limit(mInfo.offset + mInfo.size);
                    mMuxer.writeSampleData(mTrack, output, mInfo);
                    mSamples++;
                }
                // Every dequeued buffer goes back to the codec, whether written or not, or the
                // codec would run out of output buffers.
                mCodec.releaseOutputBuffer(index, false);
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** BT.601 NV12: the Y plane, then U and V interleaved for each 2x2 block. */
    private byte[] toNv12(Bitmap bitmap) {
        // Frames of another size are scaled first, so callers may pass any size.
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        int[] argb = new int[mWidth * mHeight];
        bitmap.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
        // Chroma starts right after the width*height luma bytes.
        int uv = mWidth * mHeight;
        for (int j = 0; j < mHeight; j++) {
            for (int i = 0; i < mWidth; i++) {
                int c = argb[j * mWidth + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 with offsets: white (255,255,255) gives Y 235 and black gives 16.
                yuv[j * mWidth + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block, giving width*height/4
                // U,V pairs; the even size set in the constructor makes them fill the buffer
                // exactly.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // For gray pixels the U and V sums are 0, so both come out as 128.
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    /** @return false if the file could not be finished */
    private boolean release() {
        boolean isOk = true;
        try {
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
            }
        } catch (Exception e) {
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "codec release: " + e);
        }
        try {
            if (mMuxer != null) {
                // A muxer that never started, because no output format arrived, is only released,
                // since stopping it would throw.
                if (mTrack >= 0) {
                    mMuxer.stop();
                }
                mMuxer.release();
            }
        } catch (Exception e) {
            LogWD.writeMsg(this, LogManagerWD.MODE_TAKE, "muxer release: " + e);
            // Only a muxer failure marks the file as not finished; codec errors are just logged.
            isOk = false;
        }
        return isOk;
    }
}

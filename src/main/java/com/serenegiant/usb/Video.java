/*
 * Singleton that records camera frames to MP4 files through an H264EncodeConsumer feeding an
 * Mp4MediaMuxer. handleStartRecording opens the muxer and then starts the encoder, setRawYuv
 * converts each raw frame and hands it on, and handleStopRecording stops the encoder before
 * releasing the muxer. setRawYuv2 paces frames to 70 ms slots and repeats frames to fill gaps.
 * Once about 1224 MiB has been counted, the recording rolls over to a new numbered file.
 */
package com.serenegiant.usb;

import com.serenegiant.usb.encoder.biz.H264EncodeConsumer;
import com.serenegiant.usb.encoder.biz.Mp4MediaMuxer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Video {

	private static Video instance;

	private static Lock mLock = new ReentrantLock();

	private int videoWidth;

	private int videoHeight;

	private String videoPath;

	/**
	 * Suffix for the next file: 0 means the plain path, n means path-n.
	 */
	private int fileIndex = 0;

	private H264EncodeConsumer mH264Consumer;

	private UVCCamera mUVCCamera;

	private Mp4MediaMuxer mMuxer;

	private long writtenLength;
	private long beginTime;
	private int sentFrames;
	int frameInterval;

	public static Video getInstance() {

		if (instance == null) {
			mLock.lock();
			if (instance == null) {
				instance = new Video();
			}
			mLock.unlock();
		}
		return instance;
	}

	private Video() {
	}

	/**
	 * The muxer must already exist, since it is attached to the new encoder here; a frameInterval
	 * of 70 ms gives about 14 frames per second.
	 */
	private void startVideoRecord(int width, int height) {
		final H264EncodeConsumer consumer = new H264EncodeConsumer(width, height);
		mH264Consumer = consumer;
		consumer.setOnH264EncodeResultListener(new H264EncodeConsumer.OnH264EncodeResultListener() {
			@Override
			public void onEncodeResult(byte[] data, int offset,
					int length, long timestamp) {
			}
		});
		consumer.start();
		if (mH264Consumer != null) {
			mH264Consumer.setTmpuMuxer(mMuxer);
		}
		mUVCCamera = new UVCCamera();
		sentFrames = 0;
		beginTime = System.currentTimeMillis();
		frameInterval = 70;
	}

	private void stopVideoRecord() {
		if (mH264Consumer != null) {
			mH264Consumer.exit();
			mH264Consumer.setTmpuMuxer(null);
			try {
				// wait for exit
				final H264EncodeConsumer comsumer = mH264Consumer;
				mH264Consumer = null;
				if (comsumer != null) {
					comsumer.interrupt();
					comsumer.join();
				}
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		mUVCCamera = null;
	}

	/**
	 * handleStopRecording resets fileIndex to 0, so the old value is kept and restored plus one:
	 * the first rollover writes path-1, the next path-2.
	 */
	public void reStartRecording(String path, int width, int height) {
		int t = fileIndex;
		handleStopRecording();
		fileIndex = t + 1;
		handleStartRecording(path, width, height);
	}

	/**
	 * Does nothing while a muxer is open; a null path throws.
	 */
	public void handleStartRecording(String path, int width, int height) {
		if (mMuxer != null) {
			return;
		}
		if (path == null) {
			throw new NullPointerException("RecordParams can not be null!");
		}

		this.videoPath = path;
		this.videoWidth = width;
		this.videoHeight = height;
		writtenLength = 0;

		if (fileIndex == 0) {
			mMuxer = new Mp4MediaMuxer(path, 0, true);
		} else {
			mMuxer = new Mp4MediaMuxer(path + "-" + fileIndex, 0, true);
		}

		startVideoRecord(width, height);
	}

	/**
	 * Timestamps are in microseconds (ms × 1000). When frames arrive late, the same frame is
	 * repeated to fill the gap. Example: elapsed 350 ms / 70 = 5 and sentFrames = 2, so the loop
	 * sends two copies (sentFrames 3, 4), then one more, giving sentFrames = 5.
	 */
	public void setRawYuv2(byte[] data_tmp, int width1, int height1, int recLen) {
		data_tmp = mH264Consumer.nv12ToNV21_public(data_tmp, videoWidth,
				videoHeight);
		if (data_tmp == null) {
			return;
		}
		if (beginTime == 0) {
			beginTime = System.currentTimeMillis();
			mH264Consumer.setRawYuv2(data_tmp, videoWidth, videoHeight,
					beginTime * 1000);
			sentFrames = 0;
			writtenLength += recLen;
		} else {
			long cur = System.currentTimeMillis();
			long dueFrames = (cur - beginTime) / frameInterval;
			// Also taken when frames come faster than 70 ms, so sentFrames can run ahead of
			// dueFrames: elapsed 100 ms with sentFrames 3 gives 1 - 3 = -2 and still sends one.
			if (dueFrames - sentFrames < 1) {
				mH264Consumer.setRawYuv2(data_tmp, videoWidth, videoHeight,
						cur * 1000);
				sentFrames++;
				writtenLength += recLen;
			} else {
				while (dueFrames - sentFrames > 1) {
					// Each copy carries the time of the slot it fills.
					mH264Consumer.setRawYuv2(data_tmp, videoWidth, videoHeight,
							(beginTime + sentFrames * frameInterval) * 1000);
					writtenLength += recLen;
					sentFrames++;
				}
				mH264Consumer.setRawYuv2(data_tmp, videoWidth, videoHeight,
						cur * 1000);
				writtenLength += recLen;
				sentFrames++;
			}
		}
	}

	public void setRawYuv(byte[] data_tmp) {
		// 判断是否需要编码
		if (mH264Consumer == null) {
			return;
		}

		// 判断是否需要转码
		AData dataConvert = new AData();
		int i_ret = mUVCCamera.ChangeData(dataConvert, data_tmp,
				data_tmp.length, videoWidth, videoHeight);

		if (i_ret == 0) {
			// writtenLength counts the raw length once per frame sent, repeats included; the frame
			// that starts a rollover is not encoded.
			if (writtenLength + data_tmp.length < 1224 * 1024 * 1024) { // 如果未达到设置文件大小
				// 写入视频数据
				setRawYuv2(dataConvert.data, videoWidth, videoHeight,
						data_tmp.length);
			} else {// 达到设置文件大小，执行录像重启逻辑
				reStartRecording(videoPath, videoWidth, videoHeight);
			}
		}
	}

	public void handleStopRecording() {
		// The encoder thread is stopped and detached first, so it never writes to a released muxer.
		stopVideoRecord();
		if (mMuxer != null) {
			mMuxer.release();
			mMuxer = null;
		}
		// So a new recording after an explicit stop writes to the plain path again.
		fileIndex = 0;
	}
}

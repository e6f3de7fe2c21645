/*
 * Carries the output path for RecodeInstans.startRecording, which reads only getRecordPath. Set
 * the path before starting: startRecording calls endsWith on it, so a null path would throw.
 */
package com.valsadex.useeplus.logicrelated.encoder;

/**
 * 录制参数. The recorder writes video only and has no time limit, which is what its one caller
 * asks for (voice closed, duration 0); those two values are kept but not acted on.
 */
public class RecordParams {
    private String recordPath;
    private long recordDuration;
    private boolean voiceClose;

    public String getRecordPath() {
        return recordPath;
    }

    /** Without an extension ".mp4" is added. */
    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}

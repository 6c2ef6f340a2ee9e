package com.renrovex.cinepic.model;

/**
 * Metadata of a video file; 0 when the file could not be read.
 */
public class VideoFileProperty {
    /**
     * A zero-length video looks the same as an unreadable one.
     */
    private final long mDurationMs;

    public VideoFileProperty(long durationMs) {
        mDurationMs = durationMs;
    }

    public long getDurationMs() {
        return mDurationMs;
    }
}

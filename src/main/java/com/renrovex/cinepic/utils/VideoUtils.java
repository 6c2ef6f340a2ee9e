package com.renrovex.cinepic.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.renrovex.cinepic.model.VideoFileProperty;

/**
 * Video metadata read through MediaMetadataRetriever.
 */
public final class VideoUtils {

    /**
     * Shortest clip a tile accepts: a tile plays a 2 second segment.
     */
    public static final long MIN_DURATION_MS = 2000;

    private VideoUtils() {
    }

    /**
     * Reads the duration of the video at path; an unreadable file gives a duration of 0.
     */
    public static VideoFileProperty getProperty(Context context, String path) {
        // Stays 0 when the source can't be opened or has no duration key; parsing a null value
        // throws and is caught below.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtil.d(VideoUtils.class, "No duration for " + path + ": " + e);
        } finally {
            // Released in finally, so the retriever is freed after a failure too; an error from
            // release is ignored so the duration is still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return new VideoFileProperty(duration);
    }

    /**
     * True when the clip is long enough for a tile's 2 second segment.
     */
    public static boolean checkDuration(Context context, String path) {
        // An unreadable file reads as 0 ms and fails the check.
        return getProperty(context, path).getDurationMs() >= MIN_DURATION_MS;
    }
}

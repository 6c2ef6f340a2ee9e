package com.renrovex.cinepic.adapters.items;

import android.media.MediaMetadataRetriever;

import com.renrovex.cinepic.utils.TextUtils;

import java.io.File;

/**
 * Video picker item whose duration is read only for files larger than 200 KB; smaller or missing
 * files keep 0 and "0:00".
 */
public class VideoFileItem extends FileItem {
    private long duration = 0;
    private String durationDisplay = "0:00";

    public VideoFileItem(File file) {
        this.file = file;
        if (file != null && file.exists() && file.length() > 200*1024) initData();
    }

    private void initData() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // An unreadable source or a missing duration tag is logged and leaves duration at 0.
            mmr.setDataSource(file.getAbsolutePath());
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release() declares IOException in newer SDKs; a failed release changes nothing here.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        durationDisplay = TextUtils.durationFormatMills(duration);
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationDisplay() {
        return durationDisplay;
    }
}

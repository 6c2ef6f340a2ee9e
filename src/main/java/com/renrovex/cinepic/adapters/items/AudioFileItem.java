/*
 * Holds display metadata for one audio file, read either from the file's embedded tags or from a
 * JSON string. The File constructor fills title, artist and both duration forms through
 * MediaMetadataRetriever and falls back to placeholder text. toString writes the same five keys
 * that the String constructor reads, so an item can be stored as text and rebuilt without opening
 * the file again. The placeholders differ by path: the field defaults are "No Title" and "No
 * Artist", while JSON and tag reading fall back to "no title" and "unknown artist".
 */
package com.renrovex.cinepic.adapters.items;

import android.media.MediaMetadataRetriever;

import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioFileItem {

    /**
     * These keys are shared by toString and the String constructor, so renaming one stops older
     * stored strings from reading back.
     */
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_DURATION_DISPLAY = "duration_display";
    private static final String KEY_DURATION_MILLS = "duration_mills";

    /**
     * The initial values stay when the file is null, when FileUtils rejects it, or when reading
     * fails before a field is set.
     */
    private File file = null;
    private String title = "No Title";
    private String artist = "No Artist";
    private String durationDisplay = "0:00";
    private long durationMills = 0;

    public AudioFileItem(File file) {
        this.file = file;
        // A null file skips tag reading and keeps every default.
        if (file != null) initFileData();
    }

    /**
     * fileItemJson must not be null, because equals is called on it.
     */
    public AudioFileItem(String fileItemJson) {
        // An empty string leaves every field at its default, including a null file.
        if (fileItemJson.equals("")) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(fileItemJson);
        } catch (JSONException e) {
            // Malformed JSON is only printed, so the item keeps its defaults just as it does for
            // an empty string.
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // A missing path gives new File("") rather than null, so getFile is non-null after any
            // parsed JSON.
            this.file = new File(jsonObject.optString(KEY_FILE_PATH, ""));
            this.title = jsonObject.optString(KEY_TITLE, "no title");
            this.artist = jsonObject.optString(KEY_ARTIST, "unknown artist");
            this.durationDisplay = jsonObject.optString(KEY_DURATION_DISPLAY, "0:00");
            this.durationMills = jsonObject.optLong(KEY_DURATION_MILLS, 0L);
        }
    }

    private void initFileData() {
        if (FileUtils.isSupportedAudioFile(file)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // A file the retriever cannot open is only logged and keeps the defaults.
                mmr.setDataSource(file.getAbsolutePath());
                // A missing duration tag makes extractMetadata return null, and Long.parseLong
                // then throws, so title and artist are not read and stay "No Title" and "No
                // Artist".
                durationMills = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Title may become null when the tag is absent; the fallback below handles that.
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException on newer SDKs.
                try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            // Runs after release whether or not retrieval failed.
            if (artist == null || artist.equals("")) artist = "unknown artist";
            if (title == null) {
                String displayName = FileUtils.fileNameWithoutExtension(file.getName());
                // Underscores become spaces, so a base name of my_song gives the title "my song".
                title = displayName.replace("_", " ");
            }
            // Derived even when durationMills stayed 0.
            durationDisplay = TextUtils.durationFormatMills(durationMills);
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null file is written as an empty path, which reads back like a missing key.
            jsonObject.put(KEY_FILE_PATH, file != null ? file.getAbsolutePath() : "");
            jsonObject.put(KEY_TITLE, title);
            jsonObject.put(KEY_ARTIST, artist);
            jsonObject.put(KEY_DURATION_DISPLAY, durationDisplay);
            jsonObject.put(KEY_DURATION_MILLS, durationMills);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public File getFile() {
        return file;
    }

    /**
     * Only swaps the file; title, artist and durations still describe the previous one.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDurationDisplay() {
        return durationDisplay;
    }

    public long getDurationMills() {
        return durationMills;
    }
}

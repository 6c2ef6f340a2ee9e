/*
 * Wraps one private SharedPreferences file named by Constants.APP_NAME. Each setter writes with
 * apply(). When a key is absent, the getters return their defaults: null for the edit strings and
 * the track list, an empty string for the last search, 0 for crop start and DEFAULT_CROP_END for
 * crop end. The reset methods remove keys rather than writing values, so later reads fall back to
 * those defaults. Watermark removal is judged from two stored keys.
 */
package com.renrovex.cinepic.components;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and edit state, kept in SharedPreferences under the Constants keys.
 */
public class InternalStorage {
    /**
     * The audio crop window is 15 s.
     */
    public static final int DEFAULT_CROP_END = 15000;

    /**
     * Every instance opens the same named file, so a value written through one instance is seen by
     * the others.
     */
    private final SharedPreferences mPrefs;

    public InternalStorage(Context context) {
        mPrefs = context.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBool(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getCurrentEditTool() {
        return mPrefs.getString(Constants.EDIT_CURRENT_TOOL, null);
    }

    public void setCurrentEditTool(String toolTag) {
        mPrefs.edit().putString(Constants.EDIT_CURRENT_TOOL, toolTag).apply();
    }

    public String getCurrentEditPattern() {
        return mPrefs.getString(Constants.EDIT_CURRENT_PATTERN, null);
    }

    public void setCurrentEditPattern(String patternTag) {
        mPrefs.edit().putString(Constants.EDIT_CURRENT_PATTERN, patternTag).apply();
    }

    public String getCurrentEditPhoto() {
        return mPrefs.getString(Constants.EDIT_CURRENT_PHOTO, null);
    }

    public void setCurrentEditPhoto(String path) {
        mPrefs.edit().putString(Constants.EDIT_CURRENT_PHOTO, path).apply();
    }

    public String getCurrentEditAudio() {
        return mPrefs.getString(Constants.EDIT_CURRENT_AUDIO, null);
    }

    public void setCurrentEditAudio(String absolutePath) {
        mPrefs.edit().putString(Constants.EDIT_CURRENT_AUDIO, absolutePath).apply();
    }

    public int getCurrentEditAudioCropStart() {
        // A missing start defaults to 0, the start of the audio.
        return mPrefs.getInt(Constants.EDIT_CURRENT_AUDIO_CROP_START, 0);
    }

    public void setCurrentEditAudioCropStart(int ms) {
        mPrefs.edit().putInt(Constants.EDIT_CURRENT_AUDIO_CROP_START, ms).apply();
    }

    public int getCurrentEditAudioCropEnd() {
        // A missing end defaults to 15000, so an uncropped audio reads as the window from 0 to
        // 15000 ms.
        return mPrefs.getInt(Constants.EDIT_CURRENT_AUDIO_CROP_END, DEFAULT_CROP_END);
    }

    public void setCurrentEditAudioCropEnd(int ms) {
        mPrefs.edit().putInt(Constants.EDIT_CURRENT_AUDIO_CROP_END, ms).apply();
    }

    /**
     * Clears the edit audio and puts its crop back to the first 15 s.
     */
    public void resetCurrentEditAudio() {
        // Removing the keys makes the getters return null, 0 and 15000 again.
        mPrefs.edit().remove(Constants.EDIT_CURRENT_AUDIO)
                .remove(Constants.EDIT_CURRENT_AUDIO_CROP_START)
                .remove(Constants.EDIT_CURRENT_AUDIO_CROP_END).apply();
    }

    /**
     * Clears the media picked for the tile being edited.
     */
    public void resetCurrentEditMedia() {
        // EDIT_CURRENT_VIDEO and EDIT_CURRENT_BACKGROUND have no getters here, but they are
        // cleared together with the photo.
        mPrefs.edit().remove(Constants.EDIT_CURRENT_VIDEO)
                .remove(Constants.EDIT_CURRENT_PHOTO)
                .remove(Constants.EDIT_CURRENT_BACKGROUND).apply();
    }

    /**
     * Clears the whole edit state, so a new project starts clean.
     */
    public void resetCurrentEditState() {
        // Three separate edits, each applied on its own, so the whole reset is not one atomic
        // write.
        resetCurrentEditMedia();
        resetCurrentEditAudio();
        mPrefs.edit().remove(Constants.EDIT_CURRENT_TOOL)
                .remove(Constants.EDIT_CURRENT_PATTERN)
                .remove(Constants.EDIT_CURRENT_TILE_TAB)
                .remove(Constants.EDIT_CURRENT_AUDIO_TAB).apply();
    }

    public String getLastSearchTrack() {
        // Defaults to an empty string, not null, so callers can use it without a null check.
        return mPrefs.getString(Constants.LAST_SEARCH_TRACK, "");
    }

    public void setLastSearchTrack(String term) {
        mPrefs.edit().putString(Constants.LAST_SEARCH_TRACK, term).apply();
    }

    /**
     * The last search results as a JSON array string, or null.
     */
    public String getLastTrackList() {
        return mPrefs.getString(Constants.LAST_TRACK_LIST, null);
    }

    public void setLastTrackList(String json) {
        mPrefs.edit().putString(Constants.LAST_TRACK_LIST, json).apply();
    }

    /**
     * Records a successful watermark purchase by its token.
     */
    public void setPurchaseWatermarkData(String purchaseToken) {
        // Stores the token under one key and the SKU under a second; isWatermarkRemoved needs both
        // keys.
        mPrefs.edit().putString(Constants.ENCRYPTED_WATERMARK_DATA_1, purchaseToken)
                .putString(Constants.ENCRYPTED_WATERMARK_DATA_2, Constants.WATERMARK_SKU).apply();
    }

    public boolean isWatermarkRemoved() {
        // True only when the token is non-empty and the second key equals WATERMARK_SKU; for
        // example, a stored token with the second key missing reads as not removed.
        String token = mPrefs.getString(Constants.ENCRYPTED_WATERMARK_DATA_1, null);
        return token != null && !token.isEmpty()
                && Constants.WATERMARK_SKU.equals(mPrefs.getString(Constants.ENCRYPTED_WATERMARK_DATA_2, null));
    }
}

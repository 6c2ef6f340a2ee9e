package com.renrovex.cinepic.model;

import android.media.MediaMetadataRetriever;

/**
 * A project's rendered clip in the projects list: the mp4 and its cover, a .jpg beside it with
 * the same name. Whether it has sound is read once from the file; muting lasts for the list's
 * life.
 */
public class Clip {
    private final String mId;
    private final String mPath;
    /**
     * Null until hasAudio() first reads the file; after that the cached value is used, including
     * the false set when reading fails.
     */
    private Boolean mHasAudio;
    private boolean mMuted;

    public Clip(String id, String path) {
        mId = id;
        mPath = path;
    }

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getCoverPath() {
        // String.replace changes every ".mp4" in the path, not just the extension; a path without
        // ".mp4" comes back unchanged.
        return mPath.replace(".mp4", ".jpg");
    }

    public boolean hasAudio() {
        if (mHasAudio == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mPath);
                // Any value other than "yes", including null when the key is missing, counts as no
                // audio.
                mHasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            } catch (RuntimeException e) {
                mHasAudio = false;
            } finally {
                // Release is guarded so that a failure there cannot replace the result or escape
                // the getter.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // Nothing is left to free.
                }
            }
        }
        return mHasAudio;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }
}

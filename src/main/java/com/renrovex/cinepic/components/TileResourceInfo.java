package com.renrovex.cinepic.components;

import java.io.File;
import java.io.Serializable;

/**
 * A pattern tile handed to the trim tool: its id (the tile order), its source video and the 2 s
 * window the tile currently previews.
 */
public class TileResourceInfo implements Serializable {

    /**
     * The nested classes and File are Serializable too, so the whole object serializes.
     */
    private final int mId;
    private final SourceInfo mSourceInfo;
    private final PreviewInfo mPreviewInfo;

    public static class SourceInfo implements Serializable {
        private final File mSource;

        public SourceInfo(File source) {
            mSource = source;
        }

        public File getSource() {
            return mSource;
        }
    }

    /**
     * Preview window in ms.
     */
    public static class PreviewInfo implements Serializable {
        private final int mStart;
        private final int mEnd;

        /**
         * Nothing checks that start is at most end.
         */
        public PreviewInfo(int start, int end) {
            mStart = start;
            mEnd = end;
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }
    }

    /**
     * Start and end are in ms. For example, a 2 s window from 3 s in is start 3000 and end 5000.
     */
    public TileResourceInfo(int id, File source, int start, int end) {
        mId = id;
        mSourceInfo = new SourceInfo(source);
        mPreviewInfo = new PreviewInfo(start, end);
    }

    public int getId() {
        return mId;
    }

    public SourceInfo getSourceInfo() {
        return mSourceInfo;
    }

    public PreviewInfo getPreviewInfo() {
        return mPreviewInfo;
    }
}

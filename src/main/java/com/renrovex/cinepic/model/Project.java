package com.renrovex.cinepic.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.TreeMap;

/**
 * An edited project: its pattern, each tile's source with its segment, the background and the
 * audio with its crop. ProjectUtils stores it as info.json.
 */
public class Project implements Serializable {

    private final String mId;
    private Pattern mPattern = Pattern.FULL;
    /**
     * The TreeMap keeps orders sorted, so getTileOrders() comes out ascending. An order with no
     * entry is an empty tile.
     */
    private final TreeMap<Integer, Tile> mTiles = new TreeMap<>();
    /**
     * An empty string stands for "none" here and in mAudioPath; the setters turn null into it.
     */
    private String mBackgroundPath = "";
    private String mAudioPath = "";
    private int mAudioStart;
    /**
     * Both bounds are 0 until setAudioCrop is called, and again after clear().
     */
    private int mAudioEnd;

    /**
     * A tile's source file and the segment of it (ms) the tile plays.
     */
    public static class Tile implements Serializable {
        private final String mPath;
        private final int mStart;
        private final int mEnd;

        public Tile(String path, int start, int end) {
            mPath = path;
            mStart = start;
            mEnd = end;
        }

        public String getPath() {
            return mPath;
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }

        public boolean isVideo() {
            // Locale.US keeps the lowercasing independent of the device locale, so ".MP4" matches
            // too. Any other extension counts as a still image.
            String name = mPath.toLowerCase(Locale.US);
            return name.endsWith(".mp4") || name.endsWith(".m4v") || name.endsWith(".3gp")
                    || name.endsWith(".mkv") || name.endsWith(".webm") || name.endsWith(".mov");
        }
    }

    public Project(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Pattern getPattern() {
        return mPattern;
    }

    public void setPattern(Pattern pattern) {
        // Tiles at orders beyond the new pattern's tile count are kept.
        mPattern = pattern;
    }

    /**
     * @return the tile at this order, or null when it is empty.
     */
    public Tile getTile(int order) {
        return mTiles.get(order);
    }

    public void setTile(int order, String path, int start, int end) {
        // Replaces any tile already at this order. The order is not checked against the pattern.
        mTiles.put(order, new Tile(path, start, end));
    }

    public void removeTile(int order) {
        mTiles.remove(order);
    }

    /**
     * Orders of the filled tiles, ascending.
     */
    public Integer[] getTileOrders() {
        // A new array on each call; changing it does not touch the project.
        return mTiles.keySet().toArray(new Integer[mTiles.size()]);
    }

    public String getBackgroundPath() {
        return mBackgroundPath;
    }

    public void setBackgroundPath(String path) {
        mBackgroundPath = path == null ? "" : path;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String path) {
        mAudioPath = path == null ? "" : path;
    }

    public int getAudioStart() {
        return mAudioStart;
    }

    public int getAudioEnd() {
        return mAudioEnd;
    }

    public void setAudioCrop(int start, int end) {
        mAudioStart = start;
        mAudioEnd = end;
    }

    /**
     * Starts over: tiles, background and audio are dropped; the id and pattern stay.
     */
    public void clear() {
        mTiles.clear();
        mBackgroundPath = "";
        mAudioPath = "";
        mAudioStart = 0;
        mAudioEnd = 0;
    }
}

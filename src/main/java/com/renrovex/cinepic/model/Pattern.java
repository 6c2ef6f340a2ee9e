package com.renrovex.cinepic.model;

import android.graphics.Rect;

/**
 * Tile layouts of a project frame, in the pattern tool's order. A name counts the split lines:
 * V (vertical lines) makes columns and H (horizontal lines) makes rows, so V1H2 is 2 columns by
 * 3 rows. Tiles are numbered row by row from 0 (the tile order / id).
 */
public enum Pattern {
    FULL(1, 1), H1(1, 2), V1(2, 1), V2(3, 1), H2(1, 3), V1H2(2, 3), V2H1(3, 2), H2V2(3, 3);

    /**
     * Length of one tile loop: every tile plays a 2 s segment.
     */
    public static final long LOOP_DURATION = 2000;
    /**
     * Watermark fade length and the step between tiles' fade-in starts.
     */
    public static final long WATERMARK_FADE = 400;
    public static final long WATERMARK_STEP = 100;
    /**
     * Border around and between tiles, as a fraction of the frame's shorter side.
     */
    public static final float BORDER = 0.02f;

    private final int mColumns;
    private final int mRows;

    Pattern(int columns, int rows) {
        mColumns = columns;
        mRows = rows;
    }

    public int getTileCount() {
        return mColumns * mRows;
    }

    /**
     * Bounds of a tile in a frame of the given size, borders left out.
     */
    public Rect getTileRect(int order, int width, int height) {
        // For 1080 x 1920 the border is (int) (1080 * 0.02) = 21 px.
        int border = (int) (Math.min(width, height) * BORDER);
        // order must lie in 0..getTileCount() - 1; a larger order gives a row below the frame.
        int column = order % mColumns;
        int row = order / mColumns;
        // Sizes round down. V1 on a 1080 px width gives (1080 - 21 * 3) / 2 = 508, which leaves 1
        // px spare at the right.
        int tileWidth = (width - border * (mColumns + 1)) / mColumns;
        int tileHeight = (height - border * (mRows + 1)) / mRows;
        int left = border + column * (tileWidth + border);
        int top = border + row * (tileHeight + border);
        return new Rect(left, top, left + tileWidth, top + tileHeight);
    }

    /**
     * Watermark fade-in of a tile as {start, duration} in ms within the loop; tiles start one
     * after another, 100 ms apart.
     */
    public long[] getWatermarkFadeInDuration(int tileId) {
        // Tile 3 fades in from 300 to 700 ms. The last H2V2 tile, 8, fades in from 800 to 1200 ms,
        // still before the fade-out.
        return new long[]{tileId * WATERMARK_STEP, WATERMARK_FADE};
    }

    /**
     * Watermark fade-out of a tile as {start, duration}: all tiles fade out together, ending 100
     * ms before the loop restarts.
     */
    public long[] getWatermarkFadeOutDuration(int tileId) {
        // The same for every tile: 2000 - 100 - 400 = 1500, so the fade-out runs from 1500 to 1900
        // ms.
        return new long[]{LOOP_DURATION - WATERMARK_STEP - WATERMARK_FADE, WATERMARK_FADE};
    }
}

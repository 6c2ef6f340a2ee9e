package com.renrovex.cinepic.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the pattern tool's list and of the tool bar, from the display metrics.
 */
public final class ViewUtils {
    /**
     * Side of one pattern cell, in dp.
     */
    private static final int PATTERN_CELL_DP = 72;
    private static final int PATTERN_COUNT = 8;
    private static final int GRID_COLUMNS = 4;
    /**
     * Height of the editor's tool bar, in dp.
     */
    private static final int TOOL_NAV_BAR_DP = 56;

    private ViewUtils() {
    }

    /**
     * True on tall displays (long side at least 1.7 times the short side), which have room for
     * the patterns in a 4-column grid.
     */
    public static boolean displayRatioIsLarge(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A short side of 0 gives false. E.g. 1080x1920 is tall (1920 >= 1836); 1080x1776 is not.
        return shortSide > 0 && longSide >= 1.7f * shortSide;
    }

    public static int getPatternGridRecyclerWidth(Context context) {
        // Four cells wide, but never more than the screen width less 60 px.
        return Math.min(cell(context) * GRID_COLUMNS, width(context) - 60);
    }

    public static int getPatternGridRecyclerHeight(Context context) {
        // Rows round up: 8 patterns in 4 columns make 2 rows, so at density 2 (144 px cells) the
        // height is 288 px.
        return cell(context) * ((PATTERN_COUNT + GRID_COLUMNS - 1) / GRID_COLUMNS);
    }

    public static int getPatternLinearRecyclerWidth(Context context) {
        // All eight cells in one row, at most the screen width less 20 px.
        return Math.min(cell(context) * PATTERN_COUNT, width(context) - 20);
    }

    public static int getToolNavBarHeight() {
        // Uses the system display metrics, so no context is needed; 56 dp at density 3 is 168 px.
        return Math.round(TOOL_NAV_BAR_DP * Resources.getSystem().getDisplayMetrics().density);
    }

    private static int cell(Context context) {
        return Math.round(PATTERN_CELL_DP * context.getResources().getDisplayMetrics().density);
    }

    private static int width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

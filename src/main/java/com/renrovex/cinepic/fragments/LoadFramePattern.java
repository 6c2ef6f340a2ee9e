package com.renrovex.cinepic.fragments;

/**
 * Loading state of the pattern's tiles: ACTIVE is true while media is being loaded into a tile
 * (the menu and pattern tools wait meanwhile) and false once the tile is done.
 */
public final class LoadFramePattern {

    /**
     * Shared by all tiles. openTrim() does nothing while it is true.
     */
    public static boolean ACTIVE = false;

    private LoadFramePattern() {
    }
}

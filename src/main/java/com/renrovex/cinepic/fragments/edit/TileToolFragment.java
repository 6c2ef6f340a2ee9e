package com.renrovex.cinepic.fragments.edit;

/**
 * Tile tool: the photo and video galleries in the tool bar's pager.
 */
public class TileToolFragment extends ToolPagerFragment {
    /**
     * Must equal the tile entry in ToolNavigationFragment's TOOL_TAGS, or the tile tool is never
     * recognised as already shown.
     */
    public static final String TAG = "tile_tool_fragment";

    public static TileToolFragment newInstance() {
        return new TileToolFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int getPagerType() {
        return PHOTO_AND_VIDEO_PAGER_TYPE;
    }
}

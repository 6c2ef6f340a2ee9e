package com.renrovex.cinepic.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.edit.ToolPagerFragment;
import com.renrovex.cinepic.fragments.edit.gallery.MusicGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.PhotoGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.RecordGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.VideoGalleryFragment;

/**
 * The two pages of a tool pager: photos and videos for the tile tool, music and records for the
 * audio tool. The page last shown is kept in ToolPagerFragment.sCurrentMediaPageIndex.
 */
public class GalleryTabsAdapter extends FragmentPagerAdapter {
    private final int mPagerType;
    private final String[] mTitles;

    private GalleryTabsAdapter(FragmentManager childFm, Context context, int pagerType) {
        super(childFm);
        mPagerType = pagerType;
        // Any pager type other than AUDIO_PAGER_TYPE gets the photo and video titles and pages.
        mTitles = pagerType == ToolPagerFragment.AUDIO_PAGER_TYPE
                ? new String[]{context.getString(R.string.gallery_tab_music), context.getString(R.string.gallery_tab_records)}
                : new String[]{context.getString(R.string.gallery_tab_photos), context.getString(R.string.gallery_tab_videos)};
    }

    public static GalleryTabsAdapter newInstance(FragmentManager childFm, Context context, int pagerType) {
        return new GalleryTabsAdapter(childFm, context, pagerType);
    }

    @Override
    public Fragment getItem(int position) {
        if (mPagerType == ToolPagerFragment.AUDIO_PAGER_TYPE) {
            if (position == 0) {
                // FragmentPagerAdapter calls getItem only when no fragment for this position is
                // already in the FragmentManager, so a fresh instance here is expected.
                return MusicGalleryFragment.newInstance();
            }
            // Every position other than 0 gives the second gallery.
            return RecordGalleryFragment.newInstance();
        }
        if (position == 0) {
            return PhotoGalleryFragment.newInstance();
        }
        return VideoGalleryFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Exactly two pages: ToolPagerFragment reads the labels of tab 0 and tab 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 exist. Any other position throws, which matches getCount.
        return mTitles[position];
    }

    /**
     * Called by the pager whenever its current page changes, so the pager reopens on this page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Both pager types write this one static field, so it holds the page of whichever pager
        // changed page last.
        ToolPagerFragment.sCurrentMediaPageIndex = position;
    }
}

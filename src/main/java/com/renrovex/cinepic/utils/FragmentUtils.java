package com.renrovex.cinepic.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * The activity's fragment with the tag, or null.
     */
    public static Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The child fragment of parent with the tag, or null.
     */
    public static Fragment getFragmentByTag(Fragment parent, String tag) {
        return parent == null || parent.getHost() == null ? null
                : parent.getChildFragmentManager().findFragmentByTag(tag);
    }
}

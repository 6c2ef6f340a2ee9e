package com.renrovex.cinepic.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.CinepicApplication;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.edit.AudioProgressFragment;
import com.renrovex.cinepic.fragments.edit.PatternFragment;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.utils.ProjectUtils;

/**
 * Shows and removes the editor's own fragments: the pattern area and the audio import progress.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    /**
     * Makes the tagged pattern current (an unknown tag means FULL), stores it in the project and
     * shows its fragment in the pattern area.
     *
     * @param runVideo       whether the video tiles start playing at once
     * @param allowStateLoss commit even after the activity's state was saved
     */
    public static void showPatternFragment(BaseActivity activity, String patternTag, boolean runVideo,
                                           boolean allowStateLoss) {
        Pattern pattern = Pattern.FULL;
        // A null or unknown tag matches no name, so FULL stays selected.
        for (Pattern p : Pattern.values()) {
            if (p.name().equals(patternTag)) {
                pattern = p;
            }
        }
        // Must be set before the fragment is created: PatternFragment reads sPattern in
        // onViewCreated to size its tiles.
        CinepicApplication.sPattern = pattern;
        ProjectUtils.getCurrentProject().setPattern(pattern);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.pattern_container, PatternFragment.newInstance(runVideo), PatternFragment.TAG);
        commit(activity, transaction, allowStateLoss);
    }

    public static void showAudioProgressFragment(BaseActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The tag check keeps repeated calls from stacking a second progress overlay.
        if (manager.findFragmentByTag(AudioProgressFragment.TAG) == null) {
            // android.R.id.content places the overlay over the whole activity content.
            commit(activity, manager.beginTransaction().add(android.R.id.content,
                    AudioProgressFragment.newInstance(), AudioProgressFragment.TAG), false);
        }
    }

    public static void closeAudioProgressFragment(BaseActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(AudioProgressFragment.TAG);
        if (fragment != null) {
            commit(activity, manager.beginTransaction().remove(fragment), false);
        }
    }

    private static void commit(BaseActivity activity, FragmentTransaction transaction, boolean allowStateLoss) {
        // commit() after the state is saved throws IllegalStateException. Committing with state
        // loss avoids that, but the change may be missing after a restore.
        if (allowStateLoss || activity.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}

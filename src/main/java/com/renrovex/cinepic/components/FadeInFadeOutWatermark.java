/*
 * Fades one watermark view in and then out, using timings the pattern gives for a single tile. The
 * constructor chains a fade-in animator and a delayed fade-out animator in one AnimatorSet. start
 * and restart both start that set, and stop cancels it.
 */
package com.renrovex.cinepic.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.renrovex.cinepic.model.Pattern;

public class FadeInFadeOutWatermark extends Effect {

    private static final String ANIMATED_VIEW_PROPERTY = ANIMATED_ALPHA;
    private int mTileId;
    private Pattern mPattern;
    AnimatorSet mAnimatorSet = new AnimatorSet();

    public FadeInFadeOutWatermark(View view, Pattern pattern, int tileId) {
        super(view);
        mPattern = pattern;
        mTileId = tileId;
        long[] fadeInTimes = pattern.getWatermarkFadeInDuration(tileId);
        long[] fadeOutTimes = pattern.getWatermarkFadeOutDuration(tileId);
        // The delay is the fade-out offset minus the sum of the fade-in offset and the fade-in
        // length. For example, a fade-in of {500, 1000} with a fade-out offset of 4000 gives 4000
        // - 1500 = 2500 ms of waiting once the fade-in finishes.
        long start = fadeOutTimes[0] - (fadeInTimes[0] + fadeInTimes[1]);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, ANIMATED_VIEW_PROPERTY, 0, 1);
        fadeInAnimator.setDuration(fadeInTimes[1]);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, ANIMATED_VIEW_PROPERTY, 1, 0);
        fadeOutAnimator.setStartDelay(start);
        fadeOutAnimator.setDuration(fadeOutTimes[1]);
        mAnimatorSet.playSequentially(fadeInAnimator, fadeOutAnimator);
    }

    @Override
    public void start() {
        mAnimatorSet.start();
    }

    @Override
    public void pause() {

    }

    @Override
    public void restart() {
        mAnimatorSet.start();
    }

    @Override
    public void stop() {
        mAnimatorSet.cancel();
    }
}

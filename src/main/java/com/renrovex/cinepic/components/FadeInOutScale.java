/*
 * Adds a scale from 1 to 1.2 on both axes, played together with the inherited fade curve as one
 * AnimatorSet. The overridden lifecycle methods drive only this set and never call super, so the
 * parent's own alpha animator, though still built by the parent constructor, is not started here.
 */
package com.renrovex.cinepic.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeInOutScale extends FadeInOut {

    public float[] mScaleValues = {1f, 1.2f};
    private AnimatorSet mAnimationSet = new AnimatorSet();

    public FadeInOutScale(View view) {
        super(view);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, ANIMATED_SCALE_X, mScaleValues);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, ANIMATED_SCALE_Y, mScaleValues);
        ObjectAnimator fadeInFadeOut = ObjectAnimator.ofFloat(view, ANIMATED_ALPHA, mFadeInOutStatesVideo);
        // setDuration on the set applies 2000 ms to every child, so the scale and alpha animations
        // finish together. The view stays at scale 1.2 afterward, since ObjectAnimator leaves the
        // final value in place.
        mAnimationSet.setDuration(2000);
        mAnimationSet.playTogether(scaleX, scaleY, fadeInFadeOut);
    }

    @Override
    public void start() {
        mAnimationSet.start();
    }

    @Override
    public void pause() {

    }

    @Override
    public void restart() {
        mAnimationSet.start();
    }

    @Override
    public void stop() {
        mAnimationSet.cancel();
    }
}

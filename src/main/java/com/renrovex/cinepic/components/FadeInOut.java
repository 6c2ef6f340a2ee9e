/*
 * Fades a view in, holds it fully visible, then fades it out again over 2000 ms with a single
 * alpha ObjectAnimator driven by the lifecycle calls.
 */
package com.renrovex.cinepic.components;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeInOut extends Effect {

    /**
     * The five values are spread evenly over 2000 ms, so alpha reaches 1 at 500 ms, holds until
     * 1500 ms and returns to 0 at 2000 ms. It is public so the subclass can reuse the same curve.
     */
    public float[] mFadeInOutStatesVideo = {0f, 1f, 1f, 1f, 0f};
    private ObjectAnimator mViewAnimator;

    public FadeInOut(View view) {
        super(view);
        mViewAnimator = ObjectAnimator.ofFloat(view, ANIMATED_ALPHA, mFadeInOutStatesVideo);
        mViewAnimator.setDuration(2000);
    }

    @Override
    public void start() {
        mViewAnimator.start();
    }

    @Override
    public void pause() {

    }

    @Override
    public void restart() {
        mViewAnimator.start();
    }

    @Override
    public void stop() {
        mViewAnimator.cancel();
    }
}

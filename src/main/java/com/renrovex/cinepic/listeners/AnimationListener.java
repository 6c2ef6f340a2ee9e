package com.renrovex.cinepic.listeners;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods, so callers override only the one they need.
 */
public abstract class AnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

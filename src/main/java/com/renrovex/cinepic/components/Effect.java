/*
 * Base for view animations: keeps the target view and the property names ObjectAnimator animates,
 * while subclasses supply the IEffect lifecycle calls.
 */
package com.renrovex.cinepic.components;

import android.view.View;

import com.renrovex.cinepic.interfaces.IEffect;

public abstract class Effect implements IEffect {

    protected View mView;

    protected static final String ANIMATED_ALPHA = "alpha";
    protected static final String ANIMATED_SCALE_X = "scaleX";
    protected static final String ANIMATED_SCALE_Y = "scaleY";


    public Effect(View view) {
        mView = view;
    }


}

/*
 * Base for the app's dialog fragments. A subclass's init(), called from the constructor, fills
 * mDialogModel, and the lifecycle then reads it in order: onCreate applies style, theme and
 * cancelability, onCreateDialog the outside-touch rule and window animation, and onCreateView
 * inflates the layout and binds views. Icepick saves and restores annotated fields across
 * recreation, and ButterKnife bindings are dropped in onDestroyView. Unlike BaseFragment, no
 * receivers of the model are registered here.
 */
package com.renrovex.cinepic.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.renrovex.cinepic.components.ViewModel;

import icepick.Icepick;

/**
 * Base of the app's dialogs, described by init() like BaseFragment: the model gives the layout,
 * the style and theme, and the window animation.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Field initializers run before the constructor body, so the model already exists when init()
     * is called.
     */
    protected DialogModel mDialogModel = new DialogModel();
    protected Handler mHandler = new Handler();

    /**
     * Runs inside the constructor, before any subclass field initializer has run, so it should
     * only fill mDialogModel.
     */
    protected abstract void init();

    public BaseDialogFragment() {
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is applied
        // here, ahead of onCreateDialog; a theme of 0 lets DialogFragment pick the theme for the
        // style.
        setStyle(mDialogModel.style, mDialogModel.theme);
        setCancelable(mDialogModel.cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(mDialogModel.canceledOnTouchOutside);
        // An animationId of 0 means no custom animation; the window check guards against a dialog
        // without one.
        if (mDialogModel.animationId != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(mDialogModel.animationId);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() must set layout, because the default 0 is no layout resource.
        View view = inflater.inflate(mDialogModel.layout, container, false);
        // Roots aq() at the view and applies the recorded fonts and click listeners before
        // ButterKnife binds the fields.
        mDialogModel.setView(view);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected class DialogModel extends ViewModel {
        public int theme = 0;
        public int animationId = 0;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        int style = STYLE_NORMAL;

        /**
         * @param style a DialogFragment style, e.g. STYLE_NO_TITLE (1)
         */
        public void init(boolean cancelable, boolean canceledOnTouchOutside, int style) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.style = style;
        }
    }
}

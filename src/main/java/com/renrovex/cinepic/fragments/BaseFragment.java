/*
 * Base for the app's fragments, built the same way as BaseDialogFragment: init() fills
 * mFragmentModel from the constructor and the lifecycle applies it. onAttach creates the
 * InternalStorage, onCreate restores Icepick state and sets retention, and onCreateView inflates
 * and binds. The model's receivers are registered on resume, and on pause only the resume-scoped
 * ones are unregistered. Subclasses that override these callbacks call super so this order holds.
 */
package com.renrovex.cinepic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.components.ViewModel;

import icepick.Icepick;

/**
 * Base of the app's fragments. Subclasses describe themselves in init(), which runs during
 * construction; the view is inflated from the model's layout, and the model's receivers live from
 * resume to pause.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentModel mFragmentModel = new FragmentModel();
    /**
     * Created in onAttach, so it is still null inside init() and in any code that runs before the
     * fragment is attached.
     */
    protected InternalStorage mStorage;
    protected Handler mHandler = new Handler();

    protected abstract void init();

    public abstract String getFragmentTag();

    public BaseFragment() {
        // Runs before subclass field initializers, so init() can only record into the model and
        // must not rely on subclass fields.
        init();
    }

    public AQuery aq() {
        return mFragmentModel.aq();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mStorage = new InternalStorage(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Nested fragments cannot be retained.
        if (getParentFragment() == null) setRetainInstance(mFragmentModel.retainInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mFragmentModel.layout, container, false);
        mFragmentModel.setView(view);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerReceivers skips receivers that are already registered, so a receiver kept across
        // pause is not added twice when the fragment resumes.
        mFragmentModel.registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers whose BaseBroadcastReceiver.onResume is false stay registered and are
        // therefore skipped by the next registerReceivers.
        mFragmentModel.unregisterReceiversResume();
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

    protected class FragmentModel extends ViewModel {
        /**
         * Defaults to true; onCreate applies it only when the fragment has no parent fragment.
         */
        public boolean retainInstance = true;
    }
}

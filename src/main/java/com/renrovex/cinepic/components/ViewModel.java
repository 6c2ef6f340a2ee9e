package com.renrovex.cinepic.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.androidquery.AQuery;
import com.renrovex.cinepic.receivers.BaseBroadcastReceiver;
import com.renrovex.cinepic.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes a screen: its layout, its local receivers, and the fonts and click listeners its
 * views get. Filled from init() during construction, so it only records; the owner applies it
 * once an Activity or an inflated view exists.
 */
public class ViewModel {
    public int layout = 0;
    /**
     * Insertion order is kept, so receivers register in the order init() added them. A receiver is
     * a key: adding it twice keeps only the last filter.
     */
    public Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    /**
     * Keyed by asset font path. Repeated calls for one font append their view ids.
     */
    private final Map<String, List<Integer>> mTypefaces = new LinkedHashMap<>();
    /**
     * Keyed by listener: a second call with the same listener replaces its ids instead of adding
     * to them.
     */
    private final Map<View.OnClickListener, int[]> mClickIds = new LinkedHashMap<>();
    /**
     * Lets registerReceivers() run on every resume without registering a receiver twice.
     */
    private final Set<BroadcastReceiver> mRegistered = new HashSet<>();
    private Context mContext;
    private AQuery mAQuery;

    public AQuery aq() {
        return mAQuery;
    }

    public void setActivity(Activity activity) {
        mContext = activity;
        mAQuery = new AQuery(activity);
        // The decor view is the root, so ids anywhere in the window are found.
        apply(activity.getWindow().getDecorView());
    }

    /**
     * Roots aq() at an inflated fragment or dialog view and applies the recorded fonts and click
     * listeners to it.
     */
    public void setView(View view) {
        mContext = view.getContext();
        mAQuery = new AQuery(view);
        apply(view);
    }

    public void addTypefaceFor(String assetFontPath, int... viewIds) {
        List<Integer> ids = mTypefaces.get(assetFontPath);
        if (ids == null) mTypefaces.put(assetFontPath, ids = new ArrayList<>());
        for (int id : viewIds) ids.add(id);
    }

    public void setClickIdsFor(View.OnClickListener listener, int... viewIds) {
        mClickIds.put(listener, viewIds);
    }

    private void apply(View root) {
        for (Map.Entry<String, List<Integer>> entry : mTypefaces.entrySet()) {
            for (int id : entry.getValue()) {
                View view = root.findViewById(id);
                // An id missing from the root is skipped without error, and its view gets no font.
                if (view != null) new AQuery(view).typeface(TextUtils.getTypeface(root.getContext(), entry.getKey()));
            }
        }
        for (Map.Entry<View.OnClickListener, int[]> entry : mClickIds.entrySet()) {
            for (int id : entry.getValue()) {
                View view = root.findViewById(id);
                if (view != null) view.setOnClickListener(entry.getKey());
            }
        }
    }

    /**
     * Registers every receiver not yet registered, each with its filter.
     */
    public void registerReceivers() {
        // Before setActivity() or setView() there is no context, and the call does nothing.
        if (mContext == null) return;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (mRegistered.add(entry.getKey())) manager.registerReceiver(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Unregisters the receivers that live from resume to pause (BaseBroadcastReceiver.onResume);
     * the others stay registered.
     */
    public void unregisterReceiversResume() {
        if (mContext == null) return;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        // Iterates over a copy because entries are removed from mRegistered inside the loop.
        for (BroadcastReceiver receiver : new ArrayList<>(mRegistered)) {
            // Receivers that are not BaseBroadcastReceiver are always unregistered here. A
            // BaseBroadcastReceiver with onResume false stays registered past every pause.
            if (!(receiver instanceof BaseBroadcastReceiver) || ((BaseBroadcastReceiver) receiver).onResume) {
                manager.unregisterReceiver(receiver);
                mRegistered.remove(receiver);
            }
        }
    }
}

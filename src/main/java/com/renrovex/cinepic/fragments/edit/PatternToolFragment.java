/*
 * Shows the pattern choices and highlights the current one. Wide displays get a four-column grid;
 * others get one horizontal row. A new choice, from a throttled tap or from the selection receiver
 * through onSelectPattern, updates the adapter and storage. It then broadcasts PATTERN_SWITCHED
 * with the pattern tag. On resume, it broadcasts that it is ready for the current edit state,
 * tagged with its fragment tag. Icepick saves mCurrentPosition across recreation.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrovex.cinepic.CinepicApplication;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.PatternListAdapter;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.receivers.PatternSelectionBroadcastReceiver;
import com.renrovex.cinepic.receivers.PatternSwitchBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.utils.ViewUtils;

import icepick.State;

public class PatternToolFragment extends ToolFragment implements PatternSelectionBroadcastReceiver.IPatternSelect {
    public static final String TAG = "pattern_tool_fragment";

    private RecyclerView mRecycler;
    private PatternListAdapter mAdapter;

    @State
    int mCurrentPosition = 0;

    public static PatternToolFragment newInstance() {
        return new PatternToolFragment();
    }

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_gallery;
        // The selection receiver is registered with its own filter, so onSelectPattern gets the stored pattern.
        mFragmentModel.receivers.put(new PatternSelectionBroadcastReceiver(this), PatternSelectionBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The double braces make an anonymous Intent subclass, whose initializer adds the
        // requester tag extra.
        Intent intent = new Intent("com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION") {{
            putExtra("edit_requester_tag", getFragmentTag());
        }};
        LocalBroadcastManager.getInstance(aq().getContext().getApplicationContext()).sendBroadcastSync(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        // This must follow initRecycler, which creates mAdapter. The first highlight comes from
        // the app-wide CinepicApplication.sPattern.
        mAdapter.setCurrentPosition(getPositionByPattern(CinepicApplication.sPattern));
    }

    private int getPositionByPattern(Pattern pattern) {
        // Any pattern not listed keeps position 0. The list order does not follow the enum order;
        // for example, H1 maps to 1 and V1 maps to 2.
        int position = 0;
        switch (pattern) {
            case V1:
                position = 2;
                break;

            case V2:
                position = 3;
                break;

            case H1:
                position = 1;
                break;

            case H2:
                position = 4;
                break;

            case V1H2:
                position = 5;
                break;

            case V2H1:
                position = 6;
                break;

            case H2V2:
                position = 7;
                break;
        }
        return position;
    }

    private void initRecycler(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new PatternListAdapter(new View.OnClickListener() {
            // Each listener instance keeps its own lastClicked value, which starts at 0.
            long lastClicked = 0;
            @Override
            public void onClick(View v) {
                if (!LoadFramePattern.ACTIVE) {
                    // Ignore clicks that come within a second of the last handled one
                    if (SystemClock.uptimeMillis() - lastClicked > 1000) {
                        int position = mRecycler.getChildLayoutPosition(v);
                        // The project is marked changed only when switchPattern reports a real
                        // switch, so tapping the current pattern again marks nothing.
                        if (switchPattern(position)) {
                            ProjectUtils.markProjectChanged();
                        }
                        // This updates even when nothing switched. For example, a tap handled at
                        // 5000 ms means a tap at 5800 ms is ignored, because 800 is not over 1000;
                        // a tap at 6100 ms is handled.
                        lastClicked = SystemClock.uptimeMillis();
                    }
                } else {
                    Toast.makeText(v.getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Context context = aq().getContext().getApplicationContext();

        // The grid is given a fixed size from ViewUtils with 30/10 pixel margins. The row fills a
        // fixed width, wraps its height, and has 10/5 pixel margins.
        if (ViewUtils.displayRatioIsLarge(context)) {
            mRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.getPatternGridRecyclerWidth(context),
                    ViewUtils.getPatternGridRecyclerHeight(context));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(30, 10, 30, 10);
            mRecycler.setLayoutParams(params);
            mRecycler.requestLayout();
        } else {
            mRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.getPatternLinearRecyclerWidth(context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(10, 5, 10, 5);
            mRecycler.setLayoutParams(params);
            mRecycler.requestLayout();
        }

        mRecycler.setAdapter(mAdapter);
        mRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onSelectPattern(String pattern) {
        // mAdapter is null until onViewCreated, so a selection that arrives earlier is dropped.
        if (mAdapter != null) {
            // mCurrentPosition is only set on this path, and it is the value Icepick saves. The
            // result of switchPattern is ignored here, so the project is not marked changed.
            mCurrentPosition = mAdapter.getPatternPositionByTag(pattern);
            switchPattern(mCurrentPosition);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mFragmentModel != null) {
            // Empties the fragment model's receiver map when the fragment detaches.
            mFragmentModel.receivers.clear();
        }
    }

    private boolean switchPattern(int position) {
        boolean changed;
        // Choosing the position that is already current sends no update or broadcast and returns
        // false.
        if (position == mAdapter.getCurrentPosition()) {
            changed = false;
        } else {
            mAdapter.setCurrentPosition(position);
            mAdapter.notifyDataSetChanged();
            LogUtil.d(PatternToolFragment.class, "On pattern switched: " + mAdapter.getCurrentPosition());
            Intent intent = new Intent("com.renrovex.cinepic.broadcast.PATTERN_SWITCHED_ACTION");
            String tag = PatternListAdapter.getPatternTagByPosition(position);
            intent.putExtra("pattern_tag", tag);
            // The tag is stored before the synchronous broadcast, so receivers that read storage
            // during delivery already see the new pattern.
            mStorage.setCurrentEditPattern(tag);
            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext().getApplicationContext()).sendBroadcastSync(intent);
            changed = true;
        }
        return changed;
    }
}

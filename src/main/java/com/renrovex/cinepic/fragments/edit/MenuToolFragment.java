/*
 * Shows a vertical menu list and turns a tap on a row into a local broadcast. The row position
 * chooses the action: share, remove watermark or start over. While LoadFramePattern.ACTIVE is set,
 * no action is sent and a "please wait" toast appears instead. notifyWatermarkRemoved redraws the
 * watermark row after removal.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.MenuListAdapter;
import com.renrovex.cinepic.fragments.LoadFramePattern;
import com.renrovex.cinepic.utils.LogUtil;

public class MenuToolFragment extends ToolFragment implements View.OnClickListener {
    public static final String TAG = "menu_tool_fragment";
    private RecyclerView mRecycler;
    private MenuListAdapter mAdapter;

    public static MenuToolFragment newInstance() {
        return new MenuToolFragment();
    }

    @Override
    protected void init() {
        super.init();
        // Uses the gallery layout again; its gallery_recycler view holds the menu rows.
        mFragmentModel.layout = R.layout.f_edit_gallery;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
    }

    private void initRecycler(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        // The adapter receives this fragment as the click listener, so onClick gets the tapped row
        // view.
        mAdapter = new MenuListAdapter(aq(), this);
        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // If v is not a child of the list, getChildLayoutPosition returns -1; that matches no
        // case, so nothing happens.
        int position = mRecycler.getChildLayoutPosition(v);
        LogUtil.d(MenuToolFragment.class, "On menu item click: " + position);

        if (!LoadFramePattern.ACTIVE) {
            switch (position) {
                case 0:
                    LogUtil.d(getClass(), "Share");
                    sendAction("com.renrovex.cinepic.share_dialog");
                    break;

                case 1:
                    LogUtil.d(getClass(), "Remove watermark");
                    // Once the watermark is removed, tapping this row sends nothing.
                    if (!mStorage.isWatermarkRemoved()) {
                        sendAction("com.renrovex.cinepic.remove_watermark");
                    }
                    break;

                case 2:
                    LogUtil.d(getClass(), "Start over");
                    sendAction("com.renrovex.cinepic.start_over");
                    break;
            }
        } else {
            Toast.makeText(aq().getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAction(String action) {
        // Broadcasts go through the application context's LocalBroadcastManager and are delivered
        // before this call returns.
        LocalBroadcastManager.getInstance(aq().getContext().getApplicationContext())
                .sendBroadcastSync(new Intent(action));
    }

    public void notifyWatermarkRemoved() {
        // Row 1 is the remove-watermark row from onClick. mAdapter is only set after
        // onViewCreated, so call this after that.
        mAdapter.notifyItemChanged(1);
    }
}

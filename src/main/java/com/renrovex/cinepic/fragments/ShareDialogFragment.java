/*
 * A no-title dialog with export, Facebook, email and Instagram buttons for one clip. Any of these
 * clicks closes it and, half a second later, broadcasts locally which button was pressed together
 * with the clip id. init fills the base class's dialog model with layout, style, animation, fonts
 * and click targets. The clip id is set only by newInstance and kept across recreation through the
 * @State field.
 */
package com.renrovex.cinepic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrovex.cinepic.R;

import icepick.State;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "share_dialog_fragment";

    @State
    String mClipId;

    @Override
    protected void init() {
        mDialogModel.layout = R.layout.fd_share;
        mDialogModel.init(true, true, STYLE_NO_TITLE);
        mDialogModel.theme = R.style.AppDialogNoTitle;
        mDialogModel.animationId = R.style.ShareAnimationStyle;
        mDialogModel.addTypefaceFor("fonts/Roboto-Regular.ttf",
                R.id.share_export_btn, R.id.share_facebook_btn, R.id.share_email_btn,
                R.id.share_instagram_btn, R.id.share_title
        );
        mDialogModel.setClickIdsFor(this,
                R.id.share_export_btn, R.id.share_facebook_btn, R.id.share_email_btn, R.id.share_instagram_btn
        );
    }

    public static ShareDialogFragment newInstance(String id) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.mClipId = id;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Gives the 1-pixel-high stub view the display's full pixel width, which pushes the layout
        // out to the screen width.
        view.findViewById(R.id.stub_view).setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, 1));
        return view;
    }

    @Override
    public void onClick(final View v) {
        dismiss();

        // Broadcast the chosen share target after the dialog has gone
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Receivers tell the buttons apart by the clicked view's resource id in share_id.
                // v is final so its id and context can still be read after dismiss has run.
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent("com.renrovex.cinepic.share") {{
                    putExtra("share_id", v.getId());
                    putExtra("id", mClipId);
                }});
            }
        }, 500L);

    }
}

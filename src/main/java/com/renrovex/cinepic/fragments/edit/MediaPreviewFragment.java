/*
 * A base for camera preview screens that turns taps on the cancel, replay and done buttons into
 * synchronous local broadcasts. Subclasses supply the layout, the click wiring and the tag.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.BaseFragment;

public class MediaPreviewFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected void init() {

    }

    @Override
    public String getFragmentTag() {
        // Returns null here; subclasses return their own tag.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and send nothing.
        switch (v.getId()) {
            case R.id.camera_cancel:
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.CAMERA_CANCEL_ACTION"));
                break;

            case R.id.camera_replay:
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.CAMERA_REPLAY_ACTION"));
                break;

            case R.id.camera_done:
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.CAMERA_DONE_ACTION"));
                break;
        }
    }
}

/*
 * Shows a clip row's mute button and cover over the player that VideoViewHolder provides, and
 * sends clicks on the delete, share, mute and player views to one listener.
 */
package com.renrovex.cinepic.adapters.holders;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.model.Clip;

public class ClipViewHolder extends VideoViewHolder {
    Button mShareBtn;
    Button mDeleteBtn;

    public ClipViewHolder(View view) {
        super(view);
        mShareBtn = (Button) view.findViewById(R.id.share_clip_btn);
        mDeleteBtn = (Button) view.findViewById(R.id.delete_clip_btn);
    }

    @Override
    public void bind(final Clip c) {
        if (c.hasAudio()) {
            mMute.setVisibility(View.VISIBLE);
            // Passing false sets the audio animation drawable without starting it while the row is
            // being bound.
            updateMuteState(c, false);
        } else {
            mMute.setVisibility(View.INVISIBLE);
        }
        mCover.setVisibility(View.VISIBLE);
    }

    public void updateMuteState(Clip clip, boolean start) {
        if (clip.isMuted()) {
            mMute.setImageResource(R.drawable.ic_equalizer);
        } else {
            // A muted clip shows the static icon. Otherwise the animated drawable is loaded and is
            // started only when start is true.
            mMute.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.clip_audio_anim));
            if (start) ((AnimationDrawable) mMute.getDrawable()).start();
        }
    }

    @Override
    public void setItemClickListener(View.OnClickListener clickListener) {
        super.setItemClickListener(clickListener);
        mDeleteBtn.setOnClickListener(clickListener);
        mShareBtn.setOnClickListener(clickListener);
        // Only mMute is null-checked, so a layout without the mute view still works. The share and
        // delete buttons must exist.
        if (mMute != null) {
            mMute.setOnClickListener(clickListener);
        }
    }
}

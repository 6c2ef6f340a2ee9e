/*
 * Abstract base for rows holding a video player, a cover image and a mute button. The constructor
 * wraps the row in an AQuery and finds the three views. Subclasses implement bind and may extend
 * setItemClickListener to wire more views.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.model.Clip;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public abstract class VideoViewHolder extends RecyclerView.ViewHolder {
    public VideoPlayerView mPlayer;
    public ImageView mCover;
    public ImageButton mMute;
    public AQuery mAq;

    public VideoViewHolder(View view) {
        super(view);
        mAq = new AQuery(view);
        mPlayer = (VideoPlayerView) view.findViewById(R.id.player_view);
        mCover = (ImageView) view.findViewById(R.id.player_cover);
        mMute = (ImageButton) view.findViewById(R.id.mute);
    }

    public abstract void bind(final Clip c);

    public void setItemClickListener(View.OnClickListener clickListener) {
        // The player view may be missing from a layout. In that case no listener is set here.
        if (mPlayer != null) mPlayer.setOnClickListener(clickListener);
    }
}

/*
 * Video item that plays a local file path and shows a .jpg beside it as its cover. update loads
 * that image into the holder's cover, playNewVideo starts the path through the manager and then
 * applies the muted flag, and stopPlayback stops the manager's playback.
 */
package com.renrovex.cinepic.adapters.items;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renrovex.cinepic.adapters.holders.VideoViewHolder;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import java.io.File;

public class SdCardVideoItem extends BaseVideoItem
{
    private String path;

    public SdCardVideoItem(String path, VideoPlayerManager videoPlayerManager, boolean muted) {
        super(videoPlayerManager);
        this.path = path;
        this.muted = muted;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(int position, VideoViewHolder viewHolder, VideoPlayerManager videoPlayerManager) {
        viewHolder.mCover.setVisibility(View.VISIBLE);
        // Every ".mp4" is replaced, so /v/clip.mp4 gives /v/clip.jpg; a path without ".mp4" is
        // loaded unchanged.
        String imagePath = path.replace(".mp4", ".jpg");
        // With memory and disk caching off, each bind reads the image from disk again.
        Glide.with(viewHolder.itemView.getContext()).load(new File(imagePath)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.mCover);
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
        videoPlayerManager.playNewVideo(currentItemMetaData, player, path);
        try {
            // Mute is applied after the play request, and a failure is only printed.
            if (muted) {
                player.muteVideo();
            } else {
                player.unMuteVideo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlayback(VideoPlayerManager videoPlayerManager) {
        // Stops whatever the manager is playing, not only this item's video.
        videoPlayerManager.stopAnyPlayback();
    }

    @SuppressWarnings("unused")
    public void setPath(String path) {
        // The new path is used from the next update or playNewVideo call.
        this.path = path;
    }
}

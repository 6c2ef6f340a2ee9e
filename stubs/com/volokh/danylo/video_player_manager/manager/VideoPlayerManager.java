// Stand-in for the video-player-manager library's single-player manager (not on Maven Central):
// plays one video at a time, stopping the previous player before the next one starts.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class VideoPlayerManager<T extends MetaData> {
    private VideoPlayerView mCurrentPlayer;
    private T mCurrentMetaData;

    public void playNewVideo(T currentItemMetaData, VideoPlayerView player, String path) {
        stopAnyPlayback();
        mCurrentPlayer = player;
        mCurrentMetaData = currentItemMetaData;
        player.play(path);
    }

    public void stopAnyPlayback() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
        }
        mCurrentPlayer = null;
        mCurrentMetaData = null;
    }

    public T getCurrentMetaData() {
        return mCurrentMetaData;
    }
}

// Stand-in for the video-player-manager library's MediaPlayerWrapper (not on Maven Central): only
// the player states and the main-thread listener that VideoPlayerView reports through.
package com.volokh.danylo.video_player_manager.ui;

public final class MediaPlayerWrapper {
    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, END, ERROR
    }

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }

    private MediaPlayerWrapper() {
    }
}

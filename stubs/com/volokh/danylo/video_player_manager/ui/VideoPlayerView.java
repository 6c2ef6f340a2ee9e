// Stand-in for the video-player-manager library's VideoPlayerView (not on Maven Central): a
// TextureView that plays a file path through an android.media.MediaPlayer, with mute/unmute,
// start, reset, the current MediaPlayerWrapper.State and main-thread listeners.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper.MainThreadMediaPlayerListener;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a path by releasing any earlier MediaPlayer, building a new one with this view as every
 * listener, and moving mState through INITIALIZED and PREPARING, then PREPARED and STARTED once
 * onPrepared fires and calls start. onPrepared and onCompletion drop callbacks whose player is no
 * longer mPlayer. Listener events go through dispatch, which runs at once on the main thread and
 * otherwise posts to the main Handler, over a copy of the list. The Surface is attached by play
 * when the texture already exists, or later by onSurfaceTextureAvailable. Volume is 0 when muted
 * and 1 otherwise, and is applied only outside IDLE and ERROR.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<MainThreadMediaPlayerListener> mListeners = new ArrayList<>();
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private State mState = State.IDLE;
    private boolean mMuted;

    public VideoPlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MainThreadMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    public synchronized State getCurrentState() {
        return mState;
    }

    /** Opens the file and starts it as soon as it is prepared. */
    public synchronized void play(String path) {
        releasePlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        try {
            mPlayer.setDataSource(path);
            mState = State.INITIALIZED;
            if (mSurface != null) mPlayer.setSurface(mSurface);
            applyVolume();
            mState = State.PREPARING;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mState = State.ERROR;
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public synchronized void start() {
        if (mPlayer != null && (mState == State.PREPARED || mState == State.PAUSED
                || mState == State.PLAYBACK_COMPLETED || mState == State.STARTED)) {
            mPlayer.start();
            mState = State.STARTED;
        }
    }

    /** Releases the player and tells the listeners playback stopped. */
    public void stop() {
        synchronized (this) {
            if (mPlayer == null) return;
            releasePlayer();
            mState = State.STOPPED;
        }
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onVideoStoppedMainThread();
            }
        });
    }

    public synchronized void reset() {
        if (mPlayer != null) mPlayer.reset();
        mState = State.IDLE;
    }

    public synchronized void muteVideo() {
        mMuted = true;
        applyVolume();
    }

    public synchronized void unMuteVideo() {
        mMuted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (mPlayer != null && mState != State.IDLE && mState != State.ERROR) {
            mPlayer.setVolume(mMuted ? 0f : 1f, mMuted ? 0f : 1f);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (mp != mPlayer) return;
            mState = State.PREPARED;
            applyVolume();
        }
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onVideoPreparedMainThread();
            }
        });
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            if (mp != mPlayer) return;
            mState = State.PLAYBACK_COMPLETED;
        }
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onVideoCompletionMainThread();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        synchronized (this) {
            mState = State.ERROR;
        }
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onErrorMainThread(what, extra);
            }
        });
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onVideoSizeChangedMainThread(width, height);
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        dispatch(new Dispatch() {
            public void to(MainThreadMediaPlayerListener l) {
                l.onBufferingUpdateMainThread(percent);
            }
        });
    }

    private interface Dispatch {
        void to(MainThreadMediaPlayerListener l);
    }

    private void dispatch(final Dispatch d) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) d.to(l);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mMainHandler.post(r);
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mPlayer != null && mState != State.ERROR) mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null && mState != State.ERROR) mPlayer.setSurface(null);
        if (mSurface != null) mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

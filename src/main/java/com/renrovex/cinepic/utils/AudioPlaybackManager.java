/*
 * Keeps one MediaPlayer that loops the current edit audio between a crop start and end in ms and
 * reports the position to a listener. newInstance replaces the static instance, carrying mute over
 * and releasing the old player; initPlayer starts playback and a 50 ms tick on the given Handler;
 * the tick pulls playback back into the crop and feeds the waveform. The crop bounds are read from
 * storage once, at construction.
 */
package com.renrovex.cinepic.utils;

import android.media.MediaPlayer;
import android.os.Handler;

import com.renrovex.cinepic.components.InternalStorage;

import java.io.File;

/**
 * Plays the current edit audio from storage in a loop between the crop bounds and reports the
 * played time to the waveform while the audio card controls it. Made again on each resume.
 */
public class AudioPlaybackManager {
    private static final int TICK_MS = 50;
    /**
     * Latest instance made by newInstance; getInstance returns null until the first call.
     */
    private static AudioPlaybackManager sInstance;

    private final InternalStorage mStorage;
    private final Handler mHandler;
    private MediaPlayer mPlayer;
    private int mStartTime;
    private int mEndTime;
    private boolean mMute;
    private boolean mWaveFormControl;
    private boolean mDrawing;
    private IDrawTimeListener mDrawTimeListener;

    public interface IDrawTimeListener {
        void onTimeChanged(int currentMills);
    }

    private AudioPlaybackManager(InternalStorage storage, Handler handler) {
        mStorage = storage;
        mHandler = handler;
        mStartTime = storage.getCurrentEditAudioCropStart();
        mEndTime = storage.getCurrentEditAudioCropEnd();
    }

    public static AudioPlaybackManager newInstance(InternalStorage storage, Handler handler) {
        boolean mute = false;
        if (sInstance != null) {
            mute = sInstance.mMute;
            sInstance.releasePlayer();
        }
        sInstance = new AudioPlaybackManager(storage, handler);
        sInstance.mMute = mute;
        return sInstance;
    }

    public static AudioPlaybackManager getInstance() {
        return sInstance;
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null) return;
            try {
                int position = mPlayer.getCurrentPosition();
                // Keeps playback inside [start, end): with start 1000 and end 5000, a tick that
                // reads 5030, or 0 after the looping file wraps, seeks to 1000 and reports 1000.
                if (position >= mEndTime || position < mStartTime) {
                    mPlayer.seekTo(mStartTime);
                    position = mStartTime;
                }
                if (mDrawing && mWaveFormControl && mDrawTimeListener != null && mPlayer.isPlaying())
                    mDrawTimeListener.onTimeChanged(position);
            } catch (IllegalStateException e) {
                // Returning skips the repost, so ticking stops until initPlayer posts it again.
                return;
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    /** (Re)starts playback of the current edit audio at the crop start. */
    public void initPlayer() {
        // Released first so a restart never leaves an old player or a second tick running.
        releasePlayer();
        String path = mStorage.getCurrentEditAudio();
        // With no file at the stored path nothing plays and mPlayer stays null, so pause, mute and
        // the tick skip the player.
        if (path == null || !new File(path).isFile()) return;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // Looping lets playback wrap past the file end; the tick then brings it back into the
            // crop.
            player.setLooping(true);
            player.seekTo(mStartTime);
            applyVolume(player);
            player.start();
        } catch (Exception e) {
            LogUtil.d(getClass(), "Cannot play " + path + ": " + e);
            player.release();
            return;
        }
        mPlayer = player;
        mDrawing = true;
        mHandler.post(mTick);
    }

    public void releasePlayer() {
        // The tick is removed before the release so it never reads a released player.
        mHandler.removeCallbacks(mTick);
        mDrawing = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void pausePlayer() {
        // The player keeps its position and mDrawing stays set, but nothing reports or clamps
        // until a tick is posted again.
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setMute(boolean mute) {
        // Kept even without a player, so initPlayer applies it later and newInstance carries it to
        // the next instance.
        mMute = mute;
        if (mPlayer != null) applyVolume(mPlayer);
    }

    private void applyVolume(MediaPlayer player) {
        float volume = mMute ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    public boolean isPlayerMute() {
        return mMute;
    }

    public void stopDrawing() {
        // The tick keeps running and clamping; only the waveform reports stop.
        mDrawing = false;
    }

    public void setWaveFormControl(boolean control) {
        mWaveFormControl = control;
    }

    public void setDrawTimeListener(IDrawTimeListener listener) {
        mDrawTimeListener = listener;
    }

    public int getStartTime() {
        return mStartTime;
    }

    /**
     * Both bounds take effect on the next tick only; storage is not updated.
     */
    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }
}

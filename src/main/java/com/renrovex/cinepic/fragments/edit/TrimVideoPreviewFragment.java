/*
 * Plays a muted preview that repeatedly loops a 2000 ms window starting at mPosition. The path
 * from newInstance and the position are kept across recreation as saved state. Lifecycle methods
 * drive VideoHolder: resume plays, pause cancels the loop and pauses, and destroying the view
 * stops playback. Each play seeks to mPosition; seek completion starts playback and schedules the
 * next play after clipLength, which forms the loop. Trim broadcasts reach onSeekTo, which moves
 * the window and restarts it.
 */
package com.renrovex.cinepic.fragments.edit;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.receivers.TrimPreviewBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.sprylab.android.widget.TextureVideoView;

import icepick.State;

public class TrimVideoPreviewFragment extends BaseFragment implements TrimPreviewBroadcastReceiver.ITrimPreview {

    public static final String TAG = "trim_video_preview";

    /**
     * True from onResume until onPause.
     */
    public static boolean sVisible = false;

    @Bind(R.id.video_view)
    TextureVideoView mVideoView;

    @State
    String mVideoPath;

    @State
    int mPosition;

    private VideoHolder mVideoHolder;

    public static TrimVideoPreviewFragment newInstance(String path) {
        TrimVideoPreviewFragment frag = new TrimVideoPreviewFragment();
        frag.mVideoPath = path;

        return frag;
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_trim_video_preview;

        mFragmentModel.receivers.put(new TrimPreviewBroadcastReceiver(this),
                TrimPreviewBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mVideoHolder = new VideoHolder();

        // Relies on super.onCreateView having already bound mVideoView. VideoHolder is created
        // here, so the later lifecycle calls that use it need the view to exist.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setOnErrorListener(mVideoHolder);
        mVideoView.setOnPreparedListener(mVideoHolder);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        sVisible = true;

        // Before the player is prepared, this call starts nothing; because mWaitingForPrepare
        // starts true, onPrepared calls play once the player is ready.
        mVideoHolder.play();
        LogUtil.d(getClass(), "Play event");
    }

    @Override
    public void onPause() {
        super.onPause();

        sVisible = false;
        LogUtil.d(getClass(), "Pause event");
        mVideoHolder.pause();
    }

    @Override
    public void onDestroyView() {
        // Stops playback before the parent tears down the view.
        mVideoHolder.stop();
        super.onDestroyView();
        LogUtil.d(getClass(), "Release event");
    }

    @Override
    public void onSeekTo(int time) {
        // Seeks that arrive while the fragment is not visible are ignored, and mPosition keeps its
        // old value.
        if (isVisible()) {
            LogUtil.d(getClass(), "Seek event");

            // Clamps the start so that a full 2000 ms clip fits. For example, with a duration of
            // 10000 and time 9000, the position becomes 8000. A clip shorter than 2 s starts at 0.
            if (time + 2000 > mVideoView.getDuration()) {
                mPosition = Math.max(0, mVideoView.getDuration() - 2000);
            } else {
                mPosition = time;
            }

            LogUtil.d(getClass(), "Trim time start prepared: " + mPosition);

            mVideoHolder.play();
        }
    }

    private class VideoHolder implements MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        /**
         * Stays null until onPrepared; while null, play, seekTo, stop and pause leave the video
         * view alone.
         */
        private MediaPlayer mMediaPlayer;

        private long clipLength = 2000; // in ms
        /**
         * play clears this while it runs and sets it back before returning; the loop callback
         * replays only when it is true.
         */
        private boolean mReady = true;
        /**
         * When true, the next onPrepared calls play; seekTo sets it again if called before the
         * player is ready.
         */
        private boolean mWaitingForPrepare = true;

        public synchronized void play() {
            mReady = false;
            if (mMediaPlayer != null) {
                // short  circuit any pending tasks
                mHandler.removeCallbacks(mLoopCallback);
                seekTo(mPosition);
            }
            mReady = true;
        }

        public synchronized void seekTo(int msec) {
            if (mMediaPlayer != null) {
                mVideoView.seekTo(msec);
            } else {
                mWaitingForPrepare = true;
            }
        }

        public synchronized void stop() {
            if (mMediaPlayer != null) mVideoView.stopPlayback();
        }

        public synchronized void pause() {
            // if we are playing, make sure playback stops
            if (mMediaPlayer != null) {
                mHandler.removeCallbacks(mLoopCallback);
                // mPosition keeps the trim start, so resuming loops from there again.
                mVideoView.pause();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // start muted
            mp.setVolume(0f, 0f);
            // Registering for seek completion is what lets play's seek start playback and schedule
            // the loop.
            mp.setOnSeekCompleteListener(this);
            mMediaPlayer = mp;

            if (mWaitingForPrepare) {
                mWaitingForPrepare = false;
                play();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            mVideoView.start();
            // For example, with mPosition 8000 the video plays from 8000 ms, and 2000 ms later
            // play seeks back to 8000.
            mHandler.postDelayed(mLoopCallback, clipLength);
        }

        Runnable mLoopCallback = new Runnable() {
            @Override
            public void run() {
                // Stops the loop once the fragment is no longer visible, instead of seeking again.
                if (TrimVideoPreviewFragment.this.isVisible() && mReady) {
                    VideoHolder.this.play();
                }
            }
        };

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Toast.makeText(aq().getContext(), R.string.error_video_cannot_be_edited,
                    Toast.LENGTH_LONG).show();
            // Returning false reports the error as unhandled, so MediaPlayer goes on to call a
            // completion listener if one is set.
            return false;
        }
    }
}

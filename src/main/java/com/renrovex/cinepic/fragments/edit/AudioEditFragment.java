/*
 * Shows the audio track being edited as a scrollable waveform with a start and end time window. It
 * keeps the shared AudioPlaybackManager, local storage and the waveform in step. onViewCreated
 * hands the file to WaveFormView and shows a spinner. The view then calls back through
 * IPlaybackArea when it is measured, scrolled, touched or fails. A scroll moves the window: its
 * bounds go to the player at once and are saved to storage when the scroll ends. Each use of
 * AudioPlaybackManager.getInstance() is checked for null first.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.utils.AudioPlaybackManager;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.utils.TextUtils;
import com.renrovex.cinepic.views.WaveFormView;

import java.io.File;

public class AudioEditFragment extends BaseFragment implements View.OnClickListener, WaveFormView.IPlaybackArea {
    public static final String TAG = "audio_edit_fragment";
    private WaveFormView mWaveForm;
    private View mPlaybackArea;
    private ProgressBar mProgress;

    private File mCurrentFile;

    /**
     * Static so other classes can read it. It is false from view creation until onAreaMeasured has
     * laid out the waveform.
     */
    public static boolean waveformIsReady = true;

    /**
     * Time of the last accepted click; clicks less than 1.5 s after it are ignored.
     */
    private long lastTapTime = 0;

    public static AudioEditFragment newInstance() {
        return new AudioEditFragment();
    }

    @Override
    protected void init() {
        mFragmentModel.retainInstance = false;
        mFragmentModel.layout = R.layout.f_audio_edit;
        mFragmentModel.addTypefaceFor("fonts/Roboto-Regular.ttf",
                R.id.playback_track_name, R.id.playback_start_time, R.id.playback_end_time);
        mFragmentModel.setClickIdsFor(this, R.id.playback_close_btn, R.id.playback_vol_btn);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waveform control of the player is switched on only between onResume and onStop of this
        // fragment.
        if (AudioPlaybackManager.getInstance() != null)
            AudioPlaybackManager.getInstance().setWaveFormControl(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().setWaveFormControl(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgress = (ProgressBar) mFragmentModel.aq().id(R.id.progress).getView();
        mWaveForm = (WaveFormView) mFragmentModel.aq().id(R.id.audio_waveform).getView();
        mPlaybackArea = mFragmentModel.aq().id(R.id.playback_area).getView();

        // A missing current audio path becomes an empty path, so the File and its name are never
        // built from null.
        mCurrentFile = new File(mStorage.getCurrentEditAudio() == null ? "" : mStorage.getCurrentEditAudio());

        if (AudioPlaybackManager.getInstance() != null)
            AudioPlaybackManager.getInstance().setDrawTimeListener(mDrawListener);

        // Underscores become spaces before the name and extension helpers run, e.g. my_song.mp3
        // becomes "my song.mp3".
        String name = mCurrentFile.getName().replace("_", " ");
        mFragmentModel.aq().id(R.id.playback_track_name).text(FileUtils.trimExtension(
                TextUtils.getRecordName(name, name)));

        LogUtil.d(getClass(), "Current audio: " + mCurrentFile.getPath());

        // Cleared and the spinner shown before the file is handed to the view; onAreaMeasured
        // reverses both.
        waveformIsReady = false;
        mProgress.setVisibility(View.VISIBLE);
        mWaveForm.setAudioFile(mCurrentFile);
        mWaveForm.setPlaybackAreaListener(this);

        // The labels start from the saved crop bounds and are replaced on the first scroll.
        mFragmentModel.aq().id(R.id.playback_start_time).text(TextUtils.durationFormatMills(
                    mStorage.getCurrentEditAudioCropStart()));
        mFragmentModel.aq().id(R.id.playback_end_time).text(TextUtils.durationFormatMills(
                    mStorage.getCurrentEditAudioCropEnd()));
    }

    @Override
    public void onClick(View view) {
        // Debounce: e.g. clicks at 0 ms and 1200 ms run once, and a third at 1600 ms runs again.
        // Every accepted click marks the project changed, whichever button it was.
        if (System.currentTimeMillis() >= lastTapTime + 1500) {
            lastTapTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.playback_close_btn:
                    onCloseClicked();
                    break;
                case R.id.playback_vol_btn:
                    // Undoes onTouchDetected: unmutes player and waveform and hides the volume
                    // button again.
                    if (AudioPlaybackManager.getInstance() != null)
                        AudioPlaybackManager.getInstance().setMute(false);
                    mWaveForm.unMute();
                    mFragmentModel.aq().id(R.id.playback_vol_btn).getView().setVisibility(View.GONE);
                    break;
            }

            ProjectUtils.markProjectChanged();
        }
    }

    /**
     * Drops the current audio from storage, releases the player and gives it the crop bounds
     * storage reports after the reset. It then broadcasts the close-card action with
     * audio_button_id -222 synchronously, so receivers have run before this returns.
     */
    private void onCloseClicked() {
        mStorage.resetCurrentEditAudio();
        if (AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().releasePlayer();
            AudioPlaybackManager.getInstance().setStartTime(mStorage.getCurrentEditAudioCropStart());
            AudioPlaybackManager.getInstance().setEndTime(mStorage.getCurrentEditAudioCropEnd());
        }
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent
                ("com.renrovex.cinepic.action.ON_CLOSE_CARD_ACTION") {{ putExtra("audio_button_id", -222); }});
    }

    private void initPlayer() {
        if (AudioPlaybackManager.getInstance() != null)
            AudioPlaybackManager.getInstance().initPlayer();
    }

    /**
     * Forwards playback time in ms from the manager to the waveform's played-time marker;
     * registered in onViewCreated.
     */
    private AudioPlaybackManager.IDrawTimeListener mDrawListener = new AudioPlaybackManager.IDrawTimeListener() {
        @Override
        public void onTimeChanged(int currentMills) {
            mWaveForm.setPlayedTime(currentMills);
        }
    };

    @Override
    public void onAreaMeasured(int width) {
        // aq() is guarded against a NullPointerException. A null aq or missing views end the
        // callback early.
        AQuery aq = null;
        try {
            aq = mFragmentModel.aq();
        } catch (NullPointerException npe) { npe.printStackTrace(); }

        if (aq == null || mProgress == null || mPlaybackArea == null)
            return;

        mProgress.setVisibility(View.GONE);

        // The width reported by the waveform becomes the playback area's width; requestLayout
        // applies it.
        mPlaybackArea.getLayoutParams().width = width;

        aq.id(R.id.playback_area_layout).visible();
        mPlaybackArea.requestLayout();
        if (AudioPlaybackManager.getInstance() != null)
            mWaveForm.setStartDrawPosition(AudioPlaybackManager.getInstance().getStartTime());
        // The flag is raised before the synchronous reset_playback broadcast, so its receivers
        // already see it as true.
        waveformIsReady = true;
        LocalBroadcastManager.getInstance(aq.getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.reset_playback"));

        // Brings back the muted look and volume button if the player is still muted.
        if (AudioPlaybackManager.getInstance() != null && AudioPlaybackManager.getInstance().isPlayerMute()) {
            mWaveForm.mute();
            aq.id(R.id.playback_vol_btn).visible();
        }
    }

    @Override
    public void onStartOffsetChanged(int newOffset) {
        // The offset is used as milliseconds. The window is WINDOW_MS long, e.g. offset 12000
        // gives labels for 12000 and 12000 + WINDOW_MS.
        int startTimeMills = newOffset;
        int endTimeMills = startTimeMills + WaveFormView.WINDOW_MS;

        mFragmentModel.aq().id(R.id.playback_start_time).text(TextUtils.durationFormatMills(startTimeMills));
        mFragmentModel.aq().id(R.id.playback_end_time).text(TextUtils.durationFormatMills(endTimeMills));

        // During a scroll the bounds reach only the player; storage gets them in onScrollFinished.
        // Drawing stops first if the player is playing.
        if (AudioPlaybackManager.getInstance() != null) {
            if (AudioPlaybackManager.getInstance().isPlaying())
                AudioPlaybackManager.getInstance().stopDrawing();

            AudioPlaybackManager.getInstance().setStartTime(startTimeMills);
            AudioPlaybackManager.getInstance().setEndTime(endTimeMills);
        }
    }

    @Override
    public void onScrollFinished() {
        if (AudioPlaybackManager.getInstance() != null) {
            // Pauses, then saves to storage the bounds last sent to the player by
            // onStartOffsetChanged.
            AudioPlaybackManager.getInstance().pausePlayer();
            mStorage.setCurrentEditAudioCropStart(AudioPlaybackManager.getInstance().getStartTime());
            mStorage.setCurrentEditAudioCropEnd(AudioPlaybackManager.getInstance().getEndTime());
        }

        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new
                Intent("com.renrovex.cinepic.reset_playback"));

        ProjectUtils.markProjectChanged();
    }

    @Override
    public void onTouchDetected() {
        if (AudioPlaybackManager.getInstance() != null)
            AudioPlaybackManager.getInstance().setMute(true);
        mWaveForm.mute();
        mFragmentModel.aq().id(R.id.playback_vol_btn).visible();
    }

    @Override
    public void onError() {
        // Skipped when there is no activity or it has already saved its state. Otherwise, after
        // 400 ms it shows the alert and closes the card as if the close button were pressed.
        final BaseActivity act = (BaseActivity)getActivity();
        if (act != null && !act.isStateSaved()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showAlertDialog(act, R.string.alert, R.string.error_audio_file, R.string.ok);
                    onCloseClicked();
                }
            }, 400L);
        }
    }
}

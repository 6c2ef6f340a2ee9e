/*
 * Runs the audio tool, where storage's current edit audio and its crop are the working values and
 * saveProjectAudio copies them into the current project. onEditSound resets the crop when the
 * audio changes, saves it, refreshes the matching gallery page and swaps in a fresh
 * AudioEditFragment card. Recording uses a MediaRecorder that writes through a RandomAccessFile's
 * descriptor, while a Handler-posted runnable updates the elapsed time. stopRecording tears all of
 * this down, deletes a failed recording and, for a kept one, sends ON_EDIT_SOUND_ACTION
 * synchronously with the recorder flag set. Pausing stops any recording without keeping it.
 */
package com.renrovex.cinepic.fragments.edit;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.fragments.edit.gallery.MusicGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.RecordGalleryFragment;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.receivers.AudioStateBroadcastReceiver;
import com.renrovex.cinepic.receivers.ResetPlaybackBroadcastReceiver;
import com.renrovex.cinepic.utils.AudioPlaybackManager;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.utils.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The audio tool: music and record pages, the audio card (AudioEditFragment) over them, and the
 * recorder card. It keeps the project's audio and crop in step with the edit audio in storage.
 */
public class AudioToolFragment extends ToolPagerFragment implements AudioStateBroadcastReceiver.IAudioState,
        ResetPlaybackBroadcastReceiver.IResetPlayback, View.OnClickListener {
    public static final String TAG = "audio_tool_fragment";
    /**
     * Request code handed to Assent for the microphone permission request.
     */
    private static final int RECORD_PERMISSION_REQUEST = 71;

    /**
     * Non-null exactly while a recording runs, so it guards every start and stop path.
     */
    private MediaRecorder mRecorder;
    /**
     * Kept open while recording because the recorder writes to its file descriptor;
     * closeRecordFile closes it and sets it to null.
     */
    private RandomAccessFile mRecordOut;
    private File mRecordFile;
    /**
     * SystemClock.elapsedRealtime() at start, the base for the time shown by mRecordTimer.
     */
    private long mRecordStarted;

    public static AudioToolFragment newInstance() {
        return new AudioToolFragment();
    }

    @Override
    protected int getPagerType() {
        return AUDIO_PAGER_TYPE;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void init() {
        // The pager's init() runs first, so the layout, click id and receivers set below are added
        // on top of whatever it records.
        super.init();
        mFragmentModel.layout = R.layout.f_audio_tool;
        mFragmentModel.setClickIdsFor(this, R.id.record_stop_btn);
        mFragmentModel.receivers.put(new AudioStateBroadcastReceiver(this), AudioStateBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ResetPlaybackBroadcastReceiver(this), ResetPlaybackBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The project's audio comes back as the edit audio, and its card shows again.
        Project project = ProjectUtils.getCurrentProject();
        // Runs only when storage holds no edit audio but the project has one; the project's crop
        // is then copied into storage and into the player.
        if (mStorage.getCurrentEditAudio() == null && !TextUtils.isEmpty(project.getAudioPath())) {
            mStorage.setCurrentEditAudio(project.getAudioPath());
            setCrop(project.getAudioStart(), project.getAudioEnd());
        }
        String audio = mStorage.getCurrentEditAudio();
        // The card is added only for an existing file and when no card is attached yet, so a
        // recreated view does not stack a second card.
        if (audio != null && new File(audio).isFile()
                && getChildFragmentManager().findFragmentByTag(AudioEditFragment.TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.audio_card_container, AudioEditFragment.newInstance(), AudioEditFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity made a fresh player on resume: an open card plays again.
        if (AudioEditFragment.waveformIsReady && AudioPlaybackManager.getInstance() != null
                && getChildFragmentManager().findFragmentByTag(AudioEditFragment.TAG) != null)
            AudioPlaybackManager.getInstance().initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording still running is stopped with keep false: a successful file stays on disk
        // but does not become the edit audio.
        stopRecording(false);
    }

    /**
     * Writes the crop bounds in milliseconds to storage and, when a player exists, also to the
     * player's start and end.
     */
    private void setCrop(int start, int end) {
        mStorage.setCurrentEditAudioCropStart(start);
        mStorage.setCurrentEditAudioCropEnd(end);
        if (AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().setStartTime(start);
            AudioPlaybackManager.getInstance().setEndTime(end);
        }
    }

    /** Puts the edit audio and its crop into the project and marks it changed. */
    private void saveProjectAudio() {
        Project project = ProjectUtils.getCurrentProject();
        project.setAudioPath(mStorage.getCurrentEditAudio());
        project.setAudioCrop(mStorage.getCurrentEditAudioCropStart(), mStorage.getCurrentEditAudioCropEnd());
        ProjectUtils.markProjectChanged();
    }

    @Override
    public void onEditSound(boolean isFromRecorder) {
        String audio = mStorage.getCurrentEditAudio();
        if (audio == null || getView() == null) return;
        // When this call comes from stopRecording(true), mRecorder is already null, so this call
        // returns at once instead of recursing.
        stopRecording(false);
        // Another audio starts at its beginning; the same audio keeps its crop.
        if (!audio.equals(ProjectUtils.getCurrentProject().getAudioPath())) {
            setCrop(0, InternalStorage.DEFAULT_CROP_END);
        }
        saveProjectAudio();
        if (isFromRecorder) showNewRecord();
        else rebuildPage(MusicGalleryFragment.class);

        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction()
                .replace(R.id.audio_card_container, AudioEditFragment.newInstance(), AudioEditFragment.TAG)
                .commitAllowingStateLoss();
        // Runs the replace at once, so the new card exists when this method returns.
        manager.executePendingTransactions();
    }

    /** Rebuilds the records page, so the new record is listed, and shows it. */
    private void showNewRecord() {
        rebuildPage(RecordGalleryFragment.class);
        // Moves the pager to item 1, where this tool places the records page.
        mViewPager.setCurrentItem(1);
    }

    /** Rebuilds the page of the given class, so its list is read again (a new song or record). */
    private void rebuildPage(Class<? extends Fragment> page) {
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (page.isInstance(fragment)) {
                    // Detaching and attaching the same fragment rebuilds its view, so the page
                    // reads its list again.
                    getChildFragmentManager().beginTransaction().detach(fragment).attach(fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onCloseAudioCard(int currentBtnId) {
        // -222 is the card's close button, -111 a close without a button id.
        if (currentBtnId != -222 && currentBtnId != -111) return;
        // Any running recording is dropped (keep false) before the card goes.
        stopRecording(false);
        Fragment card = getChildFragmentManager().findFragmentByTag(AudioEditFragment.TAG);
        if (card != null) {
            getChildFragmentManager().beginTransaction().remove(card).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        // When storage no longer holds an edit audio after the close, the project's audio is
        // cleared and its crop reset to the defaults as well.
        if (mStorage.getCurrentEditAudio() == null) {
            Project project = ProjectUtils.getCurrentProject();
            project.setAudioPath(null);
            project.setAudioCrop(0, InternalStorage.DEFAULT_CROP_END);
            ProjectUtils.markProjectChanged();
        }
    }

    /** The card sends reset_playback when its window is ready or moved: the crop is the project's. */
    @Override
    public void resetPlayback() {
        // Without an edit audio there is nothing to save or play.
        if (mStorage.getCurrentEditAudio() == null) return;
        saveProjectAudio();
        if (AudioPlaybackManager.getInstance() != null) AudioPlaybackManager.getInstance().initPlayer();
    }

    @Override
    public void onRecordNewSound() {
        // A second request while recording is ignored.
        if (mRecorder != null) return;
        if (Assent.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startRecording();
        } else {
            // Recording starts only when the permission is granted; on denial nothing happens.
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted()) startRecording();
                }
            }, RECORD_PERMISSION_REQUEST, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void startRecording() {
        // Checked again because the permission callback can arrive after the view is gone or after
        // a recording has already started.
        if (getView() == null || mRecorder != null) return;
        // Frees the playback player before the microphone is used.
        if (AudioPlaybackManager.getInstance() != null) AudioPlaybackManager.getInstance().releasePlayer();
        // The name uses whole seconds: currentTimeMillis 1500000000123 gives
        // CP_audio_1500000000.m4a.
        mRecordFile = new File(Constants.getRecordsPath(), "CP_audio_" + System.currentTimeMillis() / 1000L + ".m4a");
        MediaRecorder recorder = new MediaRecorder();
        try {
            // Mode "rw" creates the file when it is missing; the recorder writes through this
            // file's descriptor.
            mRecordOut = new RandomAccessFile(mRecordFile, "rw");
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // AAC in an MPEG-4 container at 44.1 kHz and 128 kbit/s; MediaRecorder needs the
            // source, then the format, then the encoder settings, set in this order before
            // prepare().
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setOutputFile(mRecordOut.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.d(getClass(), "Cannot record: " + e);
            recorder.release();
            closeRecordFile();
            mRecordFile.delete();
            Toast.makeText(getActivity(), R.string.record_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Assigned only after start() succeeded, so mRecorder is never a half-set-up recorder.
        mRecorder = recorder;
        mRecordStarted = SystemClock.elapsedRealtime();
        aq().id(R.id.record_card).visible();
        // The first tick runs right away, and each tick then re-posts itself.
        mHandler.post(mRecordTimer);
    }

    private final Runnable mRecordTimer = new Runnable() {
        @Override
        public void run() {
            // Once the recorder is gone or the view is destroyed, the timer stops rescheduling
            // itself.
            if (mRecorder == null || getView() == null) return;
            aq().id(R.id.record_time).text(TextUtils.durationFormatMills(SystemClock.elapsedRealtime() - mRecordStarted));
            // The display updates twice a second.
            mHandler.postDelayed(this, 500);
        }
    };

    /** Stops the recorder; a kept record becomes the edit audio and opens the card. */
    private void stopRecording(boolean keep) {
        if (mRecorder == null) return;
        // Removes the pending tick first, so it cannot run against a released recorder.
        mHandler.removeCallbacks(mRecordTimer);
        boolean recorded = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stop follows start almost at once; that recording is treated as failed.
            mRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        mRecorder.release();
        mRecorder = null;
        closeRecordFile();
        // The view may already be gone when this runs from onPause during teardown.
        if (getView() != null) aq().id(R.id.record_card).gone();
        if (!recorded) {
            mRecordFile.delete();
        } else if (keep) {
            mStorage.setCurrentEditAudio(mRecordFile.getAbsolutePath());
            // Delivered synchronously, so the handlers have run before stopRecording returns.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                    new Intent(Constants.ON_EDIT_SOUND_ACTION).putExtra(Constants.RECORDER_FLAG_EXTRA, true));
        }
    }

    private void closeRecordFile() {
        try {
            if (mRecordOut != null) mRecordOut.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        mRecordOut = null;
    }

    @Override
    public void onClick(View view) {
        // Only the stop button is routed here, so a manual stop always keeps the recording.
        if (view.getId() == R.id.record_stop_btn) stopRecording(true);
    }
}

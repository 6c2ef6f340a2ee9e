/*
 * Lists the audio recordings found in the records directory, newest first, and lets the user use
 * or delete them. The directory is scanned again by checkForRecords on every resume, keeping only
 * names that checkFormats accepts for ".m4a". Adapter row 0 broadcasts a request to record a new
 * sound, and recordings start at row 2. Tapping a recording stores its path as the current edit
 * audio and broadcasts the edit-sound action. A long press asks for confirmation, then deletes the
 * recording and its "_wf" waveform file.
 */
package com.renrovex.cinepic.fragments.edit.gallery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.AudioListAdapter;
import com.renrovex.cinepic.adapters.items.AudioFileItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.utils.AudioPlaybackManager;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;
import com.renrovex.cinepic.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordGalleryFragment extends GalleryFragment {

    public static final String TAG = "record_gallery_fragment";

    public static RecordGalleryFragment newInstance() {
        return new RecordGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Recordings in display order: mRecords[i] is shown at adapter position i + 2.
     */
    private ArrayList<AudioFileItem> mRecords = new ArrayList<AudioFileItem>();


    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = mRecycler.getChildLayoutPosition(v);
            LogUtil.d(MusicGalleryFragment.class, "On track click: " + position);
            // Row 0 starts a new recording through a broadcast, row 1 is ignored, and positions
            // from 2 up are recordings.
            if (position == 0) {
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(
                        new Intent("com.renrovex.cinepic.action.ON_RECORD_NEW_SOUND_ACTION"));
            } else if (position > 1) {
                int i = position - 2;
                // A position that does not map into mRecords returns without touching the edit
                // audio.
                if (i >= mRecords.size() || i < 0) {
                    return;
                }

                if (AudioPlaybackManager.getInstance() != null)
                    AudioPlaybackManager.getInstance().setMute(false);

                // The path is stored before the synchronous broadcast, so receivers see it while
                // sendBroadcastSync runs.
                mStorage.setCurrentEditAudio(mRecords.get(i).getFile().getAbsolutePath());
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(
                        new Intent("com.renrovex.cinepic.action.ON_EDIT_SOUND_ACTION") {{
                            putExtra("is_from_recorder", false);
                        }});

                ProjectUtils.markProjectChanged();
            }
        }
    };

    private View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            final int position = mRecycler.getChildLayoutPosition(v);
            if (position > 1 && getActivity() != null) {
                DialogHelper.showOkCancelDialog((BaseActivity) getActivity(), R.string.alert,
                        R.string.delete_selected_record, R.string.yes, R.string.no, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                AudioListAdapter audioListAdapter = (AudioListAdapter) mAdapter;
                                // The adapter removes and returns the item at the raw row
                                // position, and the same item is then removed from mRecords by
                                // equality. No list file is rewritten here, because the list is
                                // rebuilt from the directory.
                                AudioFileItem audioFileItem = audioListAdapter.removeItem(position);

                                mRecords.remove(audioFileItem);
                                File waveformFile = new File(audioFileItem.getFile().getParent(), audioFileItem.getFile().getName() + "_wf");
                                if (waveformFile.exists()) {
                                    waveformFile.delete();
                                }
                                audioFileItem.getFile().delete();
                                ProjectUtils.markProjectChanged();
                            }
                        });
            }
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on resume picks up recordings made while this fragment was not shown.
        checkForRecords();
    }

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);

        mAdapter = new AudioListAdapter(aq().getContext(), getFragmentTag(), aq(), mItemClickListener, mItemLongClickListener);

        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(),
                LinearLayoutManager.VERTICAL,
                false));

        mRecycler.setAdapter(mAdapter);
        ((AudioListAdapter) mAdapter).setAudioFiles(mRecords);
    }

    @Override
    protected boolean isDefault(int position) {
        return ((AudioListAdapter) mAdapter).isDefault(position);
    }

    private void checkForRecords() {
        // The list is cleared first; if the records path is not a directory, it stays empty and
        // the adapter is not updated here.
        mRecords.clear();
        File root = new File(Constants.getRecordsPath());
        if (root.isDirectory()) {
            File[] recordsList = root.listFiles();

            for (File f : recordsList) {
                if (FileUtils.checkFormats(f.getName(), ".m4a"))
                    mRecords.add(new AudioFileItem(f));
            }
            // newest records first
            Collections.sort(mRecords, new Comparator<AudioFileItem>() {
                @Override
                public int compare(AudioFileItem lhs, AudioFileItem rhs) {
                    // The sort is descending by modification time: 200 against 100 returns -1, so
                    // the newer file comes first. Equal times return 0, and the stable sort keeps
                    // their listing order.
                    return lhs.getFile().lastModified() > rhs.getFile().lastModified() ?
                            -1 : (lhs.getFile().lastModified() < rhs.getFile().lastModified()) ? 1 : 0;
                }
            });
            ((AudioListAdapter) mAdapter).setAudioFiles(mRecords);
        }
    }

}

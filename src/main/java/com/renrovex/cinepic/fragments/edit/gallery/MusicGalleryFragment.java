/*
 * Shows the user's music list in a vertical list and lets the user pick, add or delete songs. The
 * song paths come from the song list file, one per line, and are held in mSongs. checkForSongs
 * reloads that list on every resume. Adapter row 0 opens a context menu for adding music, row 1
 * does nothing here, and songs start at row 2. Tapping a song stores its path as the current edit
 * audio and broadcasts the edit-sound action. A long press deletes the song, its "_wf" waveform
 * file and its line in the list file.
 */
package com.renrovex.cinepic.fragments.edit.gallery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.ActivityNavigator;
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

public class MusicGalleryFragment extends GalleryFragment {

	public static final String TAG = "music_gallery_fragment";

	public static MusicGalleryFragment newInstance() {
		return new MusicGalleryFragment();
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }

	/**
	 * Songs in display order: mSongs[i] is shown at adapter position i + 2. The list is handed to
	 * the adapter in initRecycler and in checkForSongs.
	 */
	private ArrayList<AudioFileItem> mSongs = new ArrayList<AudioFileItem>();
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row 0 is the add-music row, row 1 is ignored by this listener, and positions from 2
			// up are songs, so position 5 maps to mSongs[3].
			final int position = mRecycler.getChildLayoutPosition(v);
			LogUtil.d(MusicGalleryFragment.class, "On track click: " + position);
			if (position == 0) {
				// The view is registered before the menu is shown, so onCreateContextMenu inflates
				// m_context for it and onContextItemSelected handles the choice.
				registerForContextMenu(v);
				v.showContextMenu();
			} else if (position > 1) {
				int i = position - 2;
				// A position past the end of mSongs returns without changing the edit audio.
				if (i >= mSongs.size() || i < 0) {
					return;
				}

                if (AudioPlaybackManager.getInstance() != null)
                    AudioPlaybackManager.getInstance().setMute(false);

				// The path is stored before the synchronous broadcast, so receivers run before
				// sendBroadcastSync returns and already see the new audio path.
				mStorage.setCurrentEditAudio(mSongs.get(i).getFile().getAbsolutePath());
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
			// the first two rows are not songs
			if (position > 1 && getActivity() != null) {
				DialogHelper.showOkCancelDialog((BaseActivity) getActivity(), R.string.alert,
						R.string.delete_selected_record, R.string.yes, R.string.no, new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // A captured position that no longer fits mSongs reloads the list from the
                        // file instead of removing anything.
                        if (position - 2 >= mSongs.size()) {
                            checkForSongs();
                        } else {
                            // mSongs is indexed from 0, but the adapter notification uses the raw
                            // row position because the adapter counts the two fixed rows, so row 4
                            // removes mSongs[2] and notifies row 4.
                            AudioFileItem audioFileItem = mSongs.remove(position - 2);
                            mAdapter.notifyItemRemoved(position);
                            // The waveform sits next to the audio file, named after it with "_wf"
                            // appended, and is deleted only if it exists.
                            File waveformFile = new File(audioFileItem.getFile().getParent(), audioFileItem.getFile().getName() + "_wf");
                            if (waveformFile.exists()) {
                                waveformFile.delete();
                            }
                            audioFileItem.getFile().delete();

                            // rewrite the song list file with the remaining songs
                            Constants.getSongListFilePath().delete();
                            // mSongs shows the file's last line first, so it is written from its
                            // end: the first write replaces the file and later writes append, so
                            // the file keeps every remaining song in its own order.
                            for (int i = mSongs.size() - 1; i >= 0; i--) {
                                AudioFileItem item = mSongs.get(i);
                                FileUtils.writeStringToFile(item.toString(), Constants.getSongListFilePath(), i != mSongs.size() - 1);
                            }

                            ProjectUtils.markProjectChanged();
                            // With no songs left the loop wrote nothing, so no song list file
                            // remains.
                            if (mSongs.size() == 0) {
                                Constants.getSongListFilePath().delete();
                            }
                        }
                    }
				});

			}
			return true;
		}
	};

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the file on each resume, which picks up songs added while the
        // fragment was in the background.
        checkForSongs();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (getActivity() != null)
			getActivity().getMenuInflater().inflate(R.menu.m_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (getActivity() != null)
			switch (item.getItemId()) {
				// Both menu entries return true to consume the selection, and any other id falls
				// through to the superclass.
				case R.id.library_i:
					LocalBroadcastManager.getInstance(aq().getContext())
							.sendBroadcastSync(new Intent("com.renrovex.cinepic.broadcast.EDIT_PICK_AUDIO_ACTION"));
					return true;
				case R.id.music_cloud_i:
					ActivityNavigator.showMusicGallery((BaseActivity) getActivity());
					return true;
			}

		return super.onContextItemSelected(item);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);

        // The adapter gets both listeners, so every bound row routes its clicks and long presses
        // to the handlers above.
        mAdapter = new AudioListAdapter(aq().getContext(), getFragmentTag(), aq(), mItemClickListener, mItemLongClickListener);

        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(),
                LinearLayoutManager.VERTICAL,
                false));

        mRecycler.setAdapter(mAdapter);
        ((AudioListAdapter) mAdapter).setAudioFiles(mSongs);
    }

    @Override
    protected boolean isDefault(int position) {
        return ((AudioListAdapter) mAdapter).isDefault(position);
    }

    private void checkForSongs() {
        mSongs.clear();
        // Empty lines are skipped and each path is inserted at index 0, so the file's last line is
        // listed first; "a\nb\nc\n" splits into a, b, c (split drops trailing empty strings) and
        // gives mSongs [c, b, a].
        String songPaths = FileUtils.readFileAsString(Constants.getSongListFilePath());
        for (String s : songPaths.split("\n")) {
            if (!s.equals(""))
                mSongs.add(0, new AudioFileItem(s));
        }
        ((AudioListAdapter) mAdapter).setAudioFiles(mSongs);
    }

}

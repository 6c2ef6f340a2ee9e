/*
 * Shows the device videos in a four-column grid, with position 0 used as a make-video tile. The
 * static mVideos list caches the VideoLoader result, so the loader only starts while that cache is
 * null and later instances reuse it. A single tap on tile 0 may first show a tutorial dialog
 * before broadcasting the make-video action. A double tap on a video checks that the file exists
 * and passes the duration check, then loads its path through sendLoadEmptyTile.
 */
package com.renrovex.cinepic.fragments.edit.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.VideoListAdapter;
import com.renrovex.cinepic.adapters.items.VideoFileItem;
import com.renrovex.cinepic.components.TutorialDialogsTypes;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.VideoUtils;
import com.renrovex.cinepic.utils.async.VideoLoader;
import com.renrovex.cinepic.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class VideoGalleryFragment extends GalleryFragment {

	public static final String TAG = "video_gallery_fragment";

	/**
	 * Static cache shared by all instances: null until the first load finishes, and mVideos[i] is
	 * shown at grid position i + 1.
	 */
	static ArrayList<VideoFileItem> mVideos;

	public static VideoGalleryFragment newInstance() {
		return new VideoGalleryFragment();
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new VideoListAdapter(aq().getContext(), aq(), this, this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(aq().getContext(), 4);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setHasFixedSize(false);
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With a cached list, onLoadFinished is called directly with a null loader; this works
		// because it only reads the data argument.
		if (mVideos == null)
			getLoaderManager().initLoader(0, null, this);
		else
			onLoadFinished(null, mVideos);
	}

	@Override
	public Loader<ArrayList<VideoFileItem>> onCreateLoader(int id, Bundle args) {
		return new VideoLoader(aq().getContext());
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The result replaces the cache, and the adapter is updated only if the view already
		// created it.
		mVideos = (ArrayList<VideoFileItem>) data;
		if (mAdapter != null)
			((VideoListAdapter) mAdapter).setVideos(mVideos);
	}

	@Override
	protected void onDoubleClick(int pos) {
        // Default tiles are skipped, and any other position pos maps to mVideos[pos - 1].
        if (!isDefault(pos)) {
            String path = mVideos.get(pos - 1).getFile().getPath();
            File f = new File("" + path);
            if (!f.exists()) {
                DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                        R.string.error, R.string.error, R.string.okay);
            } else if (!VideoUtils.checkDuration(mFragmentModel.aq().getContext(), path)) {
                DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                        R.string.error, R.string.clip_2seconds, R.string.okay);
            } else {
                LogUtil.d(PhotoGalleryFragment.class, "On img double click: " + pos + ", path: " + path);
                sendLoadEmptyTile(path);
            }
        }
    }

    @Override
    protected boolean isDefault(int position) {
        return ((VideoListAdapter) mAdapter).isDefault(position);
    }

    @Override
    protected void onSingleClick(int pos) {
        LogUtil.d(PhotoGalleryFragment.class, "On img click: " + pos);
        // If showTutorialDialog returns false, the make-video broadcast is sent at once; otherwise
        // it is sent only from the dialog's positive button.
        if (pos == 0)
            if (!DialogHelper.showTutorialDialog((BaseActivity) getActivity(),
                    TutorialDialogsTypes.VIDEO_TWO_SECONDS, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(
                                    new Intent("com.renrovex.cinepic.broadcast.EDIT_MAKE_VIDEO_ACTION"));
                        }
                    }))
                LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(
                        new Intent("com.renrovex.cinepic.broadcast.EDIT_MAKE_VIDEO_ACTION"));
    }

    @Override
    protected ArrayList<File> getSourceFiles() {
//        making files array
        ArrayList<File> files = new ArrayList<>();
        // Builds a new list of the videos' files in display order; mVideos must already be loaded,
        // since the loop reads it directly.
        for (VideoFileItem item : mVideos) {
            files.add(item.getFile());
        }
        return files;
    }

}

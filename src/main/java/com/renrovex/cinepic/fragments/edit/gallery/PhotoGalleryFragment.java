/*
 * Shows the device photos in a four-column grid, with position 0 used as a take-photo tile. The
 * photos are loaded by ImagesLoader, and the loader is restarted on every resume. onLoadFinished
 * merges each result into the static mImages list, which keeps its contents across fragment
 * instances. A double tap collapses the gallery and loads the chosen photo's path through
 * sendLoadEmptyTile.
 */
package com.renrovex.cinepic.fragments.edit.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.PhotoListAdapter;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.async.ImagesLoader;
import com.renrovex.cinepic.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class PhotoGalleryFragment extends GalleryFragment{

    public static final String TAG = "photo_gallery_fragment";

    public static PhotoGalleryFragment newInstance() {
        return new PhotoGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Static, so the list outlives each fragment instance; mImages[i] is shown at grid position i
     * + 1.
     */
    public static ArrayList<File> mImages;
    /**
     * Set by onLoadFinished when the photo count changed, and checked and cleared on the next
     * resume to refresh the adapter.
     */
    public static boolean sHasNewPhoto = false;

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new PhotoListAdapter(mFragmentModel.aq().getContext(),
                mFragmentModel.aq(), this, this);
        mRecycler.setLayoutManager(new GridLayoutManager(mFragmentModel.aq().getContext(), 4));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so storage is scanned again on every resume
        // instead of reusing the last result.
        getLoaderManager().restartLoader(0, null, this);
        if (sHasNewPhoto) {
            mAdapter.notifyDataSetChanged();
            sHasNewPhoto = false;
        }
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        return new ImagesLoader(mFragmentModel.aq().getContext());
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<File> newFiles = (ArrayList<File>) data;
        // On the first load, new files are appended in loader order; on later loads, unseen files
        // go to the front of the list.
        boolean isFirstLoad = mImages == null || mImages.size() == 0;

        if (isFirstLoad) {
            mImages = new ArrayList<>();
        }

        // The count is compared before retainAll, so 10 old photos against 11 loaded sets the flag
        // to true.
        sHasNewPhoto = mImages.size() != newFiles.size();
        // Photos that are no longer on storage are dropped.
        mImages.retainAll(newFiles);

        for (File newFile : newFiles) {
            boolean isAlreadyExist = false;
            // Matching is by file name only, so a file with the same name in another directory
            // counts as already present.
            for (File oldFile : mImages) {
                if (newFile.getName().equals(oldFile.getName())) {
                    isAlreadyExist = true;
                }
            }
            if (!isAlreadyExist) {
                if (isFirstLoad) {
                    mImages.add(newFile);
                } else {
                    // Each unseen file is inserted at index 0, so new files x then y end up as [y,
                    // x, ...older photos].
                    mImages.add(0, newFile);
                }
            }
        }

        // The adapter is null if the view has not been created yet, and the merged list is then
        // only kept in mImages.
        if (mAdapter != null) {
            ((PhotoListAdapter) mAdapter).setImages(mImages);
        }
    }

    @Override
    protected void onSingleClick(int pos) {
        LogUtil.d(PhotoGalleryFragment.class, "On img click: " + pos);
        // Only tile 0 reacts to a single tap; taps on photos do nothing here.
        if (pos == 0)
            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext().getApplicationContext())
                    .sendBroadcastSync(new Intent("com.renrovex.cinepic.broadcast.EDIT_TAKE_PHOTO_ACTION"));
    }

    @Override
    protected void onDoubleClick(int pos) {
        LocalBroadcastManager.getInstance(aq().getContext())
                .sendBroadcastSync(new Intent("com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
        LogUtil.d(PhotoGalleryFragment.class, "On img double click: " + pos);
        // The position is shifted by one because grid position 0 is the take-photo tile.
        String path = mImages.get(pos - 1).getPath();
        if (!new File("" + path).exists())
            DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                    R.string.error, R.string.error, R.string.okay);
        else {
            sendLoadEmptyTile(path);
        }
    }

    @Override
    protected ArrayList<File> getSourceFiles() {
        // Returns the shared static list itself, not a copy.
        return mImages;
    }

    @Override
    protected boolean isDefault(int position) {
        return ((PhotoListAdapter) mAdapter).isDefault(position);
    }


}

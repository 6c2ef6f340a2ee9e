/*
 * A four-column gallery of device photos for choosing a project's background, whose first cell
 * asks for a new camera photo instead. Each resume restarts an ImagesLoader. onLoadFinished merges
 * the loaded list into the static mImages cache and hands it to PhotoListAdapter. It applies the
 * selected photo when the project has no background yet or a new photo is awaited. Background
 * changes go out as synchronous local broadcasts carrying the path. The project and the waiting
 * flag are @State fields; background gestures are enabled on resume and disabled on detach.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.renrovex.cinepic.BaseActivity;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.PhotoListAdapter;
import com.renrovex.cinepic.adapters.holders.PhotoGalleryViewHolder;
import com.renrovex.cinepic.adapters.items.PhotoFileItem;
import com.renrovex.cinepic.components.TutorialDialogsTypes;
import com.renrovex.cinepic.model.Project;
import com.renrovex.cinepic.receivers.UpdateGalleryBroadcastReceiver;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.TextUtils;
import com.renrovex.cinepic.utils.async.ImagesLoader;
import com.renrovex.cinepic.views.MediaItemRecyclerView;
import com.renrovex.cinepic.views.ScalableBackgroundImageView;

import icepick.State;

import java.io.File;
import java.util.ArrayList;

public class BackgroundChooseToolFragment extends ExpandableToolFragment implements LoaderManager.LoaderCallbacks,
        UpdateGalleryBroadcastReceiver.IUpdateGallery, View.OnClickListener {
    public static final String TAG = "background_choose_tool_fragment";
    /**
     * Set by a load that changes the photo count; the next resume refreshes the adapter and clears
     * it.
     */
    public static boolean sHasNewPhoto = false;
    @State
    Project mProject;
    /**
     * Starts at construction time, so picks in the first second after creation are ignored too.
     */
    private long mLastTimeClicked = System.currentTimeMillis();
    /**
     * Static, so the merged list and its order outlive this instance and are shared by all
     * instances.
     */
    static ArrayList<File> mImages;
    @State
    boolean mWaitingNewPhoto = false;

    public static BackgroundChooseToolFragment newInstance(Project project) {
        BackgroundChooseToolFragment fragment = new BackgroundChooseToolFragment();
        fragment.mProject = project;
        return fragment;
    }

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_gallery;
        mFragmentModel.receivers.put(new UpdateGalleryBroadcastReceiver(this), UpdateGalleryBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader rather than initLoader rescans the images on every resume.
        getLoaderManager().restartLoader(0, null, this);
        if (sHasNewPhoto) {
            mAdapter.notifyDataSetChanged();
            sHasNewPhoto = false;
        }
        ScalableBackgroundImageView.sGesturesEnabled = true;

        checkTutorial();
    }

    private void checkTutorial() {
        // Shown one second later unless storage marks this tutorial as already seen.
        if (!mStorage.getBool(TutorialDialogsTypes.SELECT_BACKGROUND.name(), false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showTutorialDialog((BaseActivity) getActivity(),
                            TutorialDialogsTypes.SELECT_BACKGROUND, null);
                }
            }, 1000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onResume: gestures are on only while this fragment is attached and has
        // resumed.
        ScalableBackgroundImageView.sGesturesEnabled = false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new PhotoListAdapter(aq().getContext(), aq(), this, null);
        GridLayoutManager layoutManager = new GridLayoutManager(aq().getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        return new ImagesLoader(aq().getContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers data as Object; it is the list returned by
        // ImagesLoader.
        ArrayList<File> newFiles = (ArrayList<File>) data;

        // A missing or empty cache counts as a first load, where new files are appended in loader
        // order. Later loads insert each unseen file at index 0. E.g. cache [a,b] and loaded
        // [a,b,c,d] give [d,c,a,b].
        boolean noPhotos = mImages == null || mImages.size() == 0;

        if (noPhotos)
            mImages = new ArrayList<>();

        // Compared before retainAll, so any change in count sets the flag; a swap of files with
        // equal count does not.
        sHasNewPhoto = mImages.size() != newFiles.size();
        // Photos that are no longer on storage are dropped.
        mImages.retainAll(newFiles);

        // Matching is by file name only, comparing each new file with every cached one.
        for (File newFile : newFiles) {
            boolean exists = false;
            for (File oldFile : mImages) {
                if (newFile.getName().equals(oldFile.getName()))
                    exists = true;
            }
            if (!exists) {
                if (noPhotos)
                    mImages.add(newFile);
                else mImages.add(0, newFile);
            }
        }

        if (mAdapter != null) {
            PhotoListAdapter adapter = (PhotoListAdapter) mAdapter;
            // mProject must be non-null here. The adapter gets the background path and the waiting
            // flag with the images, and the loop reads back which items it marks selected.
            adapter.setImages(mImages, mProject.getBackgroundPath(),mWaitingNewPhoto);
            for (final PhotoFileItem item : adapter.getImages()) {
                // Default photos are never applied. Without a background, the path is saved now
                // and broadcast after 200 ms. While a new photo is awaited, it is broadcast and
                // saved at once.
                if (!item.getFile().getName().contains("default_photo") && item.isSelected()) {
                    if (TextUtils.isEmpty(mProject.getBackgroundPath())) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyChangeBackground(item.getFile().getPath());
                            }
                        }, 200L);
                        mProject.setBackgroundPath(item.getFile().getPath());
                        LogUtil.d(getClass(), "Empty Selected bg: " + item.getFile().getPath());
                    } else {
                        LogUtil.d(getClass(), "Selected bg: " + item.getFile().getPath());
                    }

                    if (mWaitingNewPhoto) {
                        notifyChangeBackground(item.getFile().getPath());
                        mProject.setBackgroundPath(item.getFile().getPath());
                        mWaitingNewPhoto = false;
                    }
                }
            }
            // Cleared after the loop even if nothing was selected, so such a load ends the wait.
            mWaitingNewPhoto = false;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onUpdateGallery() {

    }

    @Override
    public void onClick(View v) {
        // Layout and adapter positions can differ while the list updates. A negative adapter
        // position means the view is no longer bound, so the click is dropped. The layout position
        // decides the camera cell and default check; the adapter position picks the item.
        int position = mRecycler.getChildLayoutPosition(v);
        int itemPosition = mRecycler.getChildAdapterPosition(v);

        if (itemPosition < 0)
            return;

        LogUtil.d(BackgroundChooseToolFragment.class, "On img click: " + position);

        if (position == 0) {
            // Set before the camera opens, so the next load selects and applies the new photo.
            mWaitingNewPhoto = true;
            LocalBroadcastManager.getInstance(aq().getContext()).
                    sendBroadcastSync(new Intent("com.renrovex.cinepic.broadcast.EDIT_TAKE_PHOTO_ACTION"));
        } else {

            PhotoListAdapter adapter = (PhotoListAdapter) mAdapter;

            // Default items are ignored, and picks less than 1 s apart are throttled.
            if (adapter.isDefault(position) || (System.currentTimeMillis() - mLastTimeClicked < 1000L)) return;

            mLastTimeClicked = System.currentTimeMillis();

            // Show pinch/drag tutorial
            if (getActivity() != null)
                DialogHelper.showTutorialDialog((BaseActivity) getActivity(), TutorialDialogsTypes.DRAG_PINCH_BACKGROUND, null);

            // setSelected returns the previously selected position. Only the two holders on screen
            // are updated directly; a null holder is skipped.
            int oldPosition = adapter.setSelected(itemPosition);

            if (oldPosition != itemPosition) {

                PhotoGalleryViewHolder currentViewHolder = (PhotoGalleryViewHolder) mRecycler.findViewHolderForAdapterPosition(itemPosition);
                PhotoGalleryViewHolder oldViewHolder = (PhotoGalleryViewHolder) mRecycler.findViewHolderForAdapterPosition(oldPosition);

                if (currentViewHolder != null) {
                    currentViewHolder.mSelection.setSelected(true);
                }
                if (oldViewHolder != null) {
                    oldViewHolder.mSelection.setSelected(false);
                }
            }

            // The background is applied even when the same item is picked again, then the gallery
            // is asked to collapse.
            String path = adapter.getImages().get(itemPosition).getFile().getPath();
            notifyChangeBackground(path);

            LocalBroadcastManager.getInstance(aq().getContext()).
                    sendBroadcastSync(new Intent("com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
        }

    }

    /**
     * sendBroadcastSync runs the receivers before this method returns.
     */
    private void notifyChangeBackground(final String pth) {
        LocalBroadcastManager.getInstance(aq().getContext()).
                sendBroadcastSync(new Intent("com.renrovex.cinepic.edit_background") {{
                    putExtra("path", pth);
                }});
    }
}

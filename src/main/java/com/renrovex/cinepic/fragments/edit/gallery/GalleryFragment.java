package com.renrovex.cinepic.fragments.edit.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.PhotoListAdapter;
import com.renrovex.cinepic.adapters.VideoListAdapter;
import com.renrovex.cinepic.adapters.items.FileItem;
import com.renrovex.cinepic.fragments.edit.ExpandableToolFragment;
import com.renrovex.cinepic.fragments.edit.PatternFragment;
import com.renrovex.cinepic.receivers.TileFocusBroadcastReceiver;
import com.renrovex.cinepic.receivers.UpdateGalleryBroadcastReceiver;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the media galleries. Taps on a row become single or double clicks (a second tap on the
 * same row within the double-tap timeout); a long press on a media row drags it onto a pattern
 * tile. Media row i + 1 holds getSourceFiles()[i]. Galleries with a loader load again when new
 * media were saved.
 */
public abstract class GalleryFragment extends ExpandableToolFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, View.OnLongClickListener, UpdateGalleryBroadcastReceiver.IUpdateGallery {

    /**
     * -1 means no first tap is waiting for a second one.
     */
    private int mLastClickPosition = -1;
    private long mLastClickTime;
    private int mDragFocus = -1;

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_gallery;
        mFragmentModel.receivers.put(new UpdateGalleryBroadcastReceiver(this),
                UpdateGalleryBroadcastReceiver.getDefaultFilter());
    }

    /**
     * True for rows that hold no media: the action cell at 0, headers and footers.
     */
    protected abstract boolean isDefault(int position);

    protected void onSingleClick(int pos) {
    }

    protected void onDoubleClick(int pos) {
    }

    protected ArrayList<File> getSourceFiles() {
        return null;
    }

    /**
     * Asks the pattern to load the media into its first empty tile.
     */
    protected void sendLoadEmptyTile(final String path) {
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(
                new Intent("com.renrovex.cinepic.check_space") {{
                    putExtra("path", path);
                }});
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onUpdateGallery() {
        // Only the photo and video lists come from a loader; the audio lists reload on resume.
        if (isAdded() && (mAdapter instanceof PhotoListAdapter || mAdapter instanceof VideoListAdapter)) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        int pos = mRecycler.getChildLayoutPosition(v);
        // A negative layout position means the view is not laid out. A negative adapter position
        // means the data changed since layout. Neither maps to a row.
        if (pos < 0 || mRecycler.getChildAdapterPosition(v) < 0) return;
        long now = SystemClock.uptimeMillis();
        // With a 300 ms timeout, taps on one row at 1000 and 1250 ms make a double click. A third
        // tap at 1400 ms is single, because the position was reset.
        boolean isDouble = pos == mLastClickPosition && now - mLastClickTime <= ViewConfiguration.getDoubleTapTimeout();
        // A third tap starts a new pair instead of making another double click.
        mLastClickPosition = isDouble ? -1 : pos;
        mLastClickTime = now;
        if (isDouble) {
            if (!isDefault(pos)) onDoubleClick(pos);
        } else if (pos == 0 || !isDefault(pos)) {
            onSingleClick(pos);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int pos = mRecycler.getChildAdapterPosition(v);
        ArrayList<File> files = getSourceFiles();
        // Row pos holds files.get(pos - 1), so pos must be 1 to files.size(). Only a
        // MediaItemRecyclerView can carry the drag.
        if (pos <= 0 || isDefault(pos) || files == null || pos > files.size()
                || !(mRecycler instanceof MediaItemRecyclerView)) {
            return false;
        }
        final String path = files.get(pos - 1).getPath();
        LogUtil.d(getClass(), "Start drag: " + path);
        setDragged(pos, true);
        // Reset so the first move over any tile broadcasts its focus.
        mDragFocus = -1;
        sendDrag(TileFocusBroadcastReceiver.START_DRAG, 0, null);
        ((MediaItemRecyclerView) mRecycler).startItemDrag(new MediaItemRecyclerView.IDragListener() {
            @Override
            public void onDragMove(float rawX, float rawY) {
                int focus = getTileOrderAt(rawX, rawY);
                // Only focus changes are broadcast, not every move.
                if (focus != mDragFocus) {
                    mDragFocus = focus;
                    sendDrag(TileFocusBroadcastReceiver.FOCUS_DRAG, focus, null);
                }
            }

            @Override
            public void onDragEnd(float rawX, float rawY, boolean cancelled) {
                setDragged(pos, false);
                // A cancelled gesture drops nothing: the focus is cleared first.
                if (cancelled) sendDrag(TileFocusBroadcastReceiver.FOCUS_DRAG, -1, null);
                sendDrag(TileFocusBroadcastReceiver.FINISH_DRAG, 0, path);
            }
        });
        return true;
    }

    private void setDragged(int pos, boolean dragged) {
        FileItem item = null;
        if (mAdapter instanceof PhotoListAdapter) {
            // The photo adapter's list is indexed by the adapter position itself, row 0 included.
            item = ((PhotoListAdapter) mAdapter).getImages().get(pos);
        } else if (mAdapter instanceof VideoListAdapter) {
            item = ((VideoListAdapter) mAdapter).getItem(pos);
        }
        if (item != null) {
            item.setDragged(dragged);
            mAdapter.notifyItemChanged(pos);
        }
    }

    private int getTileOrderAt(float rawX, float rawY) {
        Fragment pattern = getActivity() == null ? null
                : getActivity().getSupportFragmentManager().findFragmentByTag(PatternFragment.TAG);
        return pattern instanceof PatternFragment ? ((PatternFragment) pattern).getTileOrderAt(rawX, rawY) : -1;
    }

    private void sendDrag(String extra, int focus, String path) {
        Intent intent = new Intent(TileFocusBroadcastReceiver.MEDIA_ITEM_DRAG_ACTION);
        // The extra's name says the drag phase, and its value is the focused tile order, or -1 for
        // none.
        intent.putExtra(extra, focus);
        if (path != null) intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(intent);
    }
}

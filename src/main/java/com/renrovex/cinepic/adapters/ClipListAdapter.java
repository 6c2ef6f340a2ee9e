/*
 * Shows the rendered clips as rows, keeping two index-aligned lists where entry i of each
 * describes row i. setClips rebuilds both lists and appends a null clip paired with a plain
 * EmptyItem as the trailing spacer. getItemViewType and onBindViewHolder tell the spacer apart by
 * that null. Clip rows get a ClipViewHolder, are bound to their clip, and then hand their
 * SdCardVideoItem the position and the shared VideoPlayerManager.
 */
package com.renrovex.cinepic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.ClipViewHolder;
import com.renrovex.cinepic.adapters.holders.EmptyViewHolder;
import com.renrovex.cinepic.adapters.items.EmptyItem;
import com.renrovex.cinepic.adapters.items.SdCardVideoItem;
import com.renrovex.cinepic.model.Clip;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects' clips: one ClipViewHolder row per rendered clip, each played through an
 * SdCardVideoItem, then an EmptyItem spacer so the last clip can scroll clear of the new-project
 * button.
 */
public class ClipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CLIP_TYPE = 0;
    private static final int EMPTY_TYPE = 1;

    /**
     * Row i is mClips.get(i) and mItems.get(i); a null clip marks the spacer, so any change to one
     * list must be made to the other.
     */
    private final List<Clip> mClips = new ArrayList<>();
    private final List<EmptyItem> mItems = new ArrayList<>();
    private final VideoPlayerManager<MetaData> mPlayerManager;
    private final View.OnClickListener mListener;

    public ClipListAdapter(VideoPlayerManager<MetaData> playerManager, View.OnClickListener listener) {
        mPlayerManager = playerManager;
        mListener = listener;
    }

    /**
     * Copies the clips into its own lists rather than keeping the caller's list. An empty input
     * still gives one spacer row, so after any call the count is at least 1; for example, two
     * clips give [c0, c1, null] and a count of 3.
     */
    public void setClips(List<Clip> clips) {
        mClips.clear();
        mItems.clear();
        for (Clip clip : clips) {
            mClips.add(clip);
            mItems.add(new SdCardVideoItem(clip.getPath(), mPlayerManager, clip.isMuted()));
        }
        // This null is the only thing that marks the spacer for getItemViewType, getClip and
        // onBindViewHolder.
        mClips.add(null);
        mItems.add(new EmptyItem());
        notifyDataSetChanged();
    }

    /**
     * @return the clip at this position, or null for a spacer.
     */
    public Clip getClip(int position) {
        // Out-of-range positions, such as -1 from a holder no longer attached, return null instead
        // of throwing.
        return position >= 0 && position < mClips.size() ? mClips.get(position) : null;
    }

    public EmptyItem getItem(int position) {
        // Has no bounds check; at the spacer position this returns the plain EmptyItem rather than
        // an SdCardVideoItem.
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mClips.get(position) == null ? EMPTY_TYPE : CLIP_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Spacer rows get no click listener; only clip rows report clicks.
        if (viewType == EMPTY_TYPE) return new EmptyViewHolder(parent);
        ClipViewHolder holder = new ClipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_clip, parent, false));
        holder.setItemClickListener(mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Clip clip = mClips.get(position);
        // The spacer holder is not a ClipViewHolder, so it must return before the cast below.
        if (clip == null) return;
        ClipViewHolder clipHolder = (ClipViewHolder) holder;
        // init sets the row's tag to its holder and adds the player listener, once per row view.
        if (clipHolder.itemView.getTag() == null) mItems.get(position).init(clipHolder);
        clipHolder.bind(clip);
        // Runs after bind so the item sees the row already filled with this clip.
        mItems.get(position).update(position, clipHolder, mPlayerManager);
    }

    @Override
    public int getItemCount() {
        return mClips.size();
    }
}

package com.renrovex.cinepic.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.TrimVideoOutViewHolder;
import com.renrovex.cinepic.adapters.holders.TrimVideoViewHolder;
import com.renrovex.cinepic.adapters.items.TrimVideoFrameItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Frame strip of the trim tool: an empty cell before and after the frames, each as wide as the
 * space beside the trim window, so scroll offset 0 puts frame 0 at the window's left edge and the
 * last frame can reach its right edge. Frames are decoded once and cached in
 * TRIM_VIDEO_FRAMES_DIR.
 */
public class TrimVideoAdapter extends RecyclerView.Adapter<TrimVideoViewHolder> {
    private static final int TYPE_OUT = 0;
    private static final int TYPE_FRAME = 1;

    /**
     * The list is kept as given. Adding or removing frames needs a notify call from its owner.
     */
    private final ArrayList<TrimVideoFrameItem> mFrames;
    private final Picasso mPicasso;
    private final int mFrameWidth;
    private final int mOutWidth;

    public TrimVideoAdapter(Context context, ArrayList<TrimVideoFrameItem> frames) {
        mFrames = frames;
        mPicasso = VideoFrameRequestHandler.getPicasso(context);
        Resources res = context.getResources();
        mFrameWidth = res.getDimensionPixelSize(R.dimen.trim_video_frame_width);
        // Same left edge as the fragment's trim rect: out width, half the elevation split over
        // both sides, and the border.
        mOutWidth = res.getDimensionPixelSize(R.dimen.trim_out_width)
                + res.getDimensionPixelSize(R.dimen.trim_tool_elevation) / 4
                + res.getDimensionPixelSize(R.dimen.trim_border_width);
        // mkdirs does nothing when the folder already exists, and its result is not checked.
        new File(Constants.TRIM_VIDEO_FRAMES_DIR).mkdirs();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first and last positions are out cells. Frame i sits at position i + 1.
        return position == 0 || position == getItemCount() - 1 ? TYPE_OUT : TYPE_FRAME;
    }

    @Override
    public TrimVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_trim_video_frame, parent, false);
        // The width is set once, at creation. That holds because a holder is only reused for its
        // own view type.
        view.getLayoutParams().width = viewType == TYPE_OUT ? mOutWidth : mFrameWidth;
        return viewType == TYPE_OUT ? new TrimVideoOutViewHolder(view) : new TrimVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrimVideoViewHolder holder, int position) {
        boolean isEmpty = getItemViewType(position) == TYPE_OUT;
        holder.populate(isEmpty ? null : mFrames.get(position - 1), mPicasso, isEmpty);
    }

    @Override
    public int getItemCount() {
        // An empty frame list still gives the two out cells.
        return mFrames.size() + 2;
    }
}

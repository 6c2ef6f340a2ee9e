package com.renrovex.cinepic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.VideoGalleryViewHolder;
import com.renrovex.cinepic.adapters.items.VideoFileItem;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Video grid: row 0 records a new clip, video i is row i + 1, then a row of footer cells whose
 * last one is the drag footer.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoGalleryViewHolder> {
    private static final int FOOTERS = 4;

    private final AQuery mAQuery;
    private final Picasso mPicasso;
    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    private ArrayList<VideoFileItem> mVideos = new ArrayList<>();

    public VideoListAdapter(Context context, AQuery aq, View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener) {
        mAQuery = aq;
        mPicasso = VideoFrameRequestHandler.getPicasso(context);
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    /**
     * Keeps the list itself, so the gallery's rows and this adapter stay in step.
     */
    public void setVideos(ArrayList<VideoFileItem> videos) {
        // A null list becomes an empty one, so the grid still shows the record cell and the
        // footers.
        mVideos = videos != null ? videos : new ArrayList<VideoFileItem>();
        notifyDataSetChanged();
    }

    public VideoFileItem getItem(int position) {
        // The record row and the footer rows return null. Video rows map to index position - 1.
        return isDefault(position) ? null : mVideos.get(position - 1);
    }

    public boolean isDefault(int position) {
        // Only rows 1 to size hold videos.
        return position <= 0 || position > mVideos.size();
    }

    @Override
    public VideoGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_gallery_video, parent, false);
        return new VideoGalleryViewHolder(view, mAQuery, mPicasso, mClickListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(VideoGalleryViewHolder holder, int position) {
        boolean isFooter = position > mVideos.size();
        // Row 0 also gets null data. The holder tells it apart from a footer by position and the
        // footer flag.
        holder.setData(position == 0 || isFooter ? null : mVideos.get(position - 1), position, isFooter,
                position == getItemCount() - 1);
        // MATCH_PARENT from the holder would be the whole list height here; cells wrap their
        // square image instead.
        if (!isFooter) {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        // With 2 videos this gives 1 + 2 + 4 = 7 rows, and row 6 is the drag footer.
        return mVideos.size() + 1 + FOOTERS;
    }
}

/*
 * Binds one cell of a video grid. The constructor stores the views, attaches click and long-click
 * listeners to the cell and sets the duration font. setData turns footers into invisible spacers
 * and makes position 0 the camera button. Other positions show an empty placeholder for a dragged
 * item, or otherwise a Picasso thumbnail and the duration text. Each non-footer bind first cancels
 * any pending thumbnail request for the image.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.items.VideoFileItem;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.TextUtils;
import com.renrovex.cinepic.views.SquareImageView;
import com.squareup.picasso.Picasso;

public class VideoGalleryViewHolder extends RecyclerView.ViewHolder {
    private AQuery mAQuery;
    private View mItemView;
    private SquareImageView image;
    private TextView duration;
    private Picasso mPicasso;
    private int mDragIndex = -1;

    public VideoGalleryViewHolder(View itemView,
                                  AQuery aq,
                                  Picasso picasso,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener) {
        super(itemView);
        mAQuery = aq;
        mItemView = itemView;
        image = (SquareImageView) itemView.findViewById(R.id.gallery_image);
        duration = (TextView) itemView.findViewById(R.id.gallery_duration);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        mAQuery.id(duration).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mPicasso = picasso;
    }

    /**
     * videoItem is read at positions above 0 only; footers and position 0 do not touch it.
     */
    public void setData(VideoFileItem videoItem, int position, boolean isFooter, boolean isDragFooter) {
        // Logs the position and mDragIndex on every bind.
        LogUtil.d(getClass(), "Update grid item: " + position + ",  " + mDragIndex);
        if (isFooter) {
            mItemView.setVisibility(View.INVISIBLE);
            if (isDragFooter) {
                // Only a drag footer is set to 120 pixels high. A plain footer is made invisible
                // with its height left as it was.
                mItemView.getLayoutParams().height = 120;
            }
        } else {
            mItemView.setVisibility(View.VISIBLE);
            // Visibility and height are reset because a recycled footer left the cell invisible
            // and possibly 120 pixels tall.
            mItemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A thumbnail still loading for this cell's earlier item must not land here.
            mPicasso.cancelRequest(image);
            if (position == 0) {
                image.setBackgroundColor(0x00000000);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAQuery.id(image).image(R.drawable.btn_camera_video);
                // The duration is cleared in each branch without a thumbnail so a recycled cell
                // does not show an earlier video's duration.
                duration.setText("");
            } else {
                if (videoItem.isDragged()) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mAQuery.id(image).image(R.drawable.ic_video_empty);
                    duration.setText("");
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The thumbnail comes from the frame handler's scheme plus the file's absolute
                    // path, scaled and center-cropped to 120 by 120 pixels.
                    mPicasso.load(VideoFrameRequestHandler.SCHEME_VIDEO + ":" + videoItem.getFile().getAbsolutePath())
                            .noFade()
                            .resize(120, 120)
                            .centerCrop()
                            .into(image);
                    duration.setText(videoItem.getDurationDisplay());
                }
            }
        }
    }
}

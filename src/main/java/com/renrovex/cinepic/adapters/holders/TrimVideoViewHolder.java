/*
 * Shows one frame thumbnail in a video trim strip. populate handles three cases: an empty slot
 * painted white, a frame already saved to disk and loaded from its file, or a frame pulled from
 * the video through a Picasso URI that VideoFrameRequestHandler serves. Once a fresh frame loads,
 * it is saved to the item's frame file as JPEG at quality 70, so later binds for that item take
 * the cached branch.
 */
package com.renrovex.cinepic.adapters.holders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.items.TrimVideoFrameItem;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.renrovex.cinepic.utils.FileUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TrimVideoViewHolder extends RecyclerView.ViewHolder {
    private ImageView mFrame;

    public TrimVideoViewHolder(View itemView) {
        super(itemView);
        mFrame = (ImageView) itemView.findViewById(R.id.video_frame);
    }

    public void populate(final TrimVideoFrameItem item, Picasso picasso, boolean isEmpty) {
        if (isEmpty) {
            // Empty slots are painted white, and a frame still loading for the slot is dropped.
            picasso.cancelRequest(mFrame);
            mFrame.setImageDrawable(new ColorDrawable(Color.WHITE));
        } else if (item.isFrameCached()) {
            // Both loading branches center-crop to 200 by 200, so cached and freshly pulled frames
            // look the same.
            picasso.load(item.getFrameFile())
                    .centerCrop()
                    .resize(200, 200)
                    .placeholder(new ColorDrawable(Color.WHITE))
                    .into(mFrame);
        } else {
            // The URI joins the scheme, the video path and the frame time. Path /v/a.mp4 at time
            // 1500 gives SCHEME_VIDEO + ":/v/a.mp4/frame_id_1500".
            picasso.load(VideoFrameRequestHandler.SCHEME_VIDEO + ":" + item.getVideoPath() + "/frame_id_" + item.getFrameTime())
                    .centerCrop()
                    .noFade()
                    .resize(200, 200)
                    .into(mFrame, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The bitmap is taken back from the view after Picasso has set it,
                            // which requires the drawable to be a BitmapDrawable.
                            Bitmap bitmap = ((BitmapDrawable) mFrame.getDrawable()).getBitmap();
                            // Writing the frame file here is what lets the next populate call find
                            // the frame cached.
                            FileUtils.saveBitmap(item.getFrameFile(), bitmap, 70, Bitmap.CompressFormat.JPEG);
                            mFrame.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }
}

/*
 * Binds one cell of a photo grid. The constructor finds the square image and selection frame,
 * attaches listeners and reads the grid image size from dimens. setImage picks one of four looks:
 * a footer spacer, the camera button at position 0, an empty placeholder for a dragged item, or
 * the photo loaded by Glide. It then applies the item's selected flag and, while the static
 * ToolNavigationFragment.animateGallery flag is set, plays an entry animation that is staggered by
 * position.
 */
package com.renrovex.cinepic.adapters.holders;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.items.PhotoFileItem;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.listeners.AnimationListener;
import com.renrovex.cinepic.utils.FitToSizeTransform;
import com.renrovex.cinepic.views.SquareImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoGalleryViewHolder extends RecyclerView.ViewHolder {
    private SquareImageView image;
    private Picasso mPicasso;
    public View mSelection;
    private AQuery mAQuery;
    private View mItemView;
    private int imageSize;

    public PhotoGalleryViewHolder(View itemView,
                                  AQuery aq,
                                  Picasso picasso,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longListener) {
        super(itemView);
        mItemView = itemView;
        mAQuery = aq;
        image = (SquareImageView) itemView.findViewById(R.id.gallery_image);
        mSelection = itemView.findViewById(R.id.select_frame);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longListener);
        mPicasso = picasso;
        // Without a long-click listener, the selection frame is shown from the start.
        if (longListener == null) mSelection.setVisibility(View.VISIBLE);
        // imageSize is in pixels and sets the drag footer height and the target size in
        // downScaleSource.
        imageSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.image_in_grid_size);
    }

    public void setImage(int imageId) {
        image.setImageResource(imageId);
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setImage(PhotoFileItem fileItem, int position, boolean isFooter, boolean isDragFooter) {
        if (isFooter) {
            image.setVisibility(View.GONE);
            if (isDragFooter) {
                // Only a drag footer gets a cell-high spacer. A plain footer hides its image and
                // leaves the height as it was.
                mItemView.getLayoutParams().height = imageSize;
            }
        } else {
            image.setVisibility(View.VISIBLE);
            mItemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A photo still loading for this cell's earlier item must not land here.
            Glide.clear(image);
            if (position == 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The camera button gets a transparent background and is centered unscaled inside
                // the cell.
                mAQuery.id(image).backgroundColor(0x00000000).image(R.drawable.btn_camera_photo);
            } else {
                if (fileItem.isDragged()) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mAQuery.id(image).image(R.drawable.ic_photo_empty);
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(itemView.getContext().getApplicationContext()).load(fileItem.getFile()).centerCrop().into(image);
                }
            }
            // The selection frame's state is set both ways, so a recycled cell drops its old
            // selection.
            if (fileItem.isSelected()) {
                mSelection.setSelected(true);
            } else {
                mSelection.setSelected(false);
            }
            if (ToolNavigationFragment.animateGallery) {
                Animation animation = AnimationUtils.loadAnimation(mAQuery.getContext(),
                        R.anim.add_item_anim_150);
                animation.setFillAfter(false);
                // The delay grows by 50 ms per position after a base of 150 ms. Position 0 starts
                // at 150 ms and position 4 at 350 ms, so cells appear one after another.
                animation.setStartOffset(position * 50 + 150);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation a) {
                        // When the animation ends it is cleared and a layout pass is requested so
                        // the image is measured and drawn in its resting state.
                        image.clearAnimation();
                        image.requestLayout();
                    }
                });
                image.startAnimation(animation);
            }
        }
    }

    /**
     * Loads the file with Picasso in RGB_565, which uses two bytes per pixel instead of four.
     * FitToSizeTransform gets the file name and an imageSize-by-imageSize target.
     */
    private void downScaleSource(File file) {
        mPicasso.load(file)
                .noFade()
                .config(Bitmap.Config.RGB_565)
                .transform(new FitToSizeTransform(file.getName(), imageSize, imageSize))
                .into(image);
    }

    /**
     * Stops any entry animation still running on the image.
     */
    public void clearAnimation() {
        image.clearAnimation();
    }
}

package com.renrovex.cinepic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.PhotoGalleryViewHolder;
import com.renrovex.cinepic.adapters.items.PhotoFileItem;
import com.renrovex.cinepic.components.VideoFrameRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid: row 0 is the take-photo cell, photo i is row i + 1, then a row of footer cells whose
 * last one is the drag footer. getImages() is indexed by adapter position; its item 0 is the
 * "default_photo" placeholder of the camera cell.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoGalleryViewHolder> {
    public static final String DEFAULT_PHOTO = "default_photo";
    private static final int FOOTERS = 4;

    private final AQuery mAQuery;
    private final Picasso mPicasso;
    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    private final int mImageSize;
    private final List<PhotoFileItem> mImages = new ArrayList<>();

    public PhotoListAdapter(Context context, AQuery aq, View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener) {
        mAQuery = aq;
        mPicasso = VideoFrameRequestHandler.getPicasso(context);
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mImageSize = context.getResources().getDimensionPixelSize(R.dimen.image_in_grid_size);
        // Item 0 stands for the camera cell and fill never removes it. This keeps each photo at
        // its adapter position.
        mImages.add(new PhotoFileItem(new File(DEFAULT_PHOTO), false));
    }

    public void setImages(ArrayList<File> files) {
        fill(files, null, false);
    }

    /**
     * Marks the photo at selectedPath as selected; with no path (no background yet) or while a
     * new photo is awaited, the first, newest photo is selected.
     */
    public void setImages(ArrayList<File> files, String selectedPath, boolean waitingNewPhoto) {
        // With no selected path, or while a new photo is awaited, row 1 (the newest photo) gets
        // the selection.
        fill(files, selectedPath, waitingNewPhoto || selectedPath == null || selectedPath.isEmpty());
    }

    private void fill(ArrayList<File> files, String selectedPath, boolean selectFirst) {
        // This clears from index 1 on, so the camera placeholder survives every refresh.
        mImages.subList(1, mImages.size()).clear();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // With selectFirst set, only file 0 is selected. Otherwise every file whose path
            // equals selectedPath is selected, and that can be none.
            mImages.add(new PhotoFileItem(file, selectFirst ? i == 0 : file.getPath().equals(selectedPath)));
        }
        notifyDataSetChanged();
    }

    public List<PhotoFileItem> getImages() {
        return mImages;
    }

    public boolean isDefault(int position) {
        // Row 0, every footer, and any file whose name contains "default_photo" count as default.
        return position <= 0 || position >= mImages.size()
                || mImages.get(position).getFile().getName().contains(DEFAULT_PHOTO);
    }

    /**
     * Selects the photo at the adapter position and returns the previously selected position, or
     * -1 when none was selected.
     */
    public int setSelected(int position) {
        int previous = -1;
        for (int i = 0; i < mImages.size(); i++) {
            if (mImages.get(i).isSelected()) {
                previous = i;
            }
            // Every other item is cleared, so passing -1 or a footer position leaves nothing
            // selected.
            mImages.get(i).setSelected(i == position);
        }
        // If several items were selected, this is the last of them.
        return previous;
    }

    @Override
    public PhotoGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_gallery_photo, parent, false);
        return new PhotoGalleryViewHolder(view, mAQuery, mPicasso, mClickListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(PhotoGalleryViewHolder holder, int position) {
        boolean isFooter = position >= mImages.size();
        // The last row is the drag footer. With 3 photos there are 4 items and 8 rows: rows 4 to 7
        // are footers and row 7 is the drag footer.
        holder.setImage(isFooter ? null : mImages.get(position), position, isFooter,
                position == getItemCount() - 1);
        // The holder asks for MATCH_PARENT, which this RecyclerView measures as the whole list
        // height; cells wrap their square image instead, and footers take one cell of space.
        holder.itemView.getLayoutParams().height = isFooter ? mImageSize : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onViewDetachedFromWindow(PhotoGalleryViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // This stops a running animation so it does not carry over when the view is recycled.
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return mImages.size() + FOOTERS;
    }
}

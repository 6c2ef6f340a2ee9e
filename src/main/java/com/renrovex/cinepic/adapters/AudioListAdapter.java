package com.renrovex.cinepic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.AudioGalleryViewHolder;
import com.renrovex.cinepic.adapters.items.AudioFileItem;

import java.util.ArrayList;

/**
 * Rows of the music and record galleries: row 0 adds (song or record), row 1 is the "recent"
 * header, item i sits at row i + 2, and one footer row keeps trailing space.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioGalleryViewHolder> {
    private static final int FOOTERS = 1;

    private final Context mContext;
    private final String mFragmentTag;
    private final AQuery mAq;
    private final View.OnClickListener mClick;
    private final View.OnLongClickListener mLongClick;
    private ArrayList<AudioFileItem> mFiles = new ArrayList<>();

    public AudioListAdapter(Context context, String fragmentTag, AQuery aq, View.OnClickListener click,
                            View.OnLongClickListener longClick) {
        mContext = context;
        mFragmentTag = fragmentTag;
        mAq = aq;
        mClick = click;
        mLongClick = longClick;
    }

    /** Keeps the given list itself, so the owner's changes show after a notify call. */
    public void setAudioFiles(ArrayList<AudioFileItem> files) {
        mFiles = files;
        notifyDataSetChanged();
    }

    public boolean isDefault(int position) {
        // Only rows 2 to size + 1 hold files. With 3 files, rows 0 and 1 are the add and header
        // rows, rows 2, 3 and 4 are files, and row 5 is the footer, so this is true for 0, 1 and
        // 5.
        return position < 2 || position >= mFiles.size() + 2;
    }

    public AudioFileItem removeItem(int position) {
        // The position is an adapter row and the file index is position - 2. Call this only where
        // isDefault(position) is false: rows 0 and 1 give a negative index, and the footer row is
        // past the end, so both throw.
        AudioFileItem item = mFiles.remove(position - 2);
        notifyItemRemoved(position);
        return item;
    }

    @Override
    public AudioGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.i_audio_gallery, parent, false);
        return new AudioGalleryViewHolder(view, mAq, mClick, mLongClick);
    }

    @Override
    public void onBindViewHolder(AudioGalleryViewHolder holder, int position) {
        boolean footer = position >= mFiles.size() + 2;
        // The add and header rows both get a null item, so the holder tells them apart by
        // position.
        holder.setAudioData(position >= 2 && !footer ? mFiles.get(position - 2) : null, position, mFragmentTag, footer);
        // The holder resets rows to MATCH_PARENT, which RecyclerView 23.2 measures as the whole
        // list height; rows wrap their content instead.
        if (!footer) holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getItemCount() {
        // The two fixed rows and the footer are always there, so an empty list still shows 3 rows.
        return mFiles.size() + 2 + FOOTERS;
    }
}

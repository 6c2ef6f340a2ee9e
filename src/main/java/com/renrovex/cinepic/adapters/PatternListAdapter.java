/*
 * Shows one button per image in IMAGES, and a row's position is also the ordinal of its Pattern. A
 * tag is converted to a position with getPatternPositionByTag and back with
 * getPatternTagByPosition. mCurrentPosition marks the row drawn as selected. It is stored without
 * notifying, so the owner must refresh the affected rows itself.
 */
package com.renrovex.cinepic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.PatternToolViewHolder;
import com.renrovex.cinepic.model.Pattern;

/**
 * One button per pattern, in Pattern's order; the position is the pattern's ordinal and the tag
 * its name.
 */
public class PatternListAdapter extends RecyclerView.Adapter<PatternToolViewHolder> {

    /**
     * IMAGES[i] must show Pattern.values()[i], because the tag lookups use the same index; the row
     * count comes from this array.
     */
    private static final int[] IMAGES = {R.drawable.pattern_full, R.drawable.pattern_h1,
            R.drawable.pattern_v1, R.drawable.pattern_v2, R.drawable.pattern_h2,
            R.drawable.pattern_v1h2, R.drawable.pattern_v2h1, R.drawable.pattern_h2v2};

    private final View.OnClickListener mListener;
    private int mCurrentPosition = 0;

    public PatternListAdapter(View.OnClickListener listener) {
        mListener = listener;
    }

    public static String getPatternTagByPosition(int position) {
        // A position outside Pattern.values() throws ArrayIndexOutOfBoundsException.
        return Pattern.values()[position].name();
    }

    /**
     * An unknown or missing tag maps to position 0.
     */
    public int getPatternPositionByTag(String tag) {
        // Scans the patterns in declared order; a null tag matches nothing, because
        // name().equals(null) is false.
        for (Pattern pattern : Pattern.values()) {
            if (pattern.name().equals(tag)) {
                return pattern.ordinal();
            }
        }
        return 0;
    }

    public void setCurrentPosition(int position) {
        // Does not notify; the owner must rebind the old and new rows, or the highlight stays
        // where it was.
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public PatternToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_pattern_tool, parent, false);
        return new PatternToolViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(PatternToolViewHolder holder, int position) {
        // Only the row equal to mCurrentPosition is drawn as selected.
        holder.setImage(IMAGES[position], position == mCurrentPosition);
    }

    @Override
    public int getItemCount() {
        return IMAGES.length;
    }
}

/*
 * Shows one pattern choice as an image button, with a row click listener and a selected state set
 * on each bind.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.renrovex.cinepic.R;

public class PatternToolViewHolder extends RecyclerView.ViewHolder {
    private ImageButton image;

    public PatternToolViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        image = (ImageButton) itemView.findViewById(R.id.pattern_image);
        itemView.setOnClickListener(listener);
    }

    public void setImage(int imgRes, boolean isSelected) {
        image.setImageResource(imgRes);
        // The selected state is set on every bind so a recycled cell never keeps another pattern's
        // highlight.
        image.setSelected(isSelected);
    }
}

/*
 * Inflates the i_empty layout without attaching it to the parent, giving adapters a row with no
 * data or listeners.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renrovex.cinepic.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_empty, parent, false));
    }
}

/*
 * Builds the menu rows from the parallel ICONS and NAMES arrays, indexed by adapter position. Each
 * bind checks LoadFramePattern.ACTIVE and the stored watermark purchase when it runs. The owner
 * must therefore notify the adapter after either of those changes for the rows to update.
 */
package com.renrovex.cinepic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.holders.MenuToolViewHolder;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.fragments.LoadFramePattern;

/**
 * The menu tool's three rows: 0 share, 1 remove watermark (shown as removed once bought), 2 start
 * over. While a tile loads every row reads please_wait.
 */
public class MenuListAdapter extends RecyclerView.Adapter<MenuToolViewHolder> {
    /**
     * ICONS and NAMES must stay the same length and order; the row count is taken from ICONS.
     */
    private static final int[] ICONS = {R.drawable.ic_menu_share, R.drawable.ic_menu_watermark, R.drawable.ic_menu_start_over};
    private static final int[] NAMES = {R.string.menu_share, R.string.menu_remove_watermark, R.string.menu_start_over};

    private final AQuery mAq;
    private final View.OnClickListener mListener;
    private final InternalStorage mStorage;

    public MenuListAdapter(AQuery aq, View.OnClickListener listener) {
        mAq = aq;
        mListener = listener;
        // The application context is what reaches getSharedPreferences here, so the storage does
        // not depend on the screen that owns this adapter.
        mStorage = new InternalStorage(aq.getContext().getApplicationContext());
    }

    @Override
    public MenuToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_menu_item, parent, false);
        return new MenuToolViewHolder(view, mAq, mListener);
    }

    @Override
    public void onBindViewHolder(MenuToolViewHolder holder, int position) {
        // This check comes first, so during loading it hides even the watermark-removed label;
        // each row keeps its own icon.
        if (LoadFramePattern.ACTIVE) {
            holder.setData(ICONS[position], R.string.please_wait);
        } else if (position == 1 && mStorage.isWatermarkRemoved()) {
            holder.setData(R.drawable.ic_menu_watermark_removed, R.string.menu_watermark_removed);
        } else {
            holder.setData(ICONS[position], NAMES[position]);
        }
    }

    @Override
    public int getItemCount() {
        // Three rows, one for each icon.
        return ICONS.length;
    }
}

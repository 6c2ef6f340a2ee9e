/*
 * Adds nothing to TrimVideoViewHolder, so it binds frames exactly as the parent does.
 */
package com.renrovex.cinepic.adapters.holders;

import android.view.View;

public class TrimVideoOutViewHolder extends TrimVideoViewHolder {
    public TrimVideoOutViewHolder(View itemView) {
        super(itemView);
    }
}

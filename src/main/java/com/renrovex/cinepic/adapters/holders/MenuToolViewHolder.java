/*
 * Holds the icon button and label of a menu tool row. It sets the row click listener and label
 * font once, and setData fills both views.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.utils.TextUtils;

public class MenuToolViewHolder extends RecyclerView.ViewHolder {
    private ImageButton image;
    private TextView text;
    private AQuery aq;

    public MenuToolViewHolder(View itemView, AQuery aQuery, View.OnClickListener listener) {
        super(itemView);
        aq = aQuery;
        image = (ImageButton) itemView.findViewById(R.id.menu_item_img);
        text = (TextView) itemView.findViewById(R.id.menu_item_text);
        itemView.setOnClickListener(listener);
        aq.id(text).typeface(TextUtils.getTypeface(aq.getContext(), "fonts/Roboto-Regular.ttf"));
    }

    /**
     * Both arguments are resource ids, and setText(int) looks the name up as a string resource
     * rather than printing the number.
     */
    public void setData(int iconRes, int nameRes) {
        image.setImageResource(iconRes);
        text.setText(nameRes);
    }
}

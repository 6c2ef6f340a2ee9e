/*
 * Builds an iTunes search-result row from i_itunes_audio, setting fonts and one row click
 * listener. bindData loads the artwork with Picasso and fills in the track and artist names. It
 * also shows the track's selected and loading flags through the background color and the spinner.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.items.ItunesTrackItem;
import com.renrovex.cinepic.utils.TextUtils;
import com.squareup.picasso.Picasso;

public class ItunesAudioViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private ProgressBar loadingProgress;

    public ItunesAudioViewHolder(ViewGroup parent, View.OnClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_itunes_audio, parent, false));
        image = (ImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        loadingProgress = (ProgressBar) itemView.findViewById(R.id.loading_progress);
        TextUtils.setTypeface(itemView.getContext(), "fonts/Roboto-Medium.ttf", title);
        TextUtils.setTypeface(itemView.getContext(), "fonts/Roboto-Regular.ttf", subtitle);
        itemView.setOnClickListener(listener);
    }

    public void bindData(ItunesTrackItem track) {
        Picasso.with(itemView.getContext()).load(track.getArtworkUrl()).into(image);
        title.setText(track.getTrackName());
        subtitle.setText(track.getArtistName());

        // Both branches set a color, so a recycled row never keeps an earlier track's highlight.
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                track.isSelected() ? R.color.search_item_gray : R.color.white));
        loadingProgress.setVisibility(track.isLoading() ? View.VISIBLE : View.GONE);

        // The animated flag lives on the track, not the holder. Each track fades and slides in
        // only the first time it is bound, and later rebinds after scrolling show it at once.
        if (!track.isAnimated()) {
            itemView.setAlpha(0);
            // The row starts 50 pixels lower at alpha 0 and moves back to its place over 200 ms.
            itemView.setTranslationY(50);
            itemView.animate().alpha(1).translationY(0).setDuration(200).start();
            track.setAnimated(true);
        }
    }
}

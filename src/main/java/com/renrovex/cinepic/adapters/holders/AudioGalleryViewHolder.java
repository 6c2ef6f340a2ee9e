/*
 * Binds one row of an audio picker list. The constructor finds the image and three text views,
 * sets their font and colors, and puts the click and long-click listeners on the whole row.
 * setAudioData then shapes the row by position and tag: footers become blank spacers, position 0
 * is an action row, position 1 is a section header, and later positions show a track. The tag
 * "music_gallery_fragment" picks song wording and shows the artist. Any other tag picks record
 * wording, hides the artist and builds the title with TextUtils.getRecordName.
 */
package com.renrovex.cinepic.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renrovex.cinepic.R;
import com.renrovex.cinepic.adapters.items.AudioFileItem;
import com.renrovex.cinepic.utils.TextUtils;

public class AudioGalleryViewHolder extends RecyclerView.ViewHolder {

    private AQuery mAQuery;
    private View mItemView;
    private ImageView image;
    private TextView title;
    private TextView artist;
    private TextView duration;

    public AudioGalleryViewHolder(View itemView, AQuery aq, View.OnClickListener onClick, View.OnLongClickListener onLongListener) {
        super(itemView);
        mAQuery = aq;
        mItemView = itemView;
        image = (ImageView) itemView.findViewById(R.id.audio_img);
        title = (TextView) itemView.findViewById(R.id.audio_title);
        artist = (TextView) itemView.findViewById(R.id.audio_artist);
        duration = (TextView) itemView.findViewById(R.id.audio_duration);
        mAQuery.id(title).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mAQuery.id(artist).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mAQuery.id(duration).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));
        mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_font));
        mAQuery.id(artist).textColor(itemView.getResources().getColor(R.color.menu_item_secondary_font));
        mAQuery.id(duration).textColor(itemView.getResources().getColor(R.color.menu_item_font));
        itemView.setOnClickListener(onClick);
        itemView.setOnLongClickListener(onLongListener);
    }

    /**
     * tag must not be null for non-footer rows because tag.equals is called on it. audioItem is
     * read only at positions above 1.
     */
    public void setAudioData(AudioFileItem audioItem, int position, String tag, boolean isFooter) {
        if (isFooter) {
            // A footer keeps its place in the list but draws nothing, and its height is set to 120
            // pixels.
            mItemView.setVisibility(View.INVISIBLE);
            mItemView.getLayoutParams().height = 120;
        } else {
            // Visibility and height are reset because a recycled footer left the row invisible and
            // 120 pixels tall.
            mItemView.setVisibility(View.VISIBLE);
            mItemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (position == 0) {
                image.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                artist.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
                mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_active));
                image.setImageResource(R.drawable.ic_add_music);
                title.setText(tag.equals("music_gallery_fragment") ?
                        itemView.getContext().getString(R.string.audio_picker_add_song) :
                        itemView.getContext().getString(R.string.audio_picker_record_sound));
            } else if (position == 1) {
                image.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                artist.setVisibility(View.VISIBLE);
                duration.setVisibility(View.GONE);
                artist.setText(tag.equals("music_gallery_fragment") ?
                        itemView.getContext().getString(R.string.audio_picker_recent_songs) :
                        itemView.getContext().getString(R.string.audio_picker_recent_records));
            } else {
                image.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // Record rows hide the artist line, so only the title and duration show.
                artist.setVisibility(tag.equals("music_gallery_fragment") ? View.VISIBLE : View.GONE);
                duration.setVisibility(View.VISIBLE);
                mAQuery.id(title).textColor(itemView.getResources().getColor(R.color.menu_item_font));
                image.setImageResource(R.drawable.img_cover_album);
                title.setText(tag.equals("music_gallery_fragment") ? audioItem.getTitle() :
                        TextUtils.getRecordName(audioItem.getFile().getName(), audioItem.getTitle()));
                artist.setText(audioItem.getArtist());
                duration.setText(audioItem.getDurationDisplay());
            }
        }
    }
}

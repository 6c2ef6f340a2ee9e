package com.renrovex.cinepic.adapters.items;

import android.view.View;

import com.renrovex.cinepic.adapters.holders.VideoViewHolder;
import com.volokh.danylo.video_player_manager.manager.VideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.visibility_utils.items.ListItem;

@SuppressWarnings("rawtypes")
public class EmptyItem implements VideoItem, ListItem{

	public EmptyItem() {
	}

	public void update(int position, VideoViewHolder viewHolder,
			VideoPlayerManager videoPlayerManager) {
	}

	@Override
	public void setActive(View newActiveView, int newActiveViewPosition) {
	}

	@Override
	public void deactivate(View currentView, int position) {
	}

	@Override
	public int getVisibilityPercents(View view) {
		// Zero percent, so an item that does not override this always reports itself as off
		// screen.
		return 0;
	}

	@Override
	public void playNewVideo(MetaData currentItemMetaData,
			VideoPlayerView player,
			VideoPlayerManager<MetaData> videoPlayerManager) {
	}

	@Override
	public void stopPlayback(VideoPlayerManager videoPlayerManager) {
	}

	public void init(VideoViewHolder viewHolder)
	{
	}
}

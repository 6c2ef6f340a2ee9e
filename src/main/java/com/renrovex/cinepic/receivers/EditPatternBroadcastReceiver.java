/*
 * Turns the two edit broadcasts into IEditPattern calls: a trimmed tile video with its order and
 * segment, or a new background path. Extras are read by key and passed on as they come, so the
 * listener has to handle their defaults.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Passes edits of the pattern to the editor: a tile's trimmed video segment and the background.
 */
public class EditPatternBroadcastReceiver extends BaseBroadcastReceiver {
	public static final String EDIT_TILE_VIDEO_ACTION = "com.renrovex.cinepic.edit_tile_video";
	public static final String EDIT_BACKGROUND_ACTION = "com.renrovex.cinepic.edit_background";
	/**
	 * Built once with both actions; getDefaultFilter hands out this same object for every
	 * registration.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction(EDIT_TILE_VIDEO_ACTION);
			addAction(EDIT_BACKGROUND_ACTION);
		}
	};

	private IEditPattern mEditPattern;

	public EditPatternBroadcastReceiver(IEditPattern editPattern) {
		mEditPattern = editPattern;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, EDIT_TILE_VIDEO_ACTION)) {
			LogUtil.d(getClass(), "EDIT_TILE_VIDEO_ACTION");
			// An absent "order" arrives as -1, an absent "start" or "end" as 0, and an absent
			// "path" as null.
			mEditPattern.onEditTileVideo(intent.getStringExtra("path"), intent.getIntExtra("order", -1),
					intent.getIntExtra("start", 0), intent.getIntExtra("end", 0));
		} else if (checkIntent(intent, EDIT_BACKGROUND_ACTION)) {
			LogUtil.d(getClass(), "EDIT_BACKGROUND_ACTION");
			mEditPattern.onEditBackground(intent.getStringExtra("path"));
		}
	}

	public static interface IEditPattern {
		public void onEditTileVideo(String path, int order, int start, int end);

		public void onEditBackground(String path);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Carries the trim tool's new segment start, in ms under "time", to the trim preview.
 */
public class TrimPreviewBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.trim_preview");
		}
	};

	private ITrimPreview mTrimPreview;

	public TrimPreviewBroadcastReceiver(ITrimPreview trimPreview) {
		mTrimPreview = trimPreview;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each matching broadcast seeks once. Nothing merges fast repeats, so every step of a drag
		// reaches onSeekTo.
		if (checkIntent(intent, sFilter)) {
			// A missing "time" seeks to the video start.
			int time = intent.getIntExtra("time", 0);
			LogUtil.d(getClass(), "TRIM_PREVIEW_ACTION: " + time);
			mTrimPreview.onSeekTo(time);
		}
	}

	public static interface ITrimPreview {
		public void onSeekTo(int time);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

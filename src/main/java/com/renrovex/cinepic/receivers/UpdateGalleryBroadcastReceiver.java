/*
 * Forwards the single update-gallery broadcast, which carries no extras, to the IUpdateGallery
 * listener.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Tells the galleries that new media were saved and the lists should load again.
 */
public class UpdateGalleryBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.UPDATE_GALLERY_ACTION");
		}
	};

	private IUpdateGallery mUpdateGallery;

	public UpdateGalleryBroadcastReceiver(IUpdateGallery updateGallery) {
		mUpdateGallery = updateGallery;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same filter is used here and for registration through getDefaultFilter.
		if (checkIntent(intent, sFilter)) {
			LogUtil.d(getClass(), "UPDATE_GALLERY_ACTION");
			mUpdateGallery.onUpdateGallery();
		}
	}

	/**
	 * Called once per matching broadcast with no arguments, so the listener has to load the new
	 * media itself.
	 */
	public static interface IUpdateGallery {
		public void onUpdateGallery();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

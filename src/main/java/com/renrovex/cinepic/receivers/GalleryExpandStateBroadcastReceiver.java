/*
 * Turns gallery animation broadcasts into calls on an IExpandState listener, with one action each
 * for expanding, expanded and collapsed. onReceive checks the actions in that order, logs the
 * match and calls the matching method; no extras are read.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

public class GalleryExpandStateBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * Holds the three gallery actions that onReceive branches on; a receiver registered with this
	 * filter is handed only these actions.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.action.GALLERY_EXPANDING_STATE_ACTION");
			addAction("com.renrovex.cinepic.action.GALLERY_EXPANDED_STATE_ACTION");
			addAction("com.renrovex.cinepic.action.GALLERY_COLLAPSED_STATE_ACTION");
		}
	};

	private IExpandState mExpandStateListener;
	public GalleryExpandStateBroadcastReceiver(IExpandState listener) {
		mExpandStateListener = listener;
	}
	@Override
	public void reset() {
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {

			// An action outside these three falls through every branch and nothing is called.
			if (intent.getAction().equals("com.renrovex.cinepic.action.GALLERY_EXPANDING_STATE_ACTION")) {

				LogUtil.d(getClass(), "GALLERY_EXPANDING_STATE_ACTION");
				mExpandStateListener.isExpanding();

			} else if (intent.getAction().equals("com.renrovex.cinepic.action.GALLERY_EXPANDED_STATE_ACTION")) {

				LogUtil.d(getClass(), "GALLERY_EXPANDED_STATE_ACTION");
				mExpandStateListener.isExpanded();

			} else if (intent.getAction().equals("com.renrovex.cinepic.action.GALLERY_COLLAPSED_STATE_ACTION")) {

				LogUtil.d(getClass(), "GALLERY_COLLAPSED_STATE_ACTION");
				mExpandStateListener.isCollapsed();
			}
		}

	}
	public static interface IExpandState {
		public void isExpanding();
		public void isExpanded();
		public void isCollapsed();
	}
	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

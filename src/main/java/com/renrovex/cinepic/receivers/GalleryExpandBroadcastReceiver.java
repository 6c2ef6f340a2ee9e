/*
 * Relays the four gallery resize broadcasts to IExpand: a drag step with its delta, the end of the
 * drag, and a forced expand or collapse. The branches test different actions, so at most one
 * listener method runs per broadcast, and only the drag step carries an extra.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Passes the gallery drag, release, fling and forced collapse to the IExpand listener, which
 * resizes the space above the tools.
 */
public class GalleryExpandBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * One shared filter with all four actions, returned by getDefaultFilter; the same action
	 * strings are written again in onReceive and must stay identical to these.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.action.DO_GALLERY_EXPAND_ACTION");
			addAction("com.renrovex.cinepic.action.ON_STOP_GALLERY_EXPAND_ACTION");
			addAction("com.renrovex.cinepic.action.ON_FORCE_GALLERY_EXPAND_ACTION");
			addAction("com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION");
		}
	};

	private IExpand mExpandListener;

	public GalleryExpandBroadcastReceiver(IExpand listener) {
		mExpandListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, "com.renrovex.cinepic.action.DO_GALLERY_EXPAND_ACTION")) {
			// 0 when "gallery_expand_delta" is absent, which leaves the height as it is.
			int delta = intent.getIntExtra("gallery_expand_delta", 0);
			LogUtil.d(getClass(), "DO_GALLERY_EXPAND_ACTION: " + delta);
			mExpandListener.onExpand(delta);
		} else if (checkIntent(intent, "com.renrovex.cinepic.action.ON_STOP_GALLERY_EXPAND_ACTION")) {
			LogUtil.d(getClass(), "ON_STOP_GALLERY_EXPAND_ACTION");
			mExpandListener.onFinishExpand();
		} else if (checkIntent(intent, "com.renrovex.cinepic.action.ON_FORCE_GALLERY_EXPAND_ACTION")) {
			LogUtil.d(getClass(), "ON_FORCE_GALLERY_EXPAND_ACTION");
			mExpandListener.forceExpand();
		} else if (checkIntent(intent, "com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION")) {
			LogUtil.d(getClass(), "ON_FORCE_GALLERY_COLLAPSE_ACTION");
			mExpandListener.forceCollapse();
		}
	}

	/**
	 * Each method answers one action above: onExpand for a drag step, onFinishExpand for the stop,
	 * forceExpand and forceCollapse for the forced ones; only onExpand receives a value.
	 */
	public static interface IExpand {
		public void onExpand(int delta);
		public void onFinishExpand();
		public void forceCollapse();
		public void forceExpand();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

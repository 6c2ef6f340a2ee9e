/*
 * Asks a playback component to reset when the reset-playback broadcast arrives. The receiver takes
 * any IResetPlayback implementation and calls resetPlayback, reading no extras.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

public class ResetPlaybackBroadcastReceiver extends BaseBroadcastReceiver {
	public static final IntentFilter sFilter = new IntentFilter(
			"com.renrovex.cinepic.reset_playback");
	IResetPlayback mPlaybackFragment;

	public ResetPlaybackBroadcastReceiver(IResetPlayback mPlaybackFragment) {
		this.mPlaybackFragment = mPlaybackFragment;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Logs on every delivery, including intents that then fail the action check below.
		LogUtil.d(getClass(), "RESET PLAYBACK");
		// A null intent or null action fails the check before equals runs, so nothing is reset.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.renrovex.cinepic.reset_playback")) {
			mPlaybackFragment.resetPlayback();
		}
	}

	public static interface IResetPlayback {
		public void resetPlayback();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

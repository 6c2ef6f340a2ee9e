/*
 * Forwards audio progress broadcasts to a listener supplied at construction. Registration code
 * pairs an instance with getDefaultFilter(), and onReceive reads the integer progress extra and
 * hands it to IProgressListener.updateProgress.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

public class AudioProgressBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * Shared by every instance; the instance initializer adds the single progress action when the
	 * class loads.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.action.ON_CHANGE_PROGRESS_ACTION");
		}
	};
	private IProgressListener mProgressListener;

	public AudioProgressBroadcastReceiver(IProgressListener listener) {
		mProgressListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.action.ON_CHANGE_PROGRESS_ACTION"))) {

			LogUtil.d(getClass(), "ON_CHANGE_PROGRESS_ACTION");
			// -1 reaches the listener when the intent carries no audio_progress extra.
			int progress = intent.getIntExtra("audio_progress",
					-1);
			mProgressListener.updateProgress(progress);
		}
	}

	public static interface IProgressListener {
		public void updateProgress(int progress);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

/*
 * Relays a check-space broadcast to an ICheckEmptySpace listener, passing along the intent's path
 * extra. Matching goes through the base class's checkIntent against sFilter, which also rejects
 * intents without an action.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CheckEmptyTileBroadcastReceiver extends BaseBroadcastReceiver {
	public static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.check_space");
		}
	};

	ICheckEmptySpace mCheckSpace;

	public CheckEmptyTileBroadcastReceiver(ICheckEmptySpace iCheckEmptySpace) {
		this.mCheckSpace = iCheckEmptySpace;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, sFilter)) {
			// Null when the intent has no path extra; the listener gets it as is.
			String path = intent.getStringExtra("path");
			mCheckSpace.onCheckEmptySpace(path);
		}
	}

	public static interface ICheckEmptySpace {
		public void onCheckEmptySpace(String path);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

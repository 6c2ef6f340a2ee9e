/*
 * Hands the current tool tag from a broadcast to an IToolState listener through
 * onRestoreToolState. onReceive checks the single action in sFilter and forwards the
 * edit_current_tool extra.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ToolStateBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * Static and shared by all instances; getDefaultFilter returns this same object.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.CURRENT_STATE_TOOL_ACTION");
		}
	};

	private IToolState mToolState;

	public ToolStateBroadcastReceiver(IToolState listener) {
		mToolState = listener;
	}

	@Override
	public void reset() {
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.broadcast.CURRENT_STATE_TOOL_ACTION"))) {

			// Null if "edit_current_tool" is absent. onRestoreToolState receives it unchanged.
			String tag = intent.getStringExtra("edit_current_tool");
			mToolState.onRestoreToolState(tag);
		}
	}

	public static interface IToolState {
		public void onRestoreToolState(String currentTag);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

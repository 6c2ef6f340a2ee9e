package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Passes the tag of the tool chosen in the tool bar to the IToolSwitch listener, which stores it.
 */
public class ToolSwitchBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * One instance shared by every caller of getDefaultFilter(); adding actions to it changes them
	 * all.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.TOOL_SWITCHED_ACTION");
		}
	};

	private IToolSwitch mToolSwitchListener;

	public ToolSwitchBroadcastReceiver(IToolSwitch listener) {
		mToolSwitchListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (checkIntent(intent, "com.renrovex.cinepic.broadcast.TOOL_SWITCHED_ACTION")) {
			// Null if "tool_tag" is absent. onSwitchTool receives it unchanged.
			String tag = intent.getStringExtra("tool_tag");
			LogUtil.d(getClass(), "TOOL_SWITCHED_ACTION: " + tag);
			mToolSwitchListener.onSwitchTool(tag);
		}
	}

	public static interface IToolSwitch {
		public void onSwitchTool(String toolTag);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

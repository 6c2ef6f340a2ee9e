/*
 * Forwards the selected tool's tag from a broadcast to an ISelectTool listener. onReceive matches
 * the one action in sFilter, logs it and calls selectTool with the edit_current_tool extra.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

public class ToolSelectionBroadcastReceiver extends BaseBroadcastReceiver{

	/**
	 * Private, so registration goes through getDefaultFilter.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION");
		}
	};
	private ISelectTool mToolSelector;

	public ToolSelectionBroadcastReceiver(ISelectTool selectTool){
		mToolSelector = selectTool;
	}
	
	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION"))) {

			LogUtil.d(getClass(), "Edit state. CURRENT_TOOL_SELECTION_ACTION");
			// Null if edit_current_tool is absent, and passed to selectTool as it is.
			String tag = intent.getStringExtra("edit_current_tool");
			mToolSelector.selectTool(tag);
		}
	}

	public static interface ISelectTool {
		public void selectTool(String tag);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Asks the shown tool pager to collapse before the tool bar shows the tool of the given button.
 * The action has no "_ACTION" suffix.
 */
public class ToolTabsAnimationBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.TABS_NEED_TO_COLLAPSE");
		}
	};

	private ITabsAnimation mTabsListener;

	public ToolTabsAnimationBroadcastReceiver(ITabsAnimation listener) {
		mTabsListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. A matching intent always collapses, even without "btn_id".
		if (checkIntent(intent, "com.renrovex.cinepic.broadcast.TABS_NEED_TO_COLLAPSE")) {
			LogUtil.d(getClass(), "Tabs. TABS_NEED_TO_COLLAPSE");
			// -1 when "btn_id" is absent, as in ToolShadowAnimationBroadcastReceiver.
			mTabsListener.collapseAnimation(intent.getIntExtra("btn_id", -1));
		}
	}

	public static interface ITabsAnimation {
		public void collapseAnimation(int btnId);
	}

	/**
	 * The same shared instance for every caller; adding actions to it changes them all.
	 */
	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

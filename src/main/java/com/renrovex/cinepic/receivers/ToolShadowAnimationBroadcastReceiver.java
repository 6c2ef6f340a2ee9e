/*
 * Drives the tool navigation shadow animation from two broadcasts: one to expand the shadow and
 * one to collapse it for a given button. The ToolNavigationFragment passed in is kept as
 * IShadowAnimation, so the fragment must implement it; onReceive picks the branch by action, and
 * only the collapse branch reads an extra.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.utils.LogUtil;

public class ToolShadowAnimationBroadcastReceiver extends
		BaseBroadcastReceiver {
	
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_EXPAND_ACTION");
			addAction("com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
		}
	};

	private IShadowAnimation mToolNavigationFragment;

	public ToolShadowAnimationBroadcastReceiver(ToolNavigationFragment fragment){
		mToolNavigationFragment = fragment;
	}
	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// Actions other than these two fall through both branches and nothing is called.
			if (intent.getAction().equals(
					"com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_EXPAND_ACTION")) {

				LogUtil.d(getClass(), "Shadow. SHADOW_NEED_TO_EXPAND_ACTION");
				mToolNavigationFragment.shadowExpandAnimation();
			}
			else if (intent.getAction().equals(
					"com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION")){
				
				LogUtil.d(getClass(), "Shadow. SHADOW_NEED_TO_COLLAPSE_ACTION");
				// -1 when btn_id is missing; shadowCollapseAnimation receives it unchanged.
				int btn = intent.getIntExtra("btn_id", -1);
				mToolNavigationFragment.shadowCollapseAnimation(btn);
			}

		}
	}
	public static interface IShadowAnimation {
		public void shadowExpandAnimation();
		public void shadowCollapseAnimation(int buttonId);
	}
	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

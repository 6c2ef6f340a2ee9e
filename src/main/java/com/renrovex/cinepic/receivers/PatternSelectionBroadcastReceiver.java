/*
 * Passes the currently selected pattern tag from a broadcast to the pattern tool screen. The
 * constructor accepts a PatternToolFragment and keeps it as IPatternSelect, so that fragment must
 * implement the interface; onReceive reads the edit_current_pattern extra and calls
 * onSelectPattern with it.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.fragments.edit.PatternToolFragment;
import com.renrovex.cinepic.utils.LogUtil;

public class PatternSelectionBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.CURRENT_PATTERN_SELECTION_ACTION");
		}
	};

	private IPatternSelect mPatternToolFragment;

	public PatternSelectionBroadcastReceiver(PatternToolFragment fragment) {
		mPatternToolFragment = fragment;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.broadcast.CURRENT_PATTERN_SELECTION_ACTION"))) {

			LogUtil.d(getClass(), "Edit state. CURRENT_EDIT_STATE");
			// Null when edit_current_pattern is missing; onSelectPattern gets it unchanged.
			String tag = intent
					.getStringExtra("edit_current_pattern");
			mPatternToolFragment.onSelectPattern(tag);
		}
	}

	public static interface IPatternSelect {
		public void onSelectPattern(String tag);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

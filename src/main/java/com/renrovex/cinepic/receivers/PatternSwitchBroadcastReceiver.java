/*
 * Notifies the edit activity that the pattern was switched, giving it the new pattern tag and
 * whether to reinitialise video. The BaseEditProjectActivity passed in is stored as
 * IPatternSwitch, so it must implement that interface.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.BaseEditProjectActivity;
import com.renrovex.cinepic.utils.LogUtil;

public class PatternSwitchBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.PATTERN_SWITCHED_ACTION");
		}
	};

	private IPatternSwitch mEditProjectActivity;

	public PatternSwitchBroadcastReceiver(BaseEditProjectActivity activity) {
		mEditProjectActivity = activity;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.broadcast.PATTERN_SWITCHED_ACTION"))) {

			String tag = intent.getStringExtra("pattern_tag");
			
			LogUtil.d(getClass(), "PATTERN_SWITCHED_ACTION: " + tag);
			// run_video defaults to true, so a switch broadcast without that extra asks for video
			// reinitialisation; the tag is null if pattern_tag is absent.
			mEditProjectActivity.onSwitchPattern(tag, intent.getBooleanExtra(
					"run_video", true));
		}
	}

	public static interface IPatternSwitch {
		public void onSwitchPattern(String patternTag, boolean reinitVideo);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

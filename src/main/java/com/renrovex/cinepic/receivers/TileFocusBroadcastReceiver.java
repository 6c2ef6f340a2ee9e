/*
 * Reports tile drag events to an ITileFocus listener: drag start, drag finish with a path, and
 * focus changes with an int. All three arrive under one action and are told apart by which extra
 * is present.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TileFocusBroadcastReceiver extends BaseBroadcastReceiver {
	public static final String MEDIA_ITEM_DRAG_ACTION = "com.renrovex.cinepicdrag";
	public static final String START_DRAG = "start_drag";
	public static final String FINISH_DRAG = "finish_drag";
	public static final String FOCUS_DRAG = "focus_drag";
	public static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction(MEDIA_ITEM_DRAG_ACTION);
		}
	};

	private ITileFocus mFocusListener;

	public TileFocusBroadcastReceiver(ITileFocus tileFocus) {
		this.mFocusListener = tileFocus;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, MEDIA_ITEM_DRAG_ACTION)) {
			// check start drag
			if (intent.hasExtra(START_DRAG)) {
				mFocusListener.onStartDrag();
			} else if (intent.hasExtra(FINISH_DRAG)) {
				mFocusListener.onStopDrag(intent.getStringExtra("path"));
			} else if (intent.hasExtra(FOCUS_DRAG)) {
				mFocusListener.onFocus(intent.getIntExtra(FOCUS_DRAG, -1));
			}
		}
	}

	public static interface ITileFocus {
		public void onStartDrag();

		public void onStopDrag(String path);

		public void onFocus(int focus);
	}
}

/*
 * Lets a fragment announce it is ready for the current edit state: on the matching broadcast, the
 * receiver reads the requester's tag and asks the activity to send that state. The constructor
 * takes a BaseEditProjectActivity but stores it as ICurrentState, so that activity class must
 * implement this interface.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.BaseEditProjectActivity;

public class FragmentReadyForEditStateBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION");
		}
	};
	
	private ICurrentState mEditProjectActivity;

	public FragmentReadyForEditStateBroadcastReceiver(
			BaseEditProjectActivity activity) {
		this.mEditProjectActivity = activity;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null)
				&& (intent.getAction()
						.equals("com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION"))) {

			// Null when edit_requester_tag is missing; sendCurrentEditState receives it unchanged.
			String tag = intent.getStringExtra("edit_requester_tag");
			mEditProjectActivity.sendCurrentEditState(tag);
		}

	}
	public static interface ICurrentState {
		public void sendCurrentEditState(String tag);
	}
	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

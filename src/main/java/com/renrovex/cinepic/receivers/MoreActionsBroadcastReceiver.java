/*
 * Maps the menu tool's broadcasts to IMoreActions by comparing the intent's action with the three
 * Constants actions.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.utils.LogUtil;

/**
 * The menu tool's three actions: share, remove watermark and start over. They carry no extras.
 */
public class MoreActionsBroadcastReceiver extends BaseBroadcastReceiver {
	/**
	 * getDefaultFilter returns this one shared filter holding the three actions.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction(Constants.ACTION_SHARE_DIALOG);
			addAction(Constants.ACTION_REMOVE_WATERMARK);
			addAction(Constants.ACTION_START_OVER);
		}
	};
	private IMoreActions mListener;

	public MoreActionsBroadcastReceiver(IMoreActions listener) {
		mListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null intents and intents without an action are dropped here, before getAction() is
		// dereferenced below.
		if (intent != null && intent.getAction() != null) {
			LogUtil.d(getClass(), "Receive more action: " + intent.getAction());
			// An action matching none of the three is logged above and then ignored.
			if (intent.getAction().equals(Constants.ACTION_SHARE_DIALOG)) {
				mListener.onShareDialog();
			} else if (intent.getAction().equals(Constants.ACTION_REMOVE_WATERMARK)) {
				mListener.onRemoveWatermark();
			} else if (intent.getAction().equals(Constants.ACTION_START_OVER)) {
				mListener.onStartOver();
			}
		}
	}

	public static interface IMoreActions {
		public void onShareDialog();

		public void onRemoveWatermark();

		public void onStartOver();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

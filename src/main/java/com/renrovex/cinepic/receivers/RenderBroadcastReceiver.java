package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.utils.LogUtil;

/**
 * Render requests and results. A request carries no value: RENDER_PROJECT_ACTION renders, and
 * RENDER_PROJECT_WITH_POST_ACTION renders then runs RENDER_POST_ACTION_EXTRA (a share button id).
 * A result is the same action with RENDER_PROJECT_VALUE (the clip path) or RENDER_PROJECT_ERROR.
 */
public class RenderBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction(Constants.RENDER_PROJECT_ACTION);
			addAction(Constants.RENDER_PROJECT_WITH_POST_ACTION);
		}
	};
	private IRenderListener mListener;

	public RenderBroadcastReceiver(IRenderListener listener) {
		mListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkIntent(intent, sFilter)) {
			// 0 means no post action: no share button has that id.
			int postAction = Constants.RENDER_PROJECT_WITH_POST_ACTION.equals(intent.getAction())
					? intent.getIntExtra(Constants.RENDER_POST_ACTION_EXTRA, 0) : 0;
			LogUtil.d(getClass(), "Receive render. postAction: " + postAction);
			// The error is tested first, so an intent carrying both extras is reported only as an
			// error.
			if (intent.hasExtra(Constants.RENDER_PROJECT_ERROR)) {
				mListener.onRenderError(intent.getStringExtra(Constants.RENDER_PROJECT_ERROR));
			} else if (intent.hasExtra(Constants.RENDER_PROJECT_VALUE)) {
				// postAction is read from results too, so a WITH_POST result reaches onRenderDone
				// with the share button id.
				mListener.onRenderDone(intent.getStringExtra(Constants.RENDER_PROJECT_VALUE), postAction);
			} else {
				// With neither result extra, the intent counts as a request, so a result sent
				// without them would start another render.
				mListener.onRenderProject(postAction);
			}
		}
	}

	public static interface IRenderListener {
		public void onRenderProject(int postAction);

		public void onRenderDone(String clipPath, int postAction);

		public void onRenderError(String error);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

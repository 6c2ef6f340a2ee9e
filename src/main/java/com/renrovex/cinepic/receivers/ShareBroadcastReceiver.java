/*
 * Routes a share request broadcast to the share activity. The clip id extra is resolved to a file
 * path through ProjectUtils; if the path is empty or ProjectUtils reports changes, the activity is
 * told to pre-render first, otherwise shareById calls the export or social method matching the
 * share button id.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.ShareActivity;
import com.renrovex.cinepic.utils.LogUtil;
import com.renrovex.cinepic.utils.ProjectUtils;

public class ShareBroadcastReceiver extends BaseBroadcastReceiver {
	public static final IntentFilter sFilter = new IntentFilter(
			"com.renrovex.cinepic.share");
	IShare mShareActivity;

	public ShareBroadcastReceiver(ShareActivity shareActivity) {
		this.mShareActivity = shareActivity;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(getClass(), "Receive share");
		if (checkIntent(intent, "com.renrovex.cinepic.share")) {
			// Falls back to 0 when share_id is absent.
			int shareId = intent.getIntExtra("share_id", 0);

			String clipPath = ProjectUtils.getClipById(
					intent.getStringExtra("id"))
					.getPath();
			LogUtil.d(getClass(), "Receive share. shareId: " + shareId
					+ ", clipPath: " + clipPath);

			// Example: path "" goes to needPreRender even with no changes; a non-empty path with
			// hasChanges() true also pre-renders; only a non-empty path with no changes shares
			// directly.
			if (clipPath.equals("") || ProjectUtils.hasChanges()) {
				LogUtil.d(getClass(),
						"Receive share. needPreRender. shareId: " + shareId);
				mShareActivity.needPreRender(shareId);
			} else {
				shareById(mShareActivity, shareId, clipPath);
			}
		}
	}

	public static void shareById(IShare shareController, int shareId, String clipPath) {
		// An id matching none of the four buttons leaves every callback uncalled.
		switch (shareId) {
		case R.id.share_export_btn:
			shareController.onExport(clipPath);
			break;
		case R.id.share_facebook_btn:
			shareController.onFacebook(clipPath);
			break;
		case R.id.share_instagram_btn:
			shareController.onInstagram(clipPath);
			break;
		case R.id.share_email_btn:
			shareController.onEmail(clipPath);

			break;
		}
	}

	public static interface IShare {
		public void onExport(String clipPath);

		public void onFacebook(String clipPath);

		public void onInstagram(String clipPath);

		public void onEmail(String clipPath);

		public void needPreRender(int shareId);

	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

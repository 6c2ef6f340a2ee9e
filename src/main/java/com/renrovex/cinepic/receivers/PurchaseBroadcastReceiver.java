/*
 * Triggers a purchase on the billing activity when the purchase broadcast arrives. The filter is
 * built from the single action string, and onReceive calls doPurchase once per matching intent.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.BillingActivity;
import com.renrovex.cinepic.utils.LogUtil;

public class PurchaseBroadcastReceiver extends BaseBroadcastReceiver {
	public static final IntentFilter sFilter = new IntentFilter(
			"com.renrovex.cinepic.purchase");
	IPurchase mBillingActivity;

	public PurchaseBroadcastReceiver(BillingActivity billingActivity) {
		this.mBillingActivity = billingActivity;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(getClass(), "Receive share");
		// A null intent or a null action is rejected before the string comparison.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.renrovex.cinepic.purchase")) {
			mBillingActivity.doPurchase();
		}
	}

	public static interface IPurchase {
		public void doPurchase();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

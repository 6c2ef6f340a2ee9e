/*
 * Common base for the receivers: each subclass must supply reset(), and may use checkIntent to
 * test an intent's action against strings or IntentFilters. Both checkIntent overloads return
 * false for a null intent or a null action before any matching runs.
 */
package com.renrovex.cinepic.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
	public boolean onResume = true;

	public abstract void reset();

	protected boolean checkIntent(Intent intent, String... actions) {
		return (intent != null && intent.getAction() != null
				&& checkActions(intent, actions));
	}

	protected boolean checkIntent(Intent intent, IntentFilter... filters) {
		return (intent != null && intent.getAction() != null
				&& checkActions(intent, filters));
	}

	/**
	 * Scans every filter's actions; break leaves only the inner loop, so later filters are still
	 * scanned but the result stays true. Example: action X against filters {A} and {B, X} gives
	 * true; an empty filter array gives false.
	 */
	private boolean checkActions(Intent intent, IntentFilter[] actions) {
		boolean isEqualAction = false;

		for (IntentFilter intentFilter : actions) {
			for (int i = 0; i < intentFilter.countActions(); i++) {
				if (intentFilter.getAction(i).equals(intent.getAction())) {
					isEqualAction = true;
					break;
				}
			}
		}
		return isEqualAction;
	}

	private boolean checkActions(Intent intent, String[] actions) {
		boolean isEqualAction = false;

		for (String action : actions) {
			if (action.equals(intent.getAction())) {
				isEqualAction = true;
				break;
			}
		}
		return isEqualAction;
	}
}

/*
 * Copies the share dialog's clip id into a saved-state Bundle on save and back onto the dialog on
 * restore, so a recreated dialog keeps the clip it was opened for; restore does nothing when the
 * Bundle is null.
 */
package com.renrovex.cinepic.fragments;

import android.os.Bundle;

import icepick.Injector;

public class ShareDialogFragment$$Icepick<T extends ShareDialogFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.renrovex.cinepic.fragments.ShareDialogFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mClipId = H.getString(state, "mClipId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mClipId", target.mClipId);
  }
}

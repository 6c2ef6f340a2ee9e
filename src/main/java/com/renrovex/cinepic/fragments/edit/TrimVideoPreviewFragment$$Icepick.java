/*
 * Keeps the fragment's video path and trim start position across recreation by writing them to a
 * Bundle and reading them back. Restore does nothing for a null bundle, and both directions also
 * call the parent injector.
 */
package com.renrovex.cinepic.fragments.edit;

import android.os.Bundle;

import icepick.Injector;

public class TrimVideoPreviewFragment$$Icepick<T extends TrimVideoPreviewFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.renrovex.cinepic.fragments.edit.TrimVideoPreviewFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mVideoPath = H.getString(state, "mVideoPath");
    target.mPosition = H.getInt(state, "mPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mVideoPath", target.mVideoPath);
    H.putInt(state, "mPosition", target.mPosition);
  }
}

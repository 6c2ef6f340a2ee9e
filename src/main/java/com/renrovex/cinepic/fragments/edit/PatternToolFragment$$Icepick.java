/*
 * Saves and restores PatternToolFragment's mCurrentPosition in a Bundle. The key is prefixed with
 * this class's name, and the work chains to the parent injector.
 */
package com.renrovex.cinepic.fragments.edit;

import android.os.Bundle;

import icepick.Injector;

public class PatternToolFragment$$Icepick<T extends com.renrovex.cinepic.fragments.edit.PatternToolFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.renrovex.cinepic.fragments.edit.PatternToolFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // When there is no saved state, as on first creation, the field keeps its default of 0.
    if (state == null) {
      return;
    }
    target.mCurrentPosition = H.getInt(state, "mCurrentPosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mCurrentPosition", target.mCurrentPosition);
  }
}

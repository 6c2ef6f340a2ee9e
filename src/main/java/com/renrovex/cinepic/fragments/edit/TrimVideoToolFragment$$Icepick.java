/*
 * Copies the trim fragment's timeline state (video duration, recycler offset, both frame step
 * values and the tile info) into a Bundle on save, and puts it back onto the fragment on restore,
 * using the same key names both ways.
 */
package com.renrovex.cinepic.fragments.edit;

import android.os.Bundle;

import com.renrovex.cinepic.components.TileResourceInfo;

import icepick.Injector;

public class TrimVideoToolFragment$$Icepick<T extends TrimVideoToolFragment> extends Injector.Object<T> {
  /**
   * All keys for this class go through this helper, built with the class-name prefix.
   */
  private static final Injector.Helper H = new Injector.Helper("com.renrovex.cinepic.fragments.edit.TrimVideoToolFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the fields keep their defaults and the superclass
    // restore is skipped too.
    if (state == null) {
      return;
    }
    target.mVideoDuration = H.getLong(state, "mVideoDuration");
    target.mCurrentRecyclerOffset = H.getInt(state, "mCurrentRecyclerOffset");
    target.mFrameStep = H.getInt(state, "mFrameStep");
    target.mFrameStepMillis = H.getInt(state, "mFrameStepMillis");
    // The tile info is stored as Serializable, so it comes back untyped and needs this cast.
    target.mTileResourceInfo = (TileResourceInfo) H.getSerializable(state, "mTileResourceInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putLong(state, "mVideoDuration", target.mVideoDuration);
    H.putInt(state, "mCurrentRecyclerOffset", target.mCurrentRecyclerOffset);
    H.putInt(state, "mFrameStep", target.mFrameStep);
    H.putInt(state, "mFrameStepMillis", target.mFrameStepMillis);
    H.putSerializable(state, "mTileResourceInfo", target.mTileResourceInfo);
  }
}

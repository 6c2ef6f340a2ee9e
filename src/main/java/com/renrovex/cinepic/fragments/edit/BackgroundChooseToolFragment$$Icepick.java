/*
 * Saves and restores the background tool's project and its waiting-for-new-photo flag through a
 * Bundle; restore does nothing when the Bundle is null.
 */
package com.renrovex.cinepic.fragments.edit;

import android.os.Bundle;

import com.renrovex.cinepic.model.Project;

import icepick.Injector;

public class BackgroundChooseToolFragment$$Icepick<T extends BackgroundChooseToolFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.renrovex.cinepic.fragments.edit.BackgroundChooseToolFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    // The project is read back as a Serializable and cast to Project. Own fields are read before
    // super.restore and written after super.save.
    target.mProject = (Project) H.getSerializable(state, "mProject");
    target.mWaitingNewPhoto = H.getBoolean(state, "mWaitingNewPhoto");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mProject", target.mProject);
    H.putBoolean(state, "mWaitingNewPhoto", target.mWaitingNewPhoto);
  }
}

/*
 * Assigns mVideoView from the required view with id video_view; the finder reports it by field
 * name if it is missing or of the wrong type. Unbind clears the field.
 */
package com.renrovex.cinepic.fragments.edit;

import android.view.View;

import butterknife.ButterKnife;

import com.renrovex.cinepic.R;
import com.sprylab.android.widget.TextureVideoView;

public class TrimVideoPreviewFragment$$ViewBinder<T extends TrimVideoPreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
  }
}

/*
 * Fills the trim fragment's view fields and pixel dimensions from a source view hierarchy. bind
 * looks up the recycler and the two time labels by id, fails if any is absent, and casts each to
 * its field type. It then reads five dimension resources through the source's context. unbind
 * clears only the three view references, so the dimension ints stay set.
 */
package com.renrovex.cinepic.fragments.edit;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrovex.cinepic.R;

public class TrimVideoToolFragment$$ViewBinder<T extends com.renrovex.cinepic.fragments.edit.TrimVideoToolFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error message when the view is missing or the cast
    // fails.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler_view, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.left_trim_time, "field 'mLeftTrimBound'");
    target.mLeftTrimBound = finder.castView(view, R.id.left_trim_time, "field 'mLeftTrimBound'");
    view = finder.findRequiredView(source, R.id.right_trim_time, "field 'mRightTrimBound'");
    target.mRightTrimBound = finder.castView(view, R.id.right_trim_time, "field 'mRightTrimBound'");

    final Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize rounds to whole pixels, so these widths feed the fragment's integer
    // pixel arithmetic directly.
    target.mFrameWidth = res.getDimensionPixelSize(R.dimen.trim_video_frame_width);
    target.mTrimBorder = res.getDimensionPixelSize(R.dimen.trim_border_width);
    target.mOutTrimWidth = res.getDimensionPixelSize(R.dimen.trim_out_width);
    target.mTrimOutHeight = res.getDimensionPixelSize(R.dimen.trim_video_rect_height);
    target.mContainerElevation = res.getDimensionPixelSize(R.dimen.trim_tool_elevation);
  }

  @Override public void unbind(T target) {
    target.mRecycler = null;
    target.mLeftTrimBound = null;
    target.mRightTrimBound = null;
  }
}

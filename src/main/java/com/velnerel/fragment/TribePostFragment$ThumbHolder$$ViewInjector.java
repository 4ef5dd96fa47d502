/*
 * Binds the thumbnail image and the state icon of one thumbnail row to a ThumbHolder. inject also
 * makes clicks on the thumbnail call onImageClick. reset nulls both fields.
 */
package com.velnerel.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;

public class TribePostFragment$ThumbHolder$$ViewInjector<T extends TribePostFragment.ThumbHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails when the id is missing from the row layout. Both ids must exist in
    // every inflated thumbnail layout.
    view = finder.findRequiredView(source, R.id.tribe_post_thumb, "field 'thumb' and method 'onImageClick'");
    target.thumb = finder.castView(view, R.id.tribe_post_thumb, "field 'thumb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onImageClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tribe_post_thumb_state, "field 'state'");
    target.state = finder.castView(view, R.id.tribe_post_thumb_state, "field 'state'");
  }

  /**
   * There is no base class here, so unlike the fragment's injector nothing is chained before the
   * fields are cleared.
   */
  @Override public void reset(T target) {
    target.thumb = null;
    target.state = null;
  }
}

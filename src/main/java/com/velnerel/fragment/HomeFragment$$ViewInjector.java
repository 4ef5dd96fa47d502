/*
 * Binds HomeFragment's feed list view after the parent bindings and makes the snackbar view call
 * onSnackbarClick through a debounced listener; reset nulls only feedView, because the snackbar is
 * never stored in a field.
 */
package com.velnerel.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class HomeFragment$$ViewInjector<T extends HomeFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.home_posts, "field 'feedView'");
    target.feedView = finder.castView(view, R.id.home_posts, "field 'feedView'");
    // The snackbar id must be present in source, or findRequiredView fails.
    view = finder.findRequiredView(source, R.id.snackbar, "method 'onSnackbarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSnackbarClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.feedView = null;
  }
}

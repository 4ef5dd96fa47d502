/*
 * Binds BasicFragment's optional views from its layout. The refresh layout goes into
 * pullToRefresh, which stays null when the layout has no such view. A click on the error view,
 * when that view is present, calls onRetry, and reset clears the bound field.
 */
package com.velnerel.fragment.basic;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;

public class BasicFragment$$ViewInjector<T extends BasicFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.refresh, null);
    target.pullToRefresh = finder.castView(view, R.id.refresh, "field 'pullToRefresh'");
    view = finder.findOptionalView(source, R.id.async_animator_error, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(android.view.View p0) {
            target.onRetry();
          }
        });
    }
  }

  @Override public void reset(T target) {
    target.pullToRefresh = null;
  }
}

/*
 * Attaches SearchView's required input field and wires its required cancel button to onCancel.
 * Both ids must exist in the inflated layout, or the finder fails with the given description.
 * reset clears only the input reference.
 */
package com.velnerel.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchView$$ViewInjector<T extends com.velnerel.widget.SearchView> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.velnerel.R.id.search_view_input, "field 'input'");
    target.input = finder.castView(view, com.velnerel.R.id.search_view_input, "field 'input'");
    view = finder.findRequiredView(source, com.velnerel.R.id.search_view_cancel, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCancel();
      }
    });
  }

  public void reset(T target) {
    target.input = null;
  }
}

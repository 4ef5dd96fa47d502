/*
 * Adds the list view to the base bindings, and this view is required: findRequiredView fails when
 * the layout lacks it. The base fields are bound first and cleared first.
 */
package com.velnerel.fragment.basic;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.widget.ListViewEx;

public class BasicListFragment$$ViewInjector<T extends BasicListFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listViewEx, "field 'listView'");
    target.listView = finder.castView(view, R.id.listViewEx, "field 'listView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.listView = null;
  }
}

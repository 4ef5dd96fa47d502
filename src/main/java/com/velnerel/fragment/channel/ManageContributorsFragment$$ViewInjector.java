/*
 * Binds ManageContributorsFragment's list view after the base class's bindings. It is looked up by
 * id as a required view and cast to ListViewEx, with the field name in any failure message, and
 * reset clears it again.
 */
package com.velnerel.fragment.channel;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class ManageContributorsFragment$$ViewInjector<T extends ManageContributorsFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.manage_contributors, "field 'contributors'");
    target.contributors = finder.castView(view, R.id.manage_contributors, "field 'contributors'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.contributors = null;
  }
}

/*
 * Binds the two pager views of ManageMembersTabsFragment to its injected fields and clears them
 * again. inject looks up each view by id as a required view and casts it to the field's type;
 * reset sets both fields back to null.
 */
package com.velnerel.fragment.channel;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;
import com.velnerel.widget.SlidingTabLayout;

public class ManageMembersTabsFragment$$ViewInjector<T extends com.velnerel.fragment.channel.ManageMembersTabsFragment> extends BasicFragment$$ViewInjector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // The superclass binds its own fields first.
    super.inject(finder, target, source);

    View view;
    // The quoted text names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.fragment_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.fragment_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.fragment_pager_header, "field 'pagerHeader'");
    target.pagerHeader = finder.castView(view, R.id.fragment_pager_header, "field 'pagerHeader'");
  }

  @Override
  public void reset(T target) {
    super.reset(target);

    target.viewPager = null;
    target.pagerHeader = null;
  }
}

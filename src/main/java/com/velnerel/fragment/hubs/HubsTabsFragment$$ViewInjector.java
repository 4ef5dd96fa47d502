/*
 * Looks up the pager and its tab strip in the given view, after the base fragment's bindings, and
 * assigns them to the fragment's fields. Both views must exist and have the expected types. reset
 * runs the base reset and then drops both references, so the fragment keeps no views once they are
 * discarded.
 */
package com.velnerel.fragment.hubs;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class HubsTabsFragment$$ViewInjector<T extends HubsTabsFragment> extends BasicFragment$$ViewInjector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		super.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.fragment_pager, "field 'viewPager'");
		target.viewPager = finder.castView(view, R.id.fragment_pager, "field 'viewPager'");
		view = finder.findRequiredView(source, R.id.fragment_pager_header, "field 'pagerHeader'");
		target.pagerHeader = finder.castView(view, R.id.fragment_pager_header, "field 'pagerHeader'");
	}

	@Override public void reset(T target) {
		super.reset(target);

		target.viewPager = null;
		target.pagerHeader = null;
	}
}

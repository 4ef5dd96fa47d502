/*
 * Binds the categories list into a CategoriesFragment after the base fragment's bindings, failing
 * if the view lacks R.id.categories or it is not a ListViewEx, and clears the reference on reset.
 */
package com.velnerel.fragment.hubs;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class CategoriesFragment$$ViewInjector<T extends CategoriesFragment> extends BasicFragment$$ViewInjector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		super.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.categories, "field 'categories'");
		target.categories = finder.castView(view, R.id.categories, "field 'categories'");
	}

	@Override public void reset(T target) {
		super.reset(target);

		target.categories = null;
	}
}

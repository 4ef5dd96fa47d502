/*
 * Wires the create button in a MyHubsFragment view to onCreateClick through a debouncing listener,
 * after the base list bindings. reset has nothing of its own to clear because no field is bound.
 */
package com.velnerel.fragment.hubs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicListFragment$$ViewInjector;

public class MyHubsFragment$$ViewInjector<T extends MyHubsFragment> extends BasicListFragment$$ViewInjector<T> {
	/**
	 * target is final because the click listener below captures it.
	 */
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		super.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.channels_channel_create, "method 'onCreateClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onCreateClick();
			}
		});
	}

	@Override public void reset(T target) {
		super.reset(target);

	}
}

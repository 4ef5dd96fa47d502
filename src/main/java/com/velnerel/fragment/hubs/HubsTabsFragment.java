/*
 * Hosts the hubs screen as a swipeable pager under a sliding tab strip, with four child fragments:
 * discover, my hubs, invitations and member requests. The pager adapter is built once and reused
 * whenever the view is recreated, and the child fragment manager owns the pages.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.etc.FragmentPagerAdapterEx;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.widget.SlidingTabLayout;

public class HubsTabsFragment extends BasicFragment {

	@InjectView(R.id.fragment_pager)
	ViewPager viewPager;

	@InjectView(R.id.fragment_pager_header)
	SlidingTabLayout pagerHeader;

	private FragmentPagerAdapterEx adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.hubs);
	}

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_pager, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new FragmentPagerAdapterEx(getActivity(), getChildFragmentManager());
			// The order of these adds fixes the page index: 0 discover, 1 my hubs, 2 invitations,
			// 3 requests.
			adapter.add(R.string.discover, new CategoriesFragment());
			adapter.add(R.string.my_hubs, new MyHubsFragment());
			adapter.add(R.string.invitations, new MyInvitationsFragment());
			adapter.add(R.string.requests, new MyMemberRequestsFragment());
		}

		viewPager.setAdapter(adapter);
		// Setting the limit to the page count keeps all four pages alive off screen rather than
		// torn down.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		// The model id selects the initially shown tab
		viewPager.setCurrentItem((int) getModelId());

		pagerHeader.setViewPager(viewPager);
		pagerHeader.setCustomTabColorizer(android.R.color.white, android.R.color.transparent);

		adapter.notifyDataSetChanged();
	}
}

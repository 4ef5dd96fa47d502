/*
 * Hosts a channel's member-management pages in a swipeable pager. The members page is always
 * present. The requests page is added only for restricted channels whose current user can manage
 * membership, and the tab header is shown only for restricted channels.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.etc.FragmentPagerAdapterEx;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.Channel;
import com.velnerel.widget.SlidingTabLayout;

public class ManageMembersTabsFragment extends BasicFragment {
    @InjectView(R.id.fragment_pager)
    ViewPager viewPager;
    @InjectView(R.id.fragment_pager_header)
    SlidingTabLayout pagerHeader;

    private FragmentPagerAdapterEx adapter;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_pager, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        final Channel channel = getModel();

        // The pager adapter and its pages are built only once and reused when the view is
        // recreated, so the set of tabs depends on the channel as it was when the adapter was
        // first built.
        if (adapter == null) {
            adapter = new FragmentPagerAdapterEx(getActivity(), getChildFragmentManager());
            adapter.add(R.string.members, new ManageMembersFragment().setModel(channel));

            if (channel.is_restricted && channel.current_user.can_manage_membership) {
                adapter.add(R.string.requests, new ManageMemberRequestsFragment().setModel(channel));
            }
        }

        viewPager.setAdapter(adapter);
        pagerHeader.setViewPager(viewPager);
        pagerHeader.setCustomTabColorizer(android.R.color.white, android.R.color.transparent);
        // An unrestricted channel has only the members page, so the header is hidden. A restricted
        // channel whose user cannot manage membership shows a header with a single tab.
        pagerHeader.setVisibility(channel.is_restricted ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}

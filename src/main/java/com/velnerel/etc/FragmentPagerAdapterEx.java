/*
 * Pager adapter over a list of fragments kept in the order they were added, each paired with a
 * string resource used as its page title.
 */
package com.velnerel.etc;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPagerAdapterEx extends FragmentPagerAdapter {
    private static class Holder {
        public Holder(int title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
        public final int title;
        public final Fragment fragment;
    }

    private final ArrayList<Holder> fragments = new ArrayList<>();
    private final FragmentActivity activity;

    public FragmentPagerAdapterEx(FragmentActivity activity, FragmentManager fm) {
        super(fm);

        this.activity = activity;
    }

    /**
     * Positions follow call order; adds made after the pager is attached need notifyDataSetChanged
     * to show.
     */
    public void add(@StringRes int title, Fragment fragment) {
        fragments.add(new Holder(title, fragment));
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i).fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title resource is resolved through the activity on each call, so it reflects the
        // current configuration.
        return activity.getText(fragments.get(position).title);
    }
}

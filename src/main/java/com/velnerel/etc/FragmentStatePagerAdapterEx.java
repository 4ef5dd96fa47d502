/*
 * State pager adapter that always builds a fresh fragment for a position instead of reusing the
 * one cached by the superclass.
 */
package com.velnerel.etc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class FragmentStatePagerAdapterEx extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mFragments;

    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        super(fm);

        try {
            // Reads the superclass's private fragment cache by reflection. If that fails, the
            // field stays null and instantiateItem falls straight through to the superclass.
            Field mFragmentsField = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
            mFragmentsField.setAccessible(true);
            mFragments = (ArrayList<Fragment>)mFragmentsField.get(this);
        } catch (Exception ignored) { }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Clear the cached fragment so that a fresh one is created for this position
        try {
            // Pads the cache with nulls so that set(position) cannot go out of range.
            while (mFragments.size() < getCount()) {
                mFragments.add(null);
            }

            mFragments.set(position, null);
        } catch (Exception ignored) { }

        return super.instantiateItem(container, position);
    }
}

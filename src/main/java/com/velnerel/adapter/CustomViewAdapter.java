package com.velnerel.adapter;

import android.support.annotation.LayoutRes;

import java.util.Collections;
import java.util.Comparator;

/**
 * An AsyncViewAdapter whose rows, once a comparator is set, are kept sorted by it
 */
public abstract class CustomViewAdapter<T> extends AsyncViewAdapter<T> {

    private Comparator<T> comparator;

    public CustomViewAdapter(@LayoutRes int layout) {
        super(layout);
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void notifyDataSetChanged() {
        if (comparator != null) {
            Collections.sort(list(), comparator);
        }
        super.notifyDataSetChanged();
    }
}

package com.velnerel.etc;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps a list row's view, the views looked up in it and the position it shows
 */
public class ViewHolder {
    private final View view;
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    public ViewHolder(View view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View found = views.get(id);
        if (found == null) {
            found = view.findViewById(id);
            views.put(id, found);
        }
        return (T) found;
    }

    public View getView() {
        return view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package com.velnerel.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velnerel.etc.ViewHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list adapter over list() that inflates each row from the layout of its view type, wraps it in
 * a ViewHolder and hands it to updateView. It is also the click listener of its AdapterView, so
 * clicks arrive as onItemClick(item, view). Serves ListView, GridView, Spinner and AlertDialog lists.
 */
public abstract class BasicViewAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final UniqueArrayList<T> list = new UniqueArrayList<>();
    private final SparseIntArray layouts = new SparseIntArray();
    private final int defaultViewType;
    private int viewTypeCount = 1;

    public BasicViewAdapter(@LayoutRes int layout) {
        this(ViewType.of(0, layout));
    }

    public BasicViewAdapter(ViewType... viewTypes) {
        for (ViewType type : viewTypes) {
            layouts.put(type.viewType, type.layout);
            viewTypeCount = Math.max(viewTypeCount, type.viewType + 1);
        }
        defaultViewType = viewTypes[0].viewType;
    }

    public UniqueArrayList<T> list() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled(getItem(position));
    }

    public boolean isItemEnabled(T item) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = inflate(viewType, parent);
            // No position yet, so the first updateView sees a holder that showed nothing before
            holder.setPosition(-1);
            holder.getView().setTag(holder);
            onViewInflated(position, viewType, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        updateView(position, viewType, holder, getItem(position));
        holder.setPosition(position);
        return holder.getView();
    }

    ViewHolder inflate(int viewType, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    public void onViewInflated(int position, int viewType, ViewHolder view) {
    }

    protected abstract void updateView(int position, int viewType, ViewHolder view, T item);

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The AdapterView maps its own position past any header rows
        onItemClick((T) parent.getItemAtPosition(position), view);
    }

    public void onItemClick(T item, View view) {
    }

    /**
     * A row's view type and the layout its rows are inflated from
     */
    public static class ViewType {
        public final int viewType;
        public final int layout;

        private ViewType(int viewType, int layout) {
            this.viewType = viewType;
            this.layout = layout;
        }

        public static ViewType of(int viewType, @LayoutRes int layout) {
            return new ViewType(viewType, layout);
        }

        public static ViewType of(Enum<?> viewType, @LayoutRes int layout) {
            return new ViewType(viewType.ordinal(), layout);
        }
    }

    /**
     * A list that holds no two equal elements: adding an element equal to one it holds does nothing
     */
    public static class UniqueArrayList<E> extends ArrayList<E> {

        @Override
        public boolean add(E element) {
            return !contains(element) && super.add(element);
        }

        @Override
        public void add(int index, E element) {
            if (!contains(element)) {
                super.add(index, element);
            }
        }

        @Override
        public boolean addAll(Collection<? extends E> elements) {
            return addAll(size(), elements);
        }

        @Override
        public boolean addAll(int index, Collection<? extends E> elements) {
            int size = size();
            for (E element : elements) {
                add(index + size() - size, element);
            }
            return size != size();
        }

        /**
         * Puts the element in place of the equal one the list holds; does nothing if there is none
         */
        public void replace(E element) {
            int index = indexOf(element);
            if (index >= 0) {
                set(index, element);
            }
        }
    }
}

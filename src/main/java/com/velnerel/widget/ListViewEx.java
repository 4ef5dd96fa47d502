/*
 * Wraps the list's own scroll listener so that every scroll checks for the end of the list, and
 * watches the adapter so the aux views follow its row count. At the end the bottom listener gets
 * the shared page counter. This class never advances the page or unblocks by itself: unblock,
 * resetPage and setShowProgressBar are the owner's to call.
 */
package com.velnerel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ListView with an aux row, a footer (or a header with auxGravity top) that holds a progress bar
 * while more pages are expected and an empty view when the list has no rows. Scrolling to the end
 * calls the bottom listener with the page counter, and blocks the list until unblock, so one page
 * is asked for at a time.
 */
public class ListViewEx extends ListView {

    /**
     * The listener gets the counter object itself, so it can read and advance the page in place;
     * getPage returns the same object.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(AtomicInteger page);
    }

    /**
     * Starts at 1; here only resetPage sets it.
     */
    private final AtomicInteger page = new AtomicInteger(1);
    /**
     * Both kinds of adapter change recount the rows, so the empty view follows the data.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateAuxViews();
        }

        @Override
        public void onInvalidated() {
            updateAuxViews();
        }
    };

    private View progressView;
    private View emptyView;
    private ListAdapter adapter;
    private OnLoadMoreListener bottomListener;
    private OnScrollListener scrollListener;
    /**
     * Defaults: no progress bar, empty view allowed, bottom events not blocked.
     */
    private boolean showProgressBar = false;
    private boolean showEmptyView = true;
    private boolean blocked = false;

    public ListViewEx(Context context) {
        this(context, null);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListViewEx, defStyle, 0);
        // A resource id of 0 means the attribute is absent; auxGravity defaults to bottom, which
        // makes the aux row a footer.
        int emptyLayout = a.getResourceId(R.styleable.ListViewEx_emptyViewLayout, 0);
        int progressLayout = a.getResourceId(R.styleable.ListViewEx_progressViewLayout, 0);
        int gravity = a.getInt(R.styleable.ListViewEx_auxGravity, Gravity.BOTTOM);
        a.recycle();

        // The aux row needs AbsListView params to be a list child; the progress and empty views
        // overlap inside it.
        FrameLayout aux = new FrameLayout(context);
        aux.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);

        if (progressLayout != 0) {
            progressView = inflater.inflate(progressLayout, aux, false);
        } else {
            progressView = new ProgressBar(context);
            progressView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        aux.addView(progressView);

        // Without emptyViewLayout there is no empty view, and updateAuxViews skips it.
        if (emptyLayout != 0) {
            emptyView = inflater.inflate(emptyLayout, aux, false);
            aux.addView(emptyView);
        }

        // Added in the constructor, before any setAdapter, which older ListView versions need for
        // header and footer views; it cannot be selected.
        if (gravity == Gravity.TOP) {
            addHeaderView(aux, null, false);
        } else {
            addFooterView(aux, null, false);
        }

        // Installed once on super; the public setOnScrollListener only stores the caller's
        // listener, so end-of-list detection cannot be replaced.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the aux row: first 10, visible 5, total 15 is the end. A
                // list with no rows is always at its end, hence the row-count guard in
                // onBottomReached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onBottomReached();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        updateAuxViews();
    }

    private void onBottomReached() {
        // Only once the first page has brought rows; that page is asked for by the list's owner
        if (bottomListener != null && !blocked && adapter != null && adapter.getCount() > 0) {
            // Set before the listener runs, so scroll events during the load cannot ask again;
            // only unblock clears it.
            blocked = true;
            bottomListener.onLoadMore(page);
        }
    }

    private void updateAuxViews() {
        // The progress bar wins: the empty view shows only while there is no progress bar, showing
        // it is allowed, and there are no rows.
        progressView.setVisibility(showProgressBar ? VISIBLE : GONE);
        if (emptyView != null) {
            // The count is the caller's adapter, without the aux row; a missing adapter counts as
            // empty.
            boolean empty = adapter == null || adapter.getCount() == 0;
            emptyView.setVisibility(showEmptyView && !showProgressBar && empty ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is released so its changes no longer drive the aux views; null is
        // allowed on either side.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        updateAuxViews();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // super is not called, which keeps the wrapper from the constructor in place.
        scrollListener = listener;
    }

    public void setBottomListener(OnLoadMoreListener listener) {
        bottomListener = listener;
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
        updateAuxViews();
    }

    public void setShowEmptyView(boolean show) {
        showEmptyView = show;
        updateAuxViews();
    }

    /**
     * Also works without a bottom event, keeping onBottomReached silent until unblock.
     */
    public void block() {
        blocked = true;
    }

    public void unblock() {
        blocked = false;
    }

    /**
     * Does not unblock the list or update the views.
     */
    public void resetPage() {
        page.set(1);
    }

    public AtomicInteger getPage() {
        return page;
    }
}

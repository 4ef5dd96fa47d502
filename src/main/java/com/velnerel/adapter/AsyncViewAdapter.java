package com.velnerel.adapter;

import android.support.annotation.LayoutRes;

import com.velnerel.etc.ViewHelper;
import com.velnerel.model.RestList;
import com.velnerel.rest.RestCallback;
import com.velnerel.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A BasicViewAdapter filled page by page from the server. Each callback hands the page to
 * onLoadFinished first (which may reorder it), then adds it to list() and, when the page has no
 * next one, calls onLastPageLoaded. When given a view with setView, the adapter itself drives that
 * list's blocking and progress bar and the helper's content or error display.
 */
public abstract class AsyncViewAdapter<T> extends BasicViewAdapter<T> {

    private static final int APPEND = 0;
    private static final int REFRESH = 1;
    private static final int PREPEND = 2;

    private ListViewEx listView;
    private ViewHelper helper;

    public AsyncViewAdapter(@LayoutRes int layout) {
        super(layout);
    }

    public AsyncViewAdapter(ViewType... viewTypes) {
        super(viewTypes);
    }

    public void setView(ListViewEx listView, ViewHelper helper) {
        this.listView = listView;
        this.helper = helper;
    }

    /**
     * Adds the page after the rows already listed
     */
    public RestCallback<RestList<T>> getAppendCallback() {
        return new PageCallback(APPEND);
    }

    /**
     * Replaces the rows with the page
     */
    public RestCallback<RestList<T>> getRefreshCallback() {
        return new PageCallback(REFRESH);
    }

    /**
     * Puts the page, in its own order, before the rows already listed
     */
    public RestCallback<RestList<T>> getPrependCallback() {
        return new PageCallback(PREPEND);
    }

    protected void onLoadFinished(List<T> list) {
        if (helper != null) {
            helper.displayContent();
        }
        if (listView != null) {
            listView.unblock();
        }
    }

    protected void onLoadFailed(Throwable reason, String url) {
        if (helper != null) {
            helper.displayError();
        }
    }

    protected void onLastPageLoaded() {
        if (listView != null) {
            listView.setShowProgressBar(false);
            listView.block();
        }
    }

    private class PageCallback extends RestCallback<RestList<T>> {
        private final int mode;

        PageCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public void onSuccess(RestList<T> page, Response response) {
            List<T> results = page.results == null ? new ArrayList<T>() : page.results;
            onLoadFinished(results);

            switch (mode) {
                case REFRESH:
                    list().clear();
                    list().addAll(results);
                    break;
                case PREPEND:
                    list().addAll(0, results);
                    break;
                default:
                    list().addAll(results);
            }
            notifyDataSetChanged();

            if (page.next == null) {
                onLastPageLoaded();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            onLoadFailed(error, error.getUrl());
        }
    }
}

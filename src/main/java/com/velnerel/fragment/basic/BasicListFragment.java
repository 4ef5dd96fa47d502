package com.velnerel.fragment.basic;

import android.text.TextUtils;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.model.RestList;
import com.velnerel.rest.RestCallback;
import com.velnerel.widget.ListViewEx;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BasicListFragment<T> extends BasicFragment implements
        ListViewEx.OnLoadMoreListener {

    @InjectView(R.id.listViewEx)
    protected ListViewEx listView;
    protected AsyncViewAdapter<T> adapter;

    protected void setAdapter(AsyncViewAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.setView(listView, getHelper());
        listView.setShowProgressBar(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setBottomListener(this);
    }

    @Override
    protected void onLoad() {
        loadPage(1);
    }

    @Override
    public void onLoadMore(AtomicInteger page) {
        loadPage(page.incrementAndGet());
    }

    protected abstract void loadPage(int page);

    /**
     * The adapter's append callback for a page asked for with the search text; the page is dropped
     * when getSearch has changed since, so a late page of an earlier search mixes into no new list
     */
    protected RestCallback<RestList<T>> getSearchCallback(final String search) {
        final RestCallback<RestList<T>> append = adapter.getAppendCallback();
        return new RestCallback<RestList<T>>() {
            @Override
            public void onSuccess(RestList<T> page, Response response) {
                if (TextUtils.equals(search, getSearch()))
                    append.success(page, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                if (TextUtils.equals(search, getSearch()))
                    append.failure(error);
            }
        };
    }

    /** The search text the list shows now; a screen that searches gives its own */
    protected String getSearch() {
        return null;
    }
}

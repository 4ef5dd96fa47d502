package com.velnerel.fragment.basic;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.widget.ListViewEx;

import java.util.concurrent.atomic.AtomicInteger;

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
}

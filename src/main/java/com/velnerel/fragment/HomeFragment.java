/*
 * Shows the paged home feed of posts and keeps it current from refresh requests and pushed post
 * events. onLoad fetches page 1 through the adapter's refresh callback, and scrolling to the
 * bottom fetches later pages through the append callback; the adapter's load hooks then stop the
 * spinner, block or unblock paging and switch between content and error screens. Removed or
 * updated posts are patched in place, while a published post only sets newPosts and shows a
 * snackbar whose click pushes REFRESH_FEED back to onRefresh.
 */
package com.velnerel.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.adapter.AdvertisingViewAdapter;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.CoverListener;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.Post;
import com.velnerel.model.RestList;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.PostView;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.client.Response;

public class HomeFragment
        extends BasicFragment
        implements ListViewEx.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
                Serializable, CoverListener.OnActionBarStateListener
{

    @InjectView(R.id.home_posts) ListViewEx feedView;

    /**
     * Created once per fragment instance, so loaded posts survive a view recreation and are simply
     * rebound in onPrepareView.
     */
    private AdvertisingViewAdapter<Post> adapter;
    /**
     * Set by onPostAdded and cleared by onRefresh; while true, showing the action bar also shows
     * the snackbar.
     */
    private boolean newPosts = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_feed);
        setWindowBackground(R.color.app_background);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_home, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new HomeFeedAdapter();
        }

        CoverListener coverListener = new CoverListener(getActivity(), this);
        coverListener.setActionBarFloating(true);

        feedView.setAdapter(adapter);
        feedView.setOnItemClickListener(adapter);
        feedView.setBottomListener(this);
        feedView.setOnScrollListener(coverListener);
        feedView.setShowProgressBar(true);

        // Pushes the refresh spinner down by 1.2 times the action bar height so it appears below
        // the floating bar; a 56px bar gives (int) 67.2 = 67px.
        int offset = (int) (getResources().getDimensionPixelSize(R.dimen.action_bar_height) * 1.2f);
        pullToRefresh.setProgressViewOffset(false, 0, offset);
    }

    @Override
    protected void onLoad() {
        loadPage(1, adapter.getRefreshCallback());
    }

    @Override
    public void onLoadMore(AtomicInteger page) {
        // The list's counter is incremented before the request, so each scroll to the bottom asks
        // for the page after the one last counted.
        loadPage(page.incrementAndGet(), adapter.getAppendCallback());
    }

    @Override
    @Handle(Topic.REFRESH_FEED)
    public void onRefresh() {
        // Scroll position, page counter and footer progress bar are reset before onLoad refetches
        // page 1, undoing what onLastPageLoaded did; the snackbar is hidden because the new posts
        // are now loading.
        pullToRefresh.setRefreshing(true);
        feedView.smoothScrollToPosition(0);
        feedView.resetPage();
        feedView.setShowProgressBar(true);
        onLoad();
        newPosts = false;
        getHelper().hideSnackbar();
    }

    private void loadPage(int page, RestCallback<RestList<Post>> cb) {
        RestClient.instance().listHomeFeed(page, cb);
    }

    @Override
    public void onShowActionBar() {
        if (newPosts) {
            getHelper().showSnackbar();
        }
    }

    @Override
    public void onHideActionBar() {
        getHelper().hideSnackbar();
    }

    @OnClick(R.id.snackbar)
    public void onSnackbarClick() {
        NanoEventBus.push(Topic.REFRESH_FEED);
    }

    @Handle(action = GCMMessage.Action.publish, value = Topic.GCM_POST)
    public void onPostAdded(Post post) {
        newPosts = true;
        getHelper().showSnackbar();
    }

    @Handle(action = {GCMMessage.Action.unpublish, GCMMessage.Action.delete}, value = Topic.GCM_POST)
    public void onPostRemoved(Post post) {
        // The pushed post is removed without a server call, then the adapter redraws.
        adapter.list().remove(post);
        adapter.notifyDataSetChanged();
    }

    @Handle(action = GCMMessage.Action.update, value = Topic.GCM_POST)
    public void onPostUpdated(Post post) {
        // Only the pushed post's id is used; the full post is fetched again and swapped into the
        // list, so the row shows server data.
        RestClient.instance().getPost(post.id, new RestCallback<Post>() {
            @Override
            public void onSuccess(Post post, Response response) {
                adapter.list().replace(post);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class HomeFeedAdapter extends AdvertisingViewAdapter<Post> {

        public static final int VIEW_TYPE_ADS = 5;

        public HomeFeedAdapter() {
            super(BasicViewAdapter.ViewType.of(Post.Type.image,   R.layout.layout_post_card),
                  BasicViewAdapter.ViewType.of(Post.Type.text,    R.layout.layout_post_card),
                  BasicViewAdapter.ViewType.of(Post.Type.video,   R.layout.layout_post_card),
                  BasicViewAdapter.ViewType.of(Post.Type.tribe,   R.layout.layout_post_card),
                  BasicViewAdapter.ViewType.of(Post.Type.article, R.layout.layout_post_card),
                  BasicViewAdapter.ViewType.of(VIEW_TYPE_ADS, R.layout.layout_inline_ads)
            );
        }

        @Override
        public int getItemViewType(int position) {
            // Positions the base adapter marks as advertising get the ad type; every other row
            // uses its post type's ordinal.
            return isAdvertising(position) ? VIEW_TYPE_ADS : getItem(position).post_type.ordinal();
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Post post) {
            // Ad rows stay as inflated from the inline ads layout; only post rows receive their
            // Post.
            if (viewType != VIEW_TYPE_ADS) {
                PostView postView = (PostView) view.getView();
                postView.setPost(post);
            }
        }

        @Override
        protected void onLoadFinished(List<Post> list) {
            pullToRefresh.setRefreshing(false);
            feedView.unblock();
            getHelper().displayContent();
        }

        @Override
        protected void onLoadFailed(Throwable reason, String content) {
            getHelper().displayError();
        }

        @Override
        protected void onLastPageLoaded() {
            feedView.block();
            feedView.setShowProgressBar(false);
        }

    }
}

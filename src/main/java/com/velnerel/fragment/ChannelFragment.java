/*
 * Shows one channel as a header (cover, avatar, name, description, a join/request button) above a
 * paged feed of its posts, with ads mixed into the list. onLoad fetches the channel, setChannel
 * fills the header and ad settings, and, only if the user can access the channel, page 1 of the
 * feed is loaded through the adapter's refresh callback. Later pages come from onLoadMore. Push
 * events from NanoEventBus are filtered by channel ID and either reload the channel, patch the
 * list or flag new posts behind a snackbar. Membership actions call RestClient and then invalidate
 * the options menu, whose rebuild also picks the header button state.
 */
package com.velnerel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.activity.basic.ShareBuilder;
import com.velnerel.adapter.AdvertisingViewAdapter;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.CoverListener;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.channel.ManageChannelFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.MemberRequest;
import com.velnerel.model.Membership;
import com.velnerel.model.Post;
import com.velnerel.model.RestList;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.model.gcm.PushSubscription;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.PostView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Channel representation
 */
public class ChannelFragment extends BasicFragment implements ListViewEx.OnLoadMoreListener, CoverListener.OnActionBarStateListener
{
    /**
     * Child indexes into channelButtonAnimator, so their order must match the order of that
     * ViewAnimator's children in the layout.
     */
    private static final int ANIMATOR_JOIN = 0;
    private static final int ANIMATOR_REQUEST_ACCESS = 1;
    private static final int ANIMATOR_WAITING = 2;
    private static final int ANIMATOR_NONE = 3;

    @InjectView(R.id.channel_posts)
    ListViewEx channelPosts;
    @InjectView(R.id.channel_cover)
    ImageView channelCover;
    @InjectView(R.id.channel_avatar)
    ImageView channelAvatar;
    @InjectView(R.id.channel_name)
    TextView channelName;
    @InjectView(R.id.channel_description)
    TextView channelDescription;
    @InjectView(R.id.channel_animator)
    ViewAnimator channelButtonAnimator;

    private Channel channel;
    private PostsAdapter adapter;
    private CoverListener coverListener;
    /**
     * Set when a push announces a post in this channel, and cleared by onRefresh; it decides
     * whether the snackbar reappears when the action bar is shown again.
     */
    private boolean newPosts = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWindowBackground(R.color.app_background);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getHelper().wrapAsync(R.layout.fragment_hub, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState)
    {
        // The adapter is kept when the view is rebuilt, so its loaded posts and ad settings carry
        // over to the new list view.
        if (adapter == null)
            adapter = new PostsAdapter();

        coverListener = new CoverListener(getActivity(), this);
        coverListener.setCover(channelCover);
        channelPosts.setShowProgressBar(true);
        channelPosts.setAdapter(adapter);
        // The adapter is also the click listener, so row clicks are handled inside PostsAdapter.
        channelPosts.setOnItemClickListener(adapter);
        channelPosts.setBottomListener(this);
        channelPosts.setOnScrollListener(coverListener);
    }

    @Override
    public void onLoad()
    {
        RestClient.instance().getChannel(getModelId(), new RestCallback<Channel>()
        {
            @Override
            public void onSuccess(Channel channel, Response response)
            {
                setChannel(channel);
                // The empty view and progress bar are shown only for accessible channels; without
                // access the feed is never requested, so a spinner would never stop.
                channelPosts.setShowEmptyView(channel.current_user.can_access);
                channelPosts.setShowProgressBar(channel.current_user.can_access);
                if (channel.current_user.can_access)
                {
                    // Push subscription and the first page happen only with access; otherwise the
                    // list is emptied so posts from an earlier load are not left on screen.
                    gcmSubscribe(PushSubscription.Topic.channelPostFeed, channel.id);
                    channelPosts.resetPage();
                    loadPage(1, adapter.getRefreshCallback());
                }
                else
                {
                    adapter.list().clear();
                    adapter.notifyDataSetChanged();
                }
                getHelper().displayContent();
            }

            @Override
            public void onFailure(RetrofitError error)
            {
                getHelper().displayError();
            }
        });
    }

    private void setChannel(Channel channel)
    {
        this.channel = channel;

        setTitle(channel.name);
        channelName.setText(channel.name);
        // A trailing lock icon marks restricted channels; 0 removes any drawable when the channel
        // is not restricted.
        channelName.setCompoundDrawablesWithIntrinsicBounds(0, 0, channel.is_restricted ? R.drawable.ic_lock_grey600_18dp : 0, 0);
        channelDescription.setText(channel.description);

        Pictures.load(channel.cover.external_url, R.dimen.resize_cover).placeholder(R.color.main_color_dark).into(channelCover);
        Pictures.load(channel.avatar.external_url, R.dimen.resize_cover).fit().into(channelAvatar);

        // Ads use the placement token from the channel's current_user, so the token is refreshed
        // whenever a channel update arrives.
        adapter.setAdsEnabled(true);
        adapter.setGroupSize(5, 5);
        adapter.setPlacement(channel.current_user.ad_token);
        adapter.notifyDataSetChanged();

        // Rebuilding the menu re-runs onCreateOptionsMenu, which reads the new channel state for
        // the menu items and the header button.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(hidden)
            coverListener.reset();
    }

    @Handle(Topic.GCM_MEMBERSHIP)
    public void onRelationChanged(Membership membership)
    {
        // ID.equals limits this to events for the shown channel; a membership change reloads the
        // whole channel because access and menu state may both change.
        if (ID.equals(channel, membership.channel))
            onLoad();
    }

    @Handle(action = {GCMMessage.Action.create, GCMMessage.Action.publish}, value = Topic.GCM_POST)
    public void onPostAdded(Post post)
    {
        if (ID.equals(channel, post.channel))
        {
            // New posts are not inserted into the list; the flag and snackbar let the user pull
            // them in with a full refresh.
            newPosts = true;
            getHelper().showSnackbar();
        }
    }

    @Handle(action = {GCMMessage.Action.delete, GCMMessage.Action.unpublish}, value = Topic.GCM_POST)
    public void onPostDeleted(Post post)
    {
        if (ID.equals(channel, post.channel))
        {
            adapter.list().remove(post);
            adapter.notifyDataSetChanged();
        }
    }

    @Handle(action = GCMMessage.Action.update, value = Topic.GCM_POST)
    public void onPostUpdated(Post post)
    {
        if (ID.equals(channel, post.channel))
        {
            // The pushed post is only used for its id; the full post is fetched again before it
            // replaces the old entry, and a failed fetch leaves the list unchanged.
            RestClient.instance().getPost(post.id, new RestCallback<Post>()
            {
                @Override
                public void onSuccess(Post post, Response response)
                {
                    adapter.list().replace(post);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Handle(action = GCMMessage.Action.update, value = Topic.GCM_CHANNEL)
    public void onChannelUpdated(Channel channel)
    {
        if (ID.equals(this.channel, channel))
            setChannel(channel);
    }

    @Override
    public void onLoadMore(AtomicInteger page)
    {
        // incrementAndGet advances the list's own page counter in place, so after page 1 the first
        // call requests page 2, the next page 3, and so on until resetPage.
        loadPage(page.incrementAndGet(), adapter.getAppendCallback());
    }

    @Override
    @Handle(Topic.REFRESH_FEED)
    public void onRefresh()
    {
        // Without the channel or access there is no feed to reload, so the pull-to-refresh spinner
        // is stopped at once.
        if (channel == null || !channel.current_user.can_access)
        {
            pullToRefresh.setRefreshing(false);
            return;
        }
        pullToRefresh.setRefreshing(true);
        // Scrolls to the top and resets the page counter before reloading page 1, so later
        // load-more calls continue from page 2 again.
        channelPosts.setSelection(0);
        channelPosts.resetPage();
        loadPage(1, adapter.getRefreshCallback());
        newPosts = false;
        getHelper().hideSnackbar();
    }

    private void loadPage(int page, RestCallback<RestList<Post>> callback)
    {
        RestClient.instance().listChannelFeed(getModelId(), page, callback);
    }

    @Override
    public void onShowActionBar()
    {
        // The snackbar follows the action bar: it is hidden with it and shown again only while
        // unseen new posts are pending.
        if (newPosts)
            getHelper().showSnackbar();
    }

    @Override
    public void onHideActionBar()
    {
        getHelper().hideSnackbar();
    }

    @OnClick(R.id.snackbar)
    public void onRefreshClick()
    {
        // Goes through the bus instead of calling onRefresh directly, so every handler of
        // REFRESH_FEED, including this fragment's onRefresh, runs.
        NanoEventBus.push(Topic.REFRESH_FEED);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Before the channel has loaded, neither menu items nor a header button state are set.
        if (channel != null)
        {
            if (channel.current_user.can_access)
            {
                inflater.inflate(R.menu.hub, menu);
                // Sharing is offered for open channels, or for restricted ones that are listed.
                menu.findItem(R.id.action_share).setVisible(!channel.is_restricted || channel.is_listed);
                menu.findItem(R.id.action_leave).setVisible(channel.current_user.has_membership);
                menu.findItem(R.id.action_members).setVisible(channel.is_restricted || channel.current_user.isContributor());
                menu.findItem(R.id.action_manage_hub).setVisible(channel.current_user.isContributor());
                menu.findItem(R.id.action_follow).setVisible(channel.current_user.has_membership);
                menu.findItem(R.id.action_follow).setChecked(channel.current_user.has_subscribed);
            }

            // The first matching case wins: a member sees no button; otherwise a pending request
            // shows WAITING, an accessible channel shows JOIN, and anything else shows
            // REQUEST_ACCESS. For example, a non-member with a pending request gets WAITING even
            // if can_access is true.
            if (channel.current_user.has_membership)
                channelButtonAnimator.setDisplayedChild(ANIMATOR_NONE);
            else
            if (channel.current_user.has_requested_access)
                channelButtonAnimator.setDisplayedChild(ANIMATOR_WAITING);
            else
            if (channel.current_user.can_access)
                channelButtonAnimator.setDisplayedChild(ANIMATOR_JOIN);
            else
                channelButtonAnimator.setDisplayedChild(ANIMATOR_REQUEST_ACCESS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_share:
                Intent intent = ShareBuilder.with(getActivity()).setChannel(channel).build(Intent.ACTION_SEND);
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
                break;
            case R.id.action_members:
                startActivity(new ModelIntent(getActivity()).fragment(MembersFragment.class, channel));
                break;
            case R.id.action_manage_hub:
                startActivity(new ModelIntent(getActivity()).fragment(ManageChannelFragment.class, channel));
                break;
            case R.id.action_follow:
                // The checked state shown in the menu decides the direction: a checked item
                // unfollows and an unchecked one follows.
                if(item.isChecked())
                {
                    onUnfollowClick();
                }
                else
                {
                    onFollowClick();
                }
                break;
            case R.id.action_leave:
                onLeaveClick();
                break;
            default:
                break;
        }
        // Every branch falls through to the superclass, so its result is what gets returned even
        // for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.channel_request_access)
    public void onRequestAccess()
    {
        getHelper().progress(R.string.request_to_join);
        RestClient.instance().postMemberRequest(channel.id, null, new RestCallback<MemberRequest>()
        {
            @Override
            public void onSuccess(MemberRequest request, Response response)
            {
                getHelper().dismissProgress();
                // The flag is set locally rather than reloading the channel; the menu rebuild then
                // switches the header button to WAITING.
                channel.current_user.has_requested_access = true;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(RetrofitError error)
            {
                getHelper().dismissProgress();
            }
        });
    }

    @OnClick(R.id.channel_cancel_request)
    public void onCancelRequest()
    {
        getHelper().progress(R.string.updating);
        RestClient.instance().deleteMemberRequest(channel.id, new RestCallback<Void>()
        {
            @Override
            public void onSuccess(Void aVoid, Response response)
            {
                getHelper().dismissProgress();
                // Clearing the flag lets the menu rebuild drop the header button back to JOIN or
                // REQUEST_ACCESS, depending on can_access.
                channel.current_user.has_requested_access = false;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(RetrofitError error)
            {
                getHelper().dismissProgress();
                getHelper().toast(R.string.update_failed);
            }
        });
    }

    @OnClick(R.id.channel_join)
    public void onJoinClick()
    {
        getHelper().progress(R.string.joining_hub);
        RestClient.instance().putMembership(channel.id, Settings.instance().getUserId(), Membership.Name.participant, new RestCallback<Membership>()
        {
            @Override
            public void onSuccess(Membership membership, Response response)
            {
                getHelper().dismissProgress();
                // Publishing a membership create event makes onRelationChanged reload this
                // channel, and it reaches any other subscriber of GCM_MEMBERSHIP.
                NanoEventBus.push(Topic.GCM_MEMBERSHIP, GCMMessage.Action.create, membership);
            }

            @Override
            public void onFailure(RetrofitError error)
            {
                getHelper().dismissProgress();
            }
        });
    }

    public void onLeaveClick()
    {
        getHelper().progress(R.string.leaving_hub);
        RestClient.instance().deleteChannelMembership(channel.id, new RestCallback<Void>()
        {
            @Override
            public void onSuccess(Void aVoid, Response response)
            {
                getHelper().dismissProgress();
                // Only the channel is set because the membership handlers compare channel IDs;
                // this is enough for onRelationChanged to reload.
                Membership membership = new Membership();
                membership.channel = channel;
                NanoEventBus.push(Topic.GCM_MEMBERSHIP, GCMMessage.Action.delete, membership);
            }

            @Override
            public void onFailure(RetrofitError error)
            {
                getHelper().dismissProgress();

                // A 403 is shown as the last-owner message; other failures only dismiss the
                // progress dialog.
                if (getStatusCode(error) == 403)
                    getHelper().toast(R.string.you_are_the_last_owner);
            }
        });
    }

    public void onFollowClick()
    {
        // No failure handling is overridden here, so has_subscribed and the menu check mark change
        // only after the server accepts the patch.
        RestClient.instance().patchMembership(channel.id, true, new RestCallback<Membership>()
        {
            @Override
            public void onSuccess(Membership membership, Response response)
            {
                channel.current_user.has_subscribed = true;
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    public void onUnfollowClick()
    {
        RestClient.instance().patchMembership(channel.id, false, new RestCallback<Membership>()
        {
            @Override
            public void onSuccess(Membership membership, Response response)
            {
                channel.current_user.has_subscribed = false;
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    //*****************************************************************************************//
    //                                     Posts Adapter
    //*****************************************************************************************//
    private class PostsAdapter extends AdvertisingViewAdapter<Post>
    {
        /**
         * View type for ad rows; it must differ from every Post.Type ordinal that getItemViewType
         * returns for posts.
         */
        public static final int VIEW_TYPE_ADS = 5;

        public PostsAdapter()
        {
            super(BasicViewAdapter.ViewType.of(Post.Type.image, R.layout.layout_post_card),
                    BasicViewAdapter.ViewType.of(Post.Type.text, R.layout.layout_post_card),
                    BasicViewAdapter.ViewType.of(Post.Type.video, R.layout.layout_post_card),
                    BasicViewAdapter.ViewType.of(Post.Type.tribe, R.layout.layout_post_card),
                    BasicViewAdapter.ViewType.of(Post.Type.article, R.layout.layout_post_card),
                    BasicViewAdapter.ViewType.of(VIEW_TYPE_ADS, R.layout.layout_inline_ads));
        }

        @Override
        public int getItemViewType(int position)
        {
            // Ad positions are decided by the AdvertisingViewAdapter base class; every other row
            // is typed by its post's post_type ordinal.
            return isAdvertising(position) ? VIEW_TYPE_ADS : getItem(position).post_type.ordinal();
        }

        @Override
        public void onViewInflated(int position, int viewType, ViewHolder view)
        {

        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Post post)
        {
            switch (viewType)
            {
                case VIEW_TYPE_ADS:
                    // A new ad request is made only when position differs from what the holder
                    // reports, so binding the same row again does not load another ad.
                    if (position != view.getPosition())
                    {
                        NativeExpressAdView adView = view.findViewById(R.id.adView);
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                    break;

                default:
                    PostView postView = (PostView)view.getView();
                    // Every post type shares the card layout and PostView, with pinning enabled.
                    postView.setPinnable(true);
                    postView.setPost(post);
            }
        }

        @Override
        protected void onLastPageLoaded()
        {
            // After the last page, the bottom progress bar is hidden and the list is blocked so no
            // further load-more pages are requested.
            channelPosts.setShowProgressBar(false);
            channelPosts.block();
        }

        @Override
        public void onLoadFinished(List<Post> list)
        {
            // Runs after both refresh and append loads: it stops the pull-to-refresh spinner and
            // unblocks the list for the next page.
            pullToRefresh.setRefreshing(false);
            channelPosts.unblock();
        }

        @Override
        protected void onLoadFailed(Throwable reason, String content)
        {
            getHelper().displayError();
        }
    }
}

/*
 * Lists channels that match a search text and an optional category, one page at a time, and lets
 * the user join a channel from its row. The category comes from the fragment's model and sets both
 * the screen title and the search menu title. Each text change from the SearchView clears the list
 * and restarts paging at page 1, and loadPage sends the current search and category to the channel
 * listing call. Joining pushes a membership-created event on the event bus. The membership
 * handlers then refetch the channel and replace it in the list, so its row changes state.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.SearchView;

import retrofit.client.Response;

public class SearchHubsFragment extends BasicListFragment<Channel> implements SearchView.OnSearchChanged {

    /**
     * Child indexes of the ViewAnimator in each row. They must match the order of that view's
     * children in the row layout.
     */
    private static final int ANIMATOR_JOIN = 0;
    private static final int ANIMATOR_NO_ACCESS = 1;
    private static final int ANIMATOR_MEMBER = 2;

    /**
     * Read from the model in onPrepareView. When empty or null, the title falls back to the plain
     * search string and the search runs without a category.
     */
    private CharSequence category;

    /**
     * The current search text. It stays null until the first text change, and both loadPage and
     * getSearch read it.
     */
    private String search;

    private SearchView searchView;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_search_hubs, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // The category is set here, before onCreateOptionsMenu reads it to build the menu item
        // title.
        this.category = getModel();

        if (TextUtils.isEmpty(category))
            setTitle(R.string.search);
        else
            setTitle(category);

        // init
        if (this.adapter == null) {
            this.adapter = new ChannelsAdapter();
        }

        // An adapter that already exists is reused, so a rebuilt view gets the rows that were
        // loaded before.
        setAdapter(this.adapter);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.discover, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_hubs);

        // The SearchView is created once and reused when the menu is rebuilt. onDestroyView
        // detaches it.
        if (this.searchView == null) {
            this.searchView = new SearchView(getActivity());
        }

        MenuItem item = menu.findItem(R.id.action_search_hubs);

        // With a category, the item title becomes the search_in_s string filled with that
        // category.
        if (!TextUtils.isEmpty(this.category))
            item.setTitle(getString(R.string.search_in_s, this.category));

        // Attaches the search view to the item, with this fragment as the text-change listener.
        // The item is then expanded, so the search field opens as soon as the menu appears.
        this.searchView.attach(item, this, true);
        searchItem.expandActionView();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSearchChanged(Editable text) {
        this.search = text.toString();

        // The old rows are cleared and the list's paging and blocking state is reset before page 1
        // loads. Without this, results of the previous search would mix with the new ones.
        adapter.list().clear();
        adapter.notifyDataSetChanged();

        listView.setShowProgressBar(true);
        listView.resetPage();
        listView.unblock();

        loadPage(1);
    }

    @Override
    protected void loadPage(int page) {
        // An empty search asks only for listed channels (IsListed.True). With text, the flag is
        // left null. For example, "" gives True and "abc" gives null.
        Channel.IsListed isListed = TextUtils.isEmpty(this.search) ? Channel.IsListed.True : null;
        // The callback is built from the search text at the moment of the call.
        RestClient.instance().listChannels(this.search, this.category, isListed, page, getSearchCallback(this.search));
    }

    @Override
    protected String getSearch() {
        return this.search;
    }

    @Override
    public void onDestroyView() {
        // The search view is made with the options menu, which may not have been built yet
        if (this.searchView != null)
            this.searchView.detach();

        super.onDestroyView();
    }


    /**
     * A created membership is not edited into the row directly. The channel is fetched again, so
     * can_access and has_membership come from the server, and replace swaps the fetched item into
     * the list.
     */
    @Handle(
            value = Topic.GCM_MEMBERSHIP,
            action = GCMMessage.Action.create
    )
    public void onChannelJoined(Membership membership) {
        RestClient.instance().getChannel(membership.channel.id, new RestCallback<Channel>() {
            public void onSuccess(Channel item, Response response) {
                adapter.list().replace(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles a deleted membership the same way: it refetches the channel and replaces it in the
     * list.
     */
    @Handle(
            value = Topic.GCM_MEMBERSHIP,
            action = GCMMessage.Action.delete
    )
    public void onChannelLeft(Membership membership) {
        RestClient.instance().getChannel(membership.channel.id, new RestCallback<Channel>() {
            public void onSuccess(Channel item, Response response) {
                adapter.list().replace(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds the current user as a participant. On success it pushes the membership under
     * GCM_MEMBERSHIP/create, the same event onChannelJoined handles, so the row refreshes through
     * that path.
     */
    private void join(Channel channel) {
        RestClient.instance().putMembership(
                channel.id,
                Settings.instance().getUserId(),
                Membership.Name.participant, new RestCallback<Membership>() {
                            @Override
                            public void onSuccess(Membership membership, Response response) {
                                NanoEventBus.push(Topic.GCM_MEMBERSHIP,
                                        GCMMessage.Action.create,
                                        membership);
                            }
                        }
        );
    }

    /**
     * An inner class, so it can call the fragment's join and startActivity.
     */
    public class ChannelsAdapter extends AsyncViewAdapter<Channel> {

        public ChannelsAdapter() {
            super(R.layout.layout_search_hubs_hub);
        }

        @Override
        protected void updateView(int position, int type, ViewHolder view, final Channel channel) {
            TextView titleView = view.findViewById(R.id.channels_channel_name);
            TextView descriptionView = view.findViewById(R.id.channels_channel_description);
            ImageView avatarView = view.findViewById(R.id.channels_channel_avatar);
            View join = view.findViewById(R.id.channels_channel_join);
            ViewAnimator checkSwitcher = view.findViewById(R.id.channels_channel_switcher);

            titleView.setText(channel.name);
            descriptionView.setText(channel.description);

            // A new listener is set on every bind, capturing this row's channel, because row views
            // are reused for other positions.
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    join(channel);
                }
            });

            // No access takes priority. Otherwise has_membership chooses between member and join.
            // For example, can_access true with has_membership false shows child ANIMATOR_JOIN
            // (0).
            if (!channel.current_user.can_access)
                checkSwitcher.setDisplayedChild(ANIMATOR_NO_ACCESS);
            else {
                if (channel.current_user.has_membership)
                    checkSwitcher.setDisplayedChild(ANIMATOR_MEMBER);
                else
                    checkSwitcher.setDisplayedChild(ANIMATOR_JOIN);
            }

            Pictures.load(channel.avatar.external_url, R.dimen.resize_avatar).into(avatarView);
        }

        @Override
        public void onItemClick(Channel item, View view) {
            // Opens the tapped channel in MainActivity, with ChannelFragment given the channel id.
            startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, item.id));
        }
    }
}

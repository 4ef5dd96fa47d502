/*
 * Shows a management menu for one channel: its member and follower counts, and a list of
 * management screens. onPrepareView reads the Channel model and fills the two counters. It then
 * binds one ItemAdapter that is both the list's adapter and its click listener. The adapter builds
 * its rows once from the Item enum, filtered by isVisible, and dims and disables rows through
 * isEnabled using the current user's permissions on the channel. Tapping an enabled row opens the
 * matching screen through open, which passes the same channel along.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.Channel;
import com.velnerel.widget.ListViewEx;

public class ManageChannelFragment extends BasicFragment {

    @InjectView(R.id.manage_channel_members)
    TextView membersCount;

    @InjectView(R.id.manage_channel_following)
    TextView followersCount;

    @InjectView(R.id.manage_channel)
    ListViewEx items;

    private ItemAdapter adapter;

    /**
     * Set in onPrepareView before the adapter is first built; the adapter constructor and every
     * enable check read it, so the adapter cannot be created earlier.
     */
    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.manage_hub);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_hub, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        setSubtitle(channel.name);
        membersCount.setText(String.valueOf(channel.statistics.member_count));
        followersCount.setText(String.valueOf(channel.statistics.subscriber_count));

        // The adapter is kept when the view is recreated. Its rows were chosen against the channel
        // when it was first built and are not rebuilt here; the notify below only redraws them.
        if (adapter == null) {
            adapter = new ItemAdapter();
        }
        items.setAdapter(adapter);
        items.setOnItemClickListener(adapter);
        adapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BasicViewAdapter<Item> {

        /**
         * Rows follow the enum's declaration order. A restricted channel lists five rows (all but
         * ads); any other channel lists four, because invitations drops out too.
         */
        public ItemAdapter() {
            super(R.layout.layout_manage_hub_item);
            for (Item item : Item.values()) {
                if (item.isVisible(channel)) {
                    list().add(item);
                }
            }
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Item item) {
            TextView title = view.findViewById(R.id.manage_channel_item_title);
            TextView description = view.findViewById(R.id.manage_channel_item_description);
            title.setText(item.title);
            description.setText(item.description);
            // Disabled rows stay in the list at half opacity instead of being removed, and
            // isEnabled below keeps taps on them from reaching onItemClick.
            view.getView().setAlpha(item.isEnabled(channel) ? 1 : 0.5f);
        }

        @Override
        public void onItemClick(Item item, View view) {
            // There is no case for ads, which is never listed. Since only enabled rows are
            // clickable, each screen opens only when the user has the matching permission.
            switch (item) {
                case hubInfo:
                    open(ManageChannelInfoFragment.class);
                    break;
                case scheduledPosts:
                    open(ManageScheduledPostsFragment.class);
                    break;
                case contributors:
                    open(ManageContributorsFragment.class);
                    break;
                case members:
                    open(ManageMembersTabsFragment.class);
                    break;
                case invitations:
                    open(ManageInvitationsFragment.class);
                    break;
            }
        }

        /**
         * The list asks this for each row. For example, a user whose can_edit is false sees
         * hubInfo dimmed and cannot tap it.
         */
        @Override
        public boolean isEnabled(int position) {
            Item item = getItem(position);
            return item.isEnabled(channel);
        }
    }

    /**
     * Every screen opened from here gets this same Channel as its model.
     */
    private void open(Class<? extends Fragment> fragment) {
        startActivity(new ModelIntent(getActivity()).fragment(fragment, channel));
    }

    private enum Item {
        hubInfo(R.string.hub_info, R.string.hub_info_description),
        scheduledPosts(R.string.scheduled_posts, R.string.scheduled_posts_description),
        contributors(R.string.contributors, R.string.contributors_description),
        members(R.string.members, R.string.members_description),
        invitations(R.string.invitations, R.string.invitations_description),
        ads(R.string.ads, R.string.ads_description);

        /**
         * String resource ids for the row title and description, fixed per constant.
         */
        int title;
        int description;

        Item(@StringRes int title, @StringRes int description) {
            this.title = title;
            this.description = description;
        }

        /**
         * Maps each item to one flag on channel.current_user. Contributors and members share
         * can_read_membership, and ads keeps the default false.
         */
        private boolean isEnabled(Channel channel) {
            boolean enabled = false;
            switch (this) {
                case hubInfo:
                    enabled = channel.current_user.can_edit;
                    break;
                case scheduledPosts:
                    enabled = channel.current_user.can_publish_post;
                    break;
                case contributors:
                case members:
                    enabled = channel.current_user.can_read_membership;
                    break;
                case invitations:
                    enabled = channel.current_user.can_manage_membership;
                    break;
            }
            return enabled;
        }

        // Ads are never listed; invitations only for restricted hubs.
        private boolean isVisible(Channel channel) {
            // Defaults to true, so hubInfo, scheduledPosts, contributors and members are listed
            // for every channel.
            boolean visible = true;
            switch (this) {
                case ads:
                    visible = false;
                    break;
                case invitations:
                    visible = channel.is_restricted;
                    break;
            }
            return visible;
        }
    }
}

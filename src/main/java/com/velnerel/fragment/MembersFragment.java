/*
 * Lists the members of a channel page by page and opens a member's profile when a row is tapped.
 * onPrepareView reads the Channel model, creates the adapter once, hands it to the base list
 * fragment and retitles the screen with the member count. The base class then calls loadPage with
 * page numbers, and each page's results are appended to the adapter. Each row shows the member's
 * avatar, username and the date they joined in short form.
 */
package com.velnerel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.UsernameView;

public class MembersFragment extends BasicListFragment<Membership>
        implements ListViewEx.OnLoadMoreListener {

    /**
     * loadPage reads its id, so it depends on onPrepareView having run.
     */
    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.members);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_members, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        // Reusing an existing adapter keeps already loaded members when the view is recreated.
        if (adapter == null) {
            adapter = new RoleAdapter();
        }

        setAdapter(adapter);
        // The plain title from onCreate is replaced once the channel is known, with the member
        // count from its statistics.
        setTitle(getString(R.string.s_members, channel.statistics.member_count));
    }

    @Override
    protected void loadPage(int page) {
        // Every page, including the first, goes through the append callback.
        RestClient.instance().listChannelMemberships(channel.id, null, page, adapter.getAppendCallback());
    }

    private class RoleAdapter extends AsyncViewAdapter<Membership> {

        private RoleAdapter() { super(R.layout.layout_hub_member); }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Membership membership) {
            RoundedImageView avatar = view.findViewById(R.id.channel_follower_avatar);
            UsernameView username = view.findViewById(R.id.channel_follower_username);
            TextView since = view.findViewById(R.id.channel_following_since);

            since.setText(getString(R.string.member_since_s,
                    DateFormat.format(getActivity(), membership.created_at, DateFormat.Flags.SHORT)));

            username.setUser(membership.user);
            // The avatar is requested at the resize_avatar dimension and loaded into the rounded
            // image view.
            Pictures.load(membership.user.avatar.external_url, R.dimen.resize_avatar)
                    .into(avatar);
        }

        @Override
        public void onItemClick(Membership membership, View view) {
            Context context = view.getContext();
            // Opens MainActivity showing ProfileFragment for the member's user id, using the
            // clicked view's context.
            context.startActivity(new ModelIntent(context, MainActivity.class)
                    .fragment(ProfileFragment.class, membership.user.id));
        }
    }
}

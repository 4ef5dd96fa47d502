/*
 * Lists a channel's memberships with a search box and lets a manager change or remove a member's
 * role. Every change to the search text clears the list, resets paging and reloads page 1 with the
 * new text; load-more fetches later pages with the same text. Tapping a row opens a
 * RoleDialogFragment for that member, but only when the member's role can be managed. The dialog's
 * onRoleUpdated and onRoleDeleted results update the loaded rows directly, without a reload.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.fragment.dialog.RoleDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.SearchView;

public class ManageMembersFragment extends BasicListFragment<Membership> implements
        ListViewEx.OnLoadMoreListener,
        RoleDialogFragment.RoleListener,
        SearchView.OnSearchChanged {

    /**
     * The current filter, null until the first search change. loadPage passes it on unchanged,
     * including when it is null or empty.
     */
    private String search;
    private SearchView searchView;

    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.members);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_manage_members, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        setSubtitle(channel.name);
        if (adapter == null) {
            adapter = new RoleAdapter();
        }
        setAdapter(adapter);
    }

    @Override
    protected void loadPage(int page) {
        // Unlike ManageInvitableUserFragment, this always sends a request, even when there is no
        // search text.
        RestClient.instance().listChannelMemberships(channel.id, search, page, getSearchCallback(search));
    }

    @Override
    protected String getSearch() {
        return search;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.roles, menu);

        if (searchView == null) {
            searchView = new SearchView(getActivity());
        }

        // The search action view is attached but not expanded here, and no expand listener is set,
        // so the list opens unfiltered.
        searchView.attach(menu.findItem(R.id.action_search_roles), this, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSearchChanged(Editable text) {
        search = text.toString();
        // Clearing the rows and resetting paging first keeps results from the previous filter from
        // mixing with the new ones.
        adapter.list().clear();
        adapter.notifyDataSetChanged();
        listView.setShowProgressBar(true);
        listView.resetPage();
        listView.unblock();
        loadPage(1);
    }

    @Override
    public void onDestroyView() {
        // The search view is made with the options menu, which may not have been built yet
        if (searchView != null)
            searchView.detach();
        super.onDestroyView();
    }

    @Override
    public void onRoleUpdated(Membership membership) {
        // The updated membership replaces its matching row among the loaded rows.
        adapter.list().replace(membership);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRoleDeleted(Membership membership) {
        adapter.list().remove(membership);
        adapter.notifyDataSetChanged();
    }

    private class RoleAdapter extends AsyncViewAdapter<Membership> {
        public RoleAdapter() {
            super(R.layout.layout_manage_member);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Membership membership) {
            RoundedImageView avatar = view.findViewById(R.id.manage_user_avatar);
            TextView username = view.findViewById(R.id.manage_user_username);
            TextView fullname = view.findViewById(R.id.manage_user_fullname);

            username.setText(membership.user.username);
            fullname.setText(membership.user.full_name);
            Pictures.load(membership.user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(Membership membership, View view) {
            // The member's role, checked against the channel, decides whether it may be changed;
            // if it may not, only a toast is shown.
            if (!membership.role.canBeManaged(channel)) {
                getHelper().toast(R.string.you_are_not_allowed_to_change_role);
            } else {
                RoleDialogFragment roleDialogFragment = new RoleDialogFragment();
                // The membership is passed here, while ManageInvitationsFragment passes null, so
                // the dialog has an existing role to edit. Its result comes back through
                // RoleListener.
                roleDialogFragment.set(channel, membership.user, membership);
                roleDialogFragment.setTargetFragment(ManageMembersFragment.this, 0);
                roleDialogFragment.show(getFragmentManager(), null);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row gets the same answer: when the current user cannot manage membership, all
            // rows are disabled.
            return channel.current_user.can_manage_membership;
        }
    }
}

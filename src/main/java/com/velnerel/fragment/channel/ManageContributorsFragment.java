/*
 * Lists a channel's contributors grouped into owner, administrator, publisher and moderator
 * sections, and lets a user with membership rights change their roles. Pages are fetched from the
 * server, filtered to those four roles and the current search text. Each result is sorted into its
 * section by RoleAdapter, and the list's load-more callback asks for the next page until the
 * server reports there is none. Typing a search clears the sections and starts again at page one.
 * A role dialog opened from a row reports back through onRoleUpdated and onRoleDeleted, which move
 * or drop that membership in place.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.adapter.SectionViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.RoleDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.model.RestList;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.SearchView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManageContributorsFragment extends BasicFragment implements ListViewEx.OnLoadMoreListener, RoleDialogFragment.RoleListener, SearchView.OnSearchChanged {

    @InjectView(R.id.manage_contributors)
    ListViewEx contributors;

    private RoleAdapter adapter;

    private Channel channel;
    /**
     * The current search text, sent with every page request; it holds no text until the first
     * search change.
     */
    private String search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contributors);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is wrapped by the helper, and loadPage's displayContent and displayError
        // calls switch between the content and the error display.
        return getHelper().wrapAsync(R.layout.fragment_manage_contributors, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        setSubtitle(channel.name);

        if (adapter == null) {
            adapter = new RoleAdapter();
        }

        contributors.setAdapter(adapter);
        contributors.setOnItemClickListener(adapter);
        contributors.setBottomListener(this);
        // The progress bar at the bottom of the list stays until the last page has arrived.
        contributors.setShowProgressBar(true);
    }

    @Override
    public void onLoad() {
        // Always asks for page 1. onLoadMore advances the list's own page counter before each
        // request, so later requests go 2, 3 and so on.
        loadPage(1);
    }

    @Override
    public void onLoadMore(AtomicInteger page) {
        // incrementAndGet moves the list's shared counter before the request, for example from 1
        // to 2. onSearchChanged puts it back through resetPage.
        loadPage(page.incrementAndGet());
    }

    private void loadPage(int page) {
        // Only these four roles are requested, joined with commas into one parameter; the adapter
        // also has a section for each of them.
        List<Membership.Name> roleNames = Arrays.asList(Membership.Name.owner, Membership.Name.administrator, Membership.Name.publisher, Membership.Name.moderator);
        final String query = search;
        RestClient.instance().listChannelMembershipsByName(channel.id, query, TextUtils.join(",", roleNames), page, new RestCallback<RestList<Membership>>() {
            @Override
            public void onSuccess(RestList<Membership> roles, Response response) {
                // A late page of an earlier search text is dropped, not mixed into the new sections.
                if (!TextUtils.equals(query, search))
                    return;
                getHelper().displayContent();
                // unblock lets the list ask for more pages again, and block on the last page stops
                // it. A page whose next is null is the last one.
                contributors.unblock();
                for (Membership membership : roles.results) {
                    adapter.add(membership);
                }
                if (roles.next == null) {
                    onLastPageLoaded();
                }
                adapter.notifyDataSetChanged();
            }

            private void onLastPageLoaded() {
                contributors.block();
                contributors.setShowProgressBar(false);
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().displayError();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.roles, menu);

        // The search view is created once and reattached each time the menu is built.
        if (searchView == null) {
            searchView = new SearchView(getActivity());
        }

        searchView.attach(menu.findItem(R.id.action_search_roles), this, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView searchView;

    @Override
    public void onSearchChanged(Editable text) {
        // Each change discards the loaded sections and restarts from page 1 with the new text.
        // resetPage puts the counter back, so the next onLoadMore asks for page 2.
        search = text.toString();
        adapter.clear();
        adapter.notifyDataSetChanged();

        contributors.setShowProgressBar(true);
        contributors.resetPage();
        contributors.unblock();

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
        // replace removes the membership from every section and then adds it under its current
        // role, so a role change moves the row to another section.
        adapter.replace(membership);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRoleDeleted(Membership membership) {
        adapter.remove(membership);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps one list per role and registers them as sections in a fixed order, so sections always
     * show owner, administrator, publisher, moderator, whatever order the results arrive in.
     */
    private class RoleAdapter extends SectionViewAdapter<Membership> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ROLE = 1;

        private BasicViewAdapter.UniqueArrayList<Membership> owners = new BasicViewAdapter.UniqueArrayList<>();
        private BasicViewAdapter.UniqueArrayList<Membership> administrators = new BasicViewAdapter.UniqueArrayList<>();
        private BasicViewAdapter.UniqueArrayList<Membership> publishers = new BasicViewAdapter.UniqueArrayList<>();
        private BasicViewAdapter.UniqueArrayList<Membership> moderators = new BasicViewAdapter.UniqueArrayList<>();

        public RoleAdapter() {
            // There are two view types: headers use the section header layout and memberships use
            // the member layout; getItemViewType picks one per row.
            super(BasicViewAdapter.ViewType.of(VIEW_TYPE_HEADER, R.layout.layout_section_header), BasicViewAdapter.ViewType.of(VIEW_TYPE_ROLE, R.layout.layout_manage_member));
            addSection(getText(R.string.owner), owners);
            addSection(getText(R.string.administrator), administrators);
            addSection(getText(R.string.publisher), publishers);
            addSection(getText(R.string.moderator), moderators);
        }

        @Override
        public int getItemViewType(int position) {
            ListItem<Membership> listItem = getItem(position);
            return listItem.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ROLE;
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, ListItem<Membership> listItem) {
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    onHeader(listItem.section, view);
                    break;
                case VIEW_TYPE_ROLE:
                    Membership membership = listItem.get();
                    onMembership(membership, view);
                    break;
            }
        }

        private void onHeader(CharSequence label, ViewHolder view) {
            TextView title = view.findViewById(R.id.header);
            title.setText(label);
        }

        private void onMembership(Membership membership, ViewHolder view) {
            RoundedImageView avatar = view.findViewById(R.id.manage_user_avatar);
            TextView username = view.findViewById(R.id.manage_user_username);
            TextView fullname = view.findViewById(R.id.manage_user_fullname);

            username.setText(membership.user.username);
            fullname.setText(membership.user.full_name);
            Pictures.load(membership.user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(ListItem<Membership> listItem, View view) {
            Membership membership = listItem.get();
            // Tapping a row whose role the current user cannot manage shows a message instead of
            // opening the dialog.
            if (!membership.role.canBeManaged(channel)) {
                getHelper().toast(R.string.you_are_not_allowed_to_change_role);
                return;
            }
            RoleDialogFragment roleDialogFragment = new RoleDialogFragment();
            roleDialogFragment.set(channel, membership.user, membership);
            // Making this fragment the target lets the dialog call back onRoleUpdated or
            // onRoleDeleted.
            roleDialogFragment.setTargetFragment(ManageContributorsFragment.this, 0);
            roleDialogFragment.show(getFragmentManager(), null);
        }

        @Override
        public boolean isItemEnabled(ListItem<Membership> listItem) {
            // Every item is enabled or disabled together, based on the single
            // can_manage_membership permission.
            return channel.current_user.can_manage_membership;
        }

        public void add(Membership membership) {
            // A membership with any other role is not added, which matches the four roles that are
            // requested.
            switch (membership.role) {
                case owner:
                    owners.add(membership);
                    break;
                case administrator:
                    administrators.add(membership);
                    break;
                case publisher:
                    publishers.add(membership);
                    break;
                case moderator:
                    moderators.add(membership);
                    break;
            }
        }

        public void replace(Membership membership) {
            remove(membership);
            add(membership);
        }

        public void remove(Membership membership) {
            // Removing from every section, not just the one for the current role, also finds a
            // membership whose role changed after it was added; replace depends on this.
            for (Section section : getSections()) {
                section.list.remove(membership);
            }
        }

        public void clear() {
            for (Section section : getSections()) {
                section.list.clear();
            }
        }
    }
}

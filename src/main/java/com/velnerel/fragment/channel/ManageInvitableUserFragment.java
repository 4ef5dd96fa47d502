/*
 * Lets the user search for people who can be invited to a channel and passes the chosen one to a
 * listener. The search item is expanded as soon as the menu is built. Each change of its text
 * clears the list and reloads page 1 for the new token, and the list view's load-more paging
 * fetches later pages for the same token. Tapping a row sends that user, together with this
 * fragment, to whatever OnUserSelectedListener getCallback returns.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.User;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.SearchView;

public class ManageInvitableUserFragment extends BasicListFragment<User> implements
        ListViewEx.OnLoadMoreListener,
        SearchView.OnSearchChanged,
        MenuItem.OnActionExpandListener {

    private Channel channel;

    /**
     * Holds the current search text. While it is null or empty, loadPage sends no request, so the
     * list stays empty until the user types.
     */
    private String searchToken;
    private SearchView searchView;
    /**
     * Kept as its own typed reference and created only once, so onPrepareView reuses the same
     * adapter and its loaded rows when the view is rebuilt.
     */
    private UserAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.empty);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_invitable_user, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // Taken from the model this fragment was started with; loadPage needs the channel's id.
        channel = getModel();

        if (adapter == null) {
            adapter = new UserAdapter();
        }
        setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.select_user, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_users);

        if (searchView == null) {
            searchView = new SearchView(getActivity());
        }

        this.searchView.attach(searchItem, this, true);
        // The item is expanded before the expand listener is set on the next line, so
        // onMenuItemActionExpand returning false cannot veto this first expansion.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSearchChanged(Editable text) {
        searchToken = text.toString();
        // Old rows are cleared and paging is reset before loading. Without this, results for the
        // new token would be appended after the old ones and page numbers would continue from the
        // previous search.
        adapter.list().clear();
        adapter.notifyDataSetChanged();
        listView.setShowProgressBar(true);
        listView.resetPage();
        listView.unblock();
        loadPage(1);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Returning false keeps the action view from collapsing, so closing the search leaves the
        // screen instead.
        back();
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Only refreshes the list; returning false declines the expansion requested through this
        // callback.
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    protected void loadPage(int page) {
        // When the user deletes all the text, this only hides the progress bar that
        // onSearchChanged turned on, and no request is sent.
        if (TextUtils.isEmpty(searchToken)) {
            listView.setShowProgressBar(false);
        } else {
            // Each page is requested with the channel id, the current token and the page number;
            // the adapter's append callback receives the result while the token is still current.
            RestClient.instance().listChannelInvitableUsers(
                    channel.id, searchToken, page, getSearchCallback(searchToken));
        }
    }

    @Override
    protected String getSearch() {
        return searchToken;
    }

    @Override
    public void onDestroyView() {
        // The search view is made with the options menu, which may not have been built yet
        if (searchView != null)
            searchView.detach();
        super.onDestroyView();
    }

    protected class UserAdapter extends AsyncViewAdapter<User> {
        public UserAdapter() {
            super(R.layout.layout_manage_member);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, User user) {
            RoundedImageView avatar = view.findViewById(R.id.manage_user_avatar);
            TextView username = view.findViewById(R.id.manage_user_username);
            TextView fullname = view.findViewById(R.id.manage_user_fullname);

            username.setText(user.username);
            fullname.setText(user.full_name);
            Pictures.load(user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(User user, View view) {
            getCallback(OnUserSelectedListener.class).onUserSelected(user,
                    ManageInvitableUserFragment.this);
        }
    }

    public interface OnUserSelectedListener {
        void onUserSelected(User user, ManageInvitableUserFragment fragment);
    }
}

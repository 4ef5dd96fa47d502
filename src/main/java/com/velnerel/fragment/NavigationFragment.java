/*
 * Drives the side navigation drawer: a profile header for the signed-in user, a list of the user's
 * memberships sorted by channel name, and buttons that open screens. onPrepareView creates the
 * adapter and shows the stored username as a placeholder. onLoad then requests page 1 of the
 * user's memberships and the current user, whose callback saves the user to Settings and fills the
 * header. Dispatcher topics for profile and membership changes repeat those same requests. Every
 * navigation, channel rows included, goes through the overridden startActivity, which closes the
 * drawer and launches the activity after a delay.
 */
package com.velnerel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.SettingsActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.CustomViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.hubs.HubsTabsFragment;
import com.velnerel.model.Membership;
import com.velnerel.model.User;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.UsernameView;

import java.util.Comparator;
import java.util.List;

import retrofit.client.Response;

public class NavigationFragment extends BasicFragment {
	@InjectView(R.id.navigation_profile_avatar) RoundedImageView avatar;
	@InjectView(R.id.navigation_profile_fullname) TextView fullname;
	@InjectView(R.id.navigation_profile_username) UsernameView username;
	@InjectView(R.id.navigation_channels) ListViewEx menu;
    @InjectView(R.id.navigation_profile_newpost) TextView newPost;

	/**
	 * Created in onPrepareView; loadPage passes its refresh callback, so loading must come after
	 * view preparation.
	 */
	private RoleAdapter adapter;

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		adapter = new RoleAdapter();
		// The bar stays visible until RoleAdapter.onLoadFinished hides it; nothing shows it again
		// on later reloads.
		menu.setShowProgressBar(true);
		menu.setAdapter(adapter);
		// The adapter is both the data source and the click listener, so row taps reach
		// RoleAdapter.onItemClick.
		menu.setOnItemClickListener(adapter);

		// Show the stored username until the profile has been loaded
		username.setText(R.string.empty);
		fullname.setText(Settings.instance().getUsername());
	}

	@Override
	protected void onLoad() {
		loadPage(1);
		RestClient.instance().getSelf(new UserCallback());
	}

	private void loadPage(int page) {
		// The adapter's refresh callback receives the result, so each call reloads the list from
		// the given page.
		RestClient.instance().listMembershipsOwn(null, page, adapter.getRefreshCallback());
	}

	private void setUser(User user) {
		// user.avatar is dereferenced here, so the user passed in must carry an avatar.
		Pictures.load(user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
		username.setUser(user);
		fullname.setText(user.getDisplayName());
        // GONE rather than INVISIBLE, so for non-publishers the button also takes no space.
        newPost.setVisibility(user.is_publisher ? View.VISIBLE : View.GONE);
	}

	/**
	 * Overridden with an empty body, so this fragment leaves the action bar as it is.
	 */
	@Override protected void resumeActionBar() { /* Do nothing */ }

	@Handle(Topic.GCM_PROFILE)
	public void refreshSelf(User user) {
		// Only a push about the stored user id triggers a reload; profile updates for other users
		// are ignored.
		if (user.id == Settings.instance().getUserId()) {
			RestClient.instance().getSelf(new UserCallback());
		}
	}

	@Handle(Topic.GCM_MEMBERSHIP)
	public void subscriptionChanged(Membership membership) {
		// The membership argument is not read; any change reloads the list from page 1.
		loadPage(1);
	}

	@OnClick(R.id.navigation_profile_container)
	public void onProfileClick() {
		startActivity(new ModelIntent(getActivity(), MainActivity.class)
                .fragment(ProfileFragment.class, Settings.instance().getUserId()));
	}

    @OnClick(R.id.navigation_home)
    public void onHomeClick() {
        startActivity(new ModelIntent(getActivity(), MainActivity.class).clearStack());
    }

    @OnClick(R.id.navigation_profile_newpost)
    public void onNewPostClick() {
        startActivity(new ModelIntent(getActivity(), PublishActivity.class));
    }

	@OnClick(R.id.navigation_settings)
	public void onSettingsClick() {
		startActivity(new Intent(getActivity(), SettingsActivity.class));
	}

    @OnClick(R.id.navigation_hubs)
    public void onDiscoverClick() {
        startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(HubsTabsFragment.class).clearStack());
    }

    @Override
    public void startActivity(final Intent intent) {
        // The drawer is told to close before anything is launched.
        getCallback(MainActivity.class).closeDrawer();
        // The launch is posted to the menu view 250 ms later, so the drawer has started closing
        // before the new screen appears.
        menu.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the base startActivity explicitly; calling this override again would close
                // the drawer and post once more, without end.
                NavigationFragment.super.startActivity(intent);
            }
        }, 250);
    }

	/**
	 * Rows use layout_navigation_hub, and the adapter sorts its own items by passing itself as the
	 * comparator.
	 */
	private class RoleAdapter extends CustomViewAdapter<Membership> implements Comparator<Membership> {
		public RoleAdapter() {
			super(R.layout.layout_navigation_hub);
			setComparator(this);
		}

		@Override
		protected void updateView(int position, int viewType, ViewHolder view, Membership membership) {
			TextView name  = view.findViewById(R.id.navigation_channel_name);
			ImageView avatar = view.findViewById(R.id.navigation_channel_avatar);

            name.setText(membership.channel.name);
            Pictures.load(membership.channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
		}

		@Override
		public void onItemClick(Membership membership, View view) {
			// Calls the outer startActivity, so opening a channel also closes the drawer first.
			startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, membership.channel.id));
		}

		@Override
		protected void onLoadFinished(List<Membership> models) {
			menu.setShowProgressBar(false);
		}

		@Override
		public int compare(Membership lhs, Membership rhs) {
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
			// letters have lower code points.
			return lhs.channel.name.compareTo(rhs.channel.name);
		}
	}

	private class UserCallback extends RestCallback<User> {
		@Override
		public void onSuccess(User user, Response response) {
			// Settings is updated before the views, so code that later reads Settings sees the
			// fresh user.
			Settings.instance().setUser(user);
			setUser(user);
		}
	}
}

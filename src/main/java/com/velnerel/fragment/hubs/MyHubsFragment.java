/*
 * Lists the memberships the user holds, one row per channel, on top of BasicListFragment's paging,
 * which calls loadPage and feeds results through the adapter's append callback. Push messages on
 * the membership topic keep the list current: a create fetches the full membership and appends it,
 * and a delete removes it. A button opens hub creation, and tapping a row opens its channel.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Membership;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;

import retrofit.client.Response;

public class MyHubsFragment extends BasicListFragment<Membership> implements ListViewEx.OnLoadMoreListener {

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_hubs, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		// Only the first view build creates the adapter, and later rebuilds attach the same one,
		// so loaded memberships are kept.
		if (adapter == null) {
			adapter = new ChannelsAdapter();
		}
		setAdapter(adapter);
	}

	@Override
	protected void loadPage(int page) {
		// Every page, the first or a later one, is appended through the same adapter callback, and
		// the first argument is passed as null.
		RestClient.instance().listMembershipsOwn(null, page, adapter.getAppendCallback());
	}

	@OnClick(R.id.channels_channel_create)
	public void onCreateClick() {
		startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(CreateHubFragment.class));
	}

	@Handle(action = GCMMessage.Action.create, value = Topic.GCM_MEMBERSHIP)
	public void onRoleAdded(Membership membership) {
		// Only the id of the pushed membership is used; the full record is fetched from the server
		// and then added at the end of the list.
		RestClient.instance().getMembership(membership.id, new RestCallback<Membership>() {
			@Override
			public void onSuccess(Membership membership, Response response) {
				adapter.list().add(membership);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Handle(action = GCMMessage.Action.delete, value = Topic.GCM_MEMBERSHIP)
	public void onRoleRemoved(Membership membership) {
		// Leaving pushes a membership with only its channel, so the row goes by the channel's id.
		for (Membership listed : adapter.list()) {
			if (ID.equals(listed.channel, membership.channel)) {
				adapter.list().remove(listed);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	public class ChannelsAdapter extends AsyncViewAdapter<Membership> {

		public ChannelsAdapter() {
			super(R.layout.layout_my_hubs_hub);
		}

		@Override
		protected void updateView(int position, int viewType, ViewHolder view, Membership membership) {
			TextView name = view.findViewById(R.id.channels_channel_name);
			TextView description = view.findViewById(R.id.channels_channel_description);
			ImageView avatar = view.findViewById(R.id.channels_channel_avatar);

			// The row's text and image come from the membership's channel, not from the membership
			// itself.
			name.setText(membership.channel.name);
			description.setText(membership.channel.description);

			Pictures.load(membership.channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
		}

		@Override
		public void onItemClick(Membership membership, View view) {
			startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, membership.channel.id));
		}
	}
}

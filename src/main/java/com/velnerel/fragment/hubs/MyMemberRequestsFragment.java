/*
 * Lists the user's pending requests to join channels, one row per request showing the channel's
 * name, description and avatar and the request date. BasicListFragment paging calls loadPage and
 * appends each page through the adapter's callback, and tapping a row opens the requested channel.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.MemberRequest;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;

public class MyMemberRequestsFragment extends BasicListFragment<MemberRequest> implements
		ListViewEx.OnLoadMoreListener {

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_requests, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		// The adapter is created once and reused when the view is rebuilt, so loaded requests are
		// kept.
		if (adapter == null) {
			adapter = new MemberRequestAdapter();
		}
		setAdapter(adapter);
	}

	@Override
	protected void loadPage(int page) {
		// Only requests still in the pending state are fetched.
		RestClient.instance().listMemberRequestsOwn(MemberRequest.State.pending, page, adapter.getAppendCallback());
	}

	public class MemberRequestAdapter extends AsyncViewAdapter<MemberRequest> {

		public MemberRequestAdapter() {
			super(R.layout.layout_my_requests_hub);
		}

		@Override
		protected void updateView(int position, int viewType, ViewHolder view, MemberRequest memberRequest) {
			TextView name = view.findViewById(R.id.channels_channel_name);
			TextView description = view.findViewById(R.id.channels_channel_description);
			TextView date = view.findViewById(R.id.channels_channel_date);
			ImageView avatar = view.findViewById(R.id.channels_channel_avatar);

			name.setText(memberRequest.channel.name);
			description.setText(memberRequest.channel.description);
			// The creation time is formatted with the POST flags, the same style the invitations
			// list uses.
			date.setText(DateFormat.format(getActivity(), memberRequest.created_at, DateFormat.Flags.POST));

			Pictures.load(memberRequest.channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
		}

		@Override
		public void onItemClick(MemberRequest memberRequest, View view) {
			// Navigation uses the id of the channel, not the id of the request.
			startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, memberRequest.channel.id));
		}
	}
}

/*
 * Lists the user's pending invitations and lets each one be accepted or declined in place.
 * BasicListFragment paging calls loadPage, which asks only for the pending state and appends
 * results through the adapter. Each button shows a progress indicator and patches the invitation's
 * state. The shared InvitationCallback then dismisses the progress and either drops the returned
 * invitation from the list on success or shows a toast on failure.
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
import com.velnerel.model.Invitation;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyInvitationsFragment extends BasicListFragment<Invitation> implements ListViewEx.OnLoadMoreListener {

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_invitations, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new InvitationAdapter();
		}
		setAdapter(adapter);
	}

	@Override
	protected void loadPage(int page) {
		// Only pending invitations are requested, so paging never adds accepted or rejected ones.
		RestClient.instance().listInvitationsOwn(Invitation.State.pending, page, adapter.getAppendCallback());
	}

	public class InvitationAdapter extends AsyncViewAdapter<Invitation> {

		public InvitationAdapter() {
			super(R.layout.layout_my_invitations_hub);
		}

		@Override
		protected void updateView(int position, int viewType, ViewHolder view, final Invitation invitation) {
			TextView name = view.findViewById(R.id.channels_channel_name);
			ImageView avatar = view.findViewById(R.id.channels_channel_avatar);
			ImageView cover = view.findViewById(R.id.channels_channel_cover);
			ImageView userAvatar = view.findViewById(R.id.channels_channel_user_avatar);
			TextView userName = view.findViewById(R.id.channels_channel_user_username);
			TextView date = view.findViewById(R.id.channels_channel_date);

			name.setText(invitation.channel.name);
			date.setText(DateFormat.format(getActivity(), invitation.created_at, DateFormat.Flags.POST));
			// The inviter's username is filled into a formatted string resource.
			userName.setText(getString(R.string.s_invites_you_to_become_a_member, invitation.from_user.username));

			Pictures.load(invitation.channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
			Pictures.load(invitation.channel.cover.external_url, R.dimen.resize_cover).into(cover);
			Pictures.load(invitation.from_user.avatar.external_url, R.dimen.resize_avatar).into(userAvatar);

			view.findViewById(R.id.channels_channel_accept).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getHelper().progress(R.string.updating);
					// Each click creates its own callback, so each request removes the invitation
					// it returns.
					RestClient.instance().patchInvitation(invitation.id, Invitation.State.accepted, new InvitationCallback());
				}
			});

			view.findViewById(R.id.channels_channel_decline).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getHelper().progress(R.string.updating);
					RestClient.instance().patchInvitation(invitation.id, Invitation.State.rejected, new InvitationCallback());
				}
			});
		}

		@Override
		public void onItemClick(Invitation invitation, View view) {
			startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, invitation.channel.id));
		}
	}

	/**
	 * Shared by accept and decline, it behaves the same whichever state was sent.
	 */
	private class InvitationCallback extends RestCallback<Invitation> {

		@Override
		public void onSuccess(Invitation invitation, Response response) {
			getHelper().dismissProgress();
			// The invitation returned by the server is removed by equals, so it must compare equal
			// to the listed one for its row to disappear.
			adapter.list().remove(invitation);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(RetrofitError error) {
			getHelper().dismissProgress();
			// On failure the row stays in the list, so the user can press the button again.
			getHelper().toast(R.string.update_failed);
		}
	}
}

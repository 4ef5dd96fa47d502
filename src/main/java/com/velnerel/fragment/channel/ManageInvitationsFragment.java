/*
 * Lists a channel's pending invitations and lets a manager add new ones or cancel them. The invite
 * action appears only for restricted channels whose current user can manage membership, and it
 * opens the invitable-user search in a new activity. A user chosen there goes to a
 * RoleDialogFragment targeted at this fragment, and the new invitation comes back through
 * onUserInvited. Tapping a row stores it in `selected` and opens a confirmation. The confirm
 * callback then sends the cancellation, and the cancel callback just forgets the row.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.fragment.dialog.ConfirmDialogFragment;
import com.velnerel.fragment.dialog.RoleDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Invitation;
import com.velnerel.model.User;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManageInvitationsFragment extends BasicListFragment<Invitation> implements
        ListViewEx.OnLoadMoreListener,
        ManageInvitableUserFragment.OnUserSelectedListener,
        RoleDialogFragment.InvitationListener,
        ConfirmDialogFragment.ConfirmDialogResultListener {

    private Channel channel;
    /**
     * Holds the tapped invitation between onItemClick and the onConfirmed or onCanceled callback;
     * both callbacks reset it to null.
     */
    private Invitation selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.invitations);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_manage_invitations, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        setSubtitle(channel.name);
        if (adapter == null) {
            adapter = new InvitationAdapter();
        }
        setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is added only when both conditions hold; otherwise this fragment adds nothing
        // to the menu.
        if (channel.is_restricted && channel.current_user.can_manage_membership) {
            inflater.inflate(R.menu.invitations, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_users:
                // The channel is passed as the new fragment's model, and
                // ManageInvitableUserFragment reads it in onPrepareView.
                startActivity(new ModelIntent(getActivity()).fragment(ManageInvitableUserFragment.class, channel));
                break;
        }

        // The switch does not consume the item; the result always comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadPage(int page) {
        // Only pending invitations are requested, so a cancelled invitation does not come back
        // when the list is reloaded.
        RestClient.instance().listChannelInvitations(channel.id, Invitation.State.pending, page,
                adapter.getAppendCallback());
    }

    @Override
    public void onUserSelected(User user, ManageInvitableUserFragment fragment) {
        RoleDialogFragment roleDialogFragment = new RoleDialogFragment();
        // ManageMembersFragment passes the existing membership as the third argument; here none is
        // given, because the user is not yet a member.
        roleDialogFragment.set(channel, user, null);
        // This fragment is the dialog's target and implements InvitationListener to receive its
        // result.
        roleDialogFragment.setTargetFragment(this, 0);
        roleDialogFragment.show(getFragmentManager(), null);
    }

    @Override
    public void onUserInvited(Invitation invitation) {
        // The new invitation is appended at the end of the loaded rows, whatever its date.
        adapter.list().add(invitation);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfirmed() {
        getHelper().progress(R.string.deleting);
        // selected.id is read here, before selected is set to null at the end of this method; the
        // request itself completes later in the callback.
        RestClient.instance().patchInvitation(selected.id, Invitation.State.cancelled,
                new RestCallback<Invitation>() {
                    @Override
                    public void onSuccess(Invitation invitation, Response response) {
                        getHelper().dismissProgress();
                        // The invitation returned by the server is removed, not `selected`, which
                        // is cleared right after the request is started.
                        adapter.list().remove(invitation);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().dismissProgress();
                        // On failure the row stays in the list, so the user can tap it and try
                        // again.
                        getHelper().toast(R.string.deletion_failed);
                    }
                });
        selected = null;
    }

    @Override
    public void onCanceled() {
        selected = null;
    }

    private class InvitationAdapter extends AsyncViewAdapter<Invitation> {
        public InvitationAdapter() {
            super(R.layout.layout_manage_invitations_user);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Invitation invitation) {
            RoundedImageView avatar = view.findViewById(R.id.manage_user_avatar);
            TextView username = view.findViewById(R.id.manage_user_username);
            TextView fullname = view.findViewById(R.id.manage_user_fullname);
            TextView date = view.findViewById(R.id.manage_user_date);

            username.setText(invitation.to_user.username);
            fullname.setText(invitation.to_user.full_name);
            date.setText(DateFormat.format(getActivity(), invitation.created_at, DateFormat.Flags.POST));
            Pictures.load(invitation.to_user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(Invitation invitation, View view) {
            ManageInvitationsFragment.this.selected = invitation;
            // Only stores the row and opens the dialog; the answer arrives later in onConfirmed or
            // onCanceled.
            getHelper().confirm(R.string.do_you_want_delete_invitation, R.string.delete);
        }
    }
}

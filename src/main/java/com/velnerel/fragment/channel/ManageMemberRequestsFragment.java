/*
 * Shows a channel's pending membership requests and lets a manager approve or deny each one.
 * Tapping a row opens a ConfirmMemberDialogFragment targeted at this fragment. Its listener
 * callbacks send a patch with the approved or denied state. One callback class handles the reply
 * in both cases: a request that comes back approved or denied is removed from the list, and a
 * failure only shows a toast.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.fragment.dialog.ConfirmMemberDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.MemberRequest;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManageMemberRequestsFragment extends BasicListFragment<MemberRequest> implements
        ListViewEx.OnLoadMoreListener,
        ConfirmMemberDialogFragment.OnMemberRequestListener {

    /**
     * Read from the fragment's model in onPrepareView; its id scopes every request this fragment
     * sends.
     */
    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.members);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_manage_member_requests, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        setSubtitle(channel.name);

        if (adapter == null) {
            adapter = new MemberRequestAdapter();
        }

        setAdapter(adapter);
    }

    @Override
    protected void loadPage(int page) {
        // Only pending requests are fetched, so requests that have already been handled do not
        // reappear after a reload.
        RestClient.instance().listChannelMemberRequests(channel.id, MemberRequest.State.pending, page,
                adapter.getAppendCallback());
    }

    @Override
    public void onRequestApproved(MemberRequest memberRequest) {
        // No progress indicator is shown, and the row stays until MemberRequestCallback receives
        // the updated request.
        RestClient.instance()
                .patchMemberRequest(memberRequest.id, MemberRequest.State.approved, new MemberRequestCallback());
    }

    @Override
    public void onRequestDenied(MemberRequest memberRequest) {
        RestClient.instance()
                .patchMemberRequest(memberRequest.id, MemberRequest.State.denied, new MemberRequestCallback());
    }

    private class MemberRequestAdapter extends AsyncViewAdapter<MemberRequest> {
        public MemberRequestAdapter() {
            super(R.layout.layout_manage_requests_user);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, MemberRequest memberRequest) {
            RoundedImageView avatar = view.findViewById(R.id.manage_user_avatar);
            TextView username = view.findViewById(R.id.manage_user_username);
            TextView fullname = view.findViewById(R.id.manage_user_fullname);
            TextView date = view.findViewById(R.id.manage_user_date);


            username.setText(memberRequest.user.username);
            fullname.setText(memberRequest.user.full_name);
            date.setText(DateFormat.format(getActivity(), memberRequest.created_at, DateFormat.Flags.POST));
            Pictures.load(memberRequest.user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(MemberRequest memberRequest, View view) {
            ConfirmMemberDialogFragment dialogFragment = new ConfirmMemberDialogFragment();
            // The dialog gets the request as its model and this fragment as its target, so it can
            // report back through onRequestApproved or onRequestDenied.
            dialogFragment.setModel(memberRequest);
            dialogFragment.setTargetFragment(ManageMemberRequestsFragment.this, 0);
            dialogFragment.show(getFragmentManager(), null);
        }
    }

    private class MemberRequestCallback extends RestCallback<MemberRequest> {
        @Override
        public void onSuccess(MemberRequest memberRequest, Response response) {
            // The decision depends on the state in the server's reply, not on the state that was
            // asked for. Any other state leaves the row in place, but the list is still refreshed.
            switch (memberRequest.state) {
                case approved:
                case denied:
                    // Removes the returned object; which row matches it depends on the list's own
                    // comparison.
                    adapter.list().remove(memberRequest);
                    break;
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(RetrofitError error) {
            // The row stays in the list, so the same request can be tapped and sent again.
            getHelper().toast(R.string.update_failed);
        }
    }
}

/*
 * Shows a single-choice list of channel roles for one user, then invites the user, changes their
 * role or removes their membership through RestClient. set() has to be called first: it stores
 * channel, user and membership as the model that onCreateDialog reads back. Item.isVisible and the
 * current user's channel permissions decide which roles are listed. Tapping a row only records
 * selectedRole; the positive button compares it with currentRole to choose the request. Results go
 * to the host through RoleListener or InvitationListener, obtained with getCallback.
 */
package com.velnerel.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.velnerel.R;
import com.velnerel.adapter.CustomViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Invitation;
import com.velnerel.model.Membership;
import com.velnerel.model.User;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.CheckedDescriptionView;

import java.io.Serializable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RoleDialogFragment extends BasicDialogFragment
        implements DialogInterface.OnClickListener {

    private Wrapper wrapper;
    /**
     * Null when the user has no membership, which puts the dialog in invite mode.
     */
    private Membership.Name currentRole;
    /**
     * Null means either the "none" row was chosen or nothing has been picked yet.
     */
    private Membership.Name selectedRole;
    private RoleAdapter adapter;

    /**
     * SET
     */

    public RoleDialogFragment set(Channel channel, User user, Membership membership) {
        // Packs the three values into one model object so onCreateDialog can recover them with
        // getModel().
        setModel(new Wrapper(channel, user, membership));
        return this;
    }

    /**
     * DIALOG
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        this.wrapper = getModel();
        this.currentRole = wrapper.membership == null ? null : wrapper.membership.role;
        this.selectedRole = currentRole;

        adapter = new RoleAdapter();

        // Only visible items are added, so adapter positions differ from enum ordinals; onClick
        // therefore resolves positions through the adapter.
        for (Item item : Item.values())
            if (item.isVisible(wrapper.channel, wrapper.membership))
                adapter.list().add(item);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(wrapper.user.username);
        // Preselects the current role. For example, in a restricted channel where owner and
        // administrator are hidden, the list is publisher, moderator, member, none, so a
        // participant gets index 2. In invite mode the "none" row is hidden, so indexOf(null)
        // gives -1 and no row is checked.
        dialog.setSingleChoiceItems(adapter, adapter.indexOf(selectedRole), this);
        dialog.setNegativeButton(R.string.cancel, null);

        // Without a membership there is nothing to save, so the positive button sends an
        // invitation instead.
        if (wrapper.membership == null)
            dialog.setPositiveButton(R.string.invite, new InviteCallback());
        else
            dialog.setPositiveButton(R.string.save, new SaveCallback());

        return dialog.create();
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // The position refers to the filtered adapter list, not to Item.values().
        Item item = adapter.getItem(position);
        // Only records the choice; no request is sent until the positive button is pressed.
        selectedRole = item.role;
    }

    /**
     * LISTENERS
     */

    public void onSetRole(Channel channel, User user, Membership.Name setTo) {

        // The progress indicator is dismissed in both the success and the failure branch.
        getHelper().progress(R.string.updating);

        RestClient.instance().putMembership(
                channel.id,
                user.id,
                setTo,
                new RestCallback<Membership>() {

                    @Override
                    public void onSuccess(Membership membership, Response response) {
                        getHelper().dismissProgress();
                        // The host must implement RoleListener, or getCallback cannot supply it.
                        getCallback(RoleListener.class).onRoleUpdated(membership);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().toast(R.string.update_failed);
                        getHelper().dismissProgress();
                    }

                });
    }

    public void onDeleteRole(Membership membership) {

        getHelper().progress(R.string.updating);

        // Deletes by membership id only; channel and user are not needed for this call.
        RestClient.instance().deleteMembership(
                membership.id,
                new RestCallback<Void>() {

                    @Override
                    public void onSuccess(Void v, Response response) {
                        getHelper().dismissProgress();
                        // The response body is Void, so the listener receives the membership the
                        // dialog started with.
                        getCallback(RoleListener.class).onRoleDeleted(membership);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().dismissProgress();
                        getHelper().toast(R.string.update_failed);
                    }

                });
    }

    /**
     * INVITATION
     */

    public void onInviteUser(Channel channel, User user, Membership.Name role) {

        getHelper().progress(R.string.updating);

        // The invitation carries the chosen role, so the role applies once it is accepted.
        RestClient.instance().postInvitation(
                channel.id,
                user.id,
                role,
                new RestCallback<Invitation>() {

                    @Override
                    public void onSuccess(Invitation invitation, Response response) {
                        getHelper().dismissProgress();
                        getCallback(InvitationListener.class).onUserInvited(invitation);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().dismissProgress();
                        getHelper().toast(R.string.invitation_failed);
                    }

                });
    }

    /**
     * CALLBACKS
     */

    public interface RoleListener {
        public void onRoleDeleted(Membership membership);

        public void onRoleUpdated(Membership membership);
    }

    public interface InvitationListener {
        public void onUserInvited(Invitation invitation);
    }

    /**
     * ADAPTER
     */

    private class RoleAdapter extends CustomViewAdapter<Item> {

        public RoleAdapter() {
            super(R.layout.layout_contributors_role_singlechoise);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Item item) {

            CheckedDescriptionView name = (CheckedDescriptionView) view.getView();
            name.getTitle().setText(item.title);
            name.getDescription().setText(item.description);
        }

        /**
         * Returns the first row whose role matches, or -1. A null role matches the "none" row only
         * if that row is visible.
         */
        public int indexOf(Membership.Name role) {
            for (int i = 0; i < list().size(); i++)
                if (list().get(i).role == role)
                    return i;
            return -1;
        }

    }

    /**
     * ITEMS
     */

    public static enum Item {

        /**
         * Declaration order sets the display order of the list.
         */
        owner(Membership.Name.owner,
                R.string.owner,
                R.string.owner_description),

        administrator(Membership.Name.administrator,
                R.string.administrator,
                R.string.administrator_description),

        publisher(Membership.Name.publisher,
                R.string.publisher,
                R.string.publisher_description),

        moderator(Membership.Name.moderator,
                R.string.moderator,
                R.string.moderator_description),

        /**
         * Shown as "member" but maps to the participant role.
         */
        member(Membership.Name.participant,
                R.string.member,
                R.string.member_description),

        /**
         * Its null role makes SaveCallback delete the membership instead of updating it.
         */
        none(null,
                R.string.none_role,
                R.string.none_role_description);

        public Membership.Name role;
        public int title;
        public int description;

        private Item(Membership.Name role, @StringRes int title, @StringRes int description) {
            this.role = role;
            this.title = title;
            this.description = description;
        }

        /**
         * The "none" row needs an existing membership in a restricted channel. Owner and
         * administrator need an existing membership plus can_manage_administration. The rest need
         * only can_manage_membership, with or without a membership.
         */
        private boolean isVisible(Channel channel, Membership membership) {
            switch (this) {
                case none:
                    return membership != null && channel.is_restricted;
                case owner:
                case administrator:
                    return membership != null && channel.current_user.can_manage_administration;
                default:
                    return channel.current_user.can_manage_membership;
            }
        }
    }


    /**
     * WRAPPER
     */


    private class Wrapper implements Serializable {

        /**
         * Any of these may be null; only membership is checked for null before use.
         */
        private final Channel channel;
        private final User user;
        private final Membership membership;

        public Wrapper(Channel channel, User user, Membership membership) {
            this.channel = channel;
            this.user = user;
            this.membership = membership;
        }
    }

    /**
     * CALLBACKS
     */

    private class InviteCallback implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // In invite mode a null selection means no row was picked, so pressing Invite sends
            // nothing.
            if (selectedRole != null)
                onInviteUser(wrapper.channel, wrapper.user, selectedRole);
        }
    }

    private class SaveCallback implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Null deletes the membership, a different role updates it, and the unchanged role
            // sends no request.
            if (selectedRole == null)
                onDeleteRole(wrapper.membership);
            else if (selectedRole != currentRole)
                onSetRole(wrapper.channel, wrapper.user, selectedRole);
        }
    }

}

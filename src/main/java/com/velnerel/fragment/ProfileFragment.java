/*
 * Shows a user's profile as a dialog, with a name, full name, description and avatar, and below
 * them a list of the user's channel memberships split into two sections. onLoad starts two
 * independent requests: one fills the header through setUser, the other feeds ChannelsAdapter
 * through RolesCallback. For the signed-in user's own profile, tapping the avatar starts a pick,
 * upload and patch sequence that ends by pushing the new user on the GCM_PROFILE topic, which
 * onProfileChanged handles by refetching. For other users, a popup menu offers report, block and
 * unblock. onLoad reads isMyProfile, so it relies on onPrepareView having run first.
 */
package com.velnerel.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.adapter.SectionViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.fragment.dialog.ReportDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Ignore;
import com.velnerel.model.Image;
import com.velnerel.model.Membership;
import com.velnerel.model.RestList;
import com.velnerel.model.User;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.UsernameView;

import java.io.File;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ProfileFragment extends BasicFragment
        implements ImagePickerDialogFragment.ImagePickerListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Passed to the image picker through setTargetFragment; onImageArrived matches it to route the
     * picked image into uploadAvatar.
     */
    private static final int REQUEST_EDIT_AVATAR = 3;

    @InjectView(R.id.profile_avatar) ImageView profileAvatar;
    @InjectView(R.id.profile_name) UsernameView profileName;
    @InjectView(R.id.profile_fullname) TextView fullname;
    @InjectView(R.id.profile_description) TextView description;
    @InjectView(R.id.profile_subscriptions) ListViewEx subscriptions;
    @InjectView(R.id.profile_menu) ImageButton options;
    @InjectView(R.id.profile_edit) ImageButton edit;

    private ChannelsAdapter adapter;
    /**
     * Stays null until getUser succeeds; the edit, menu, block and upload paths all dereference
     * it.
     */
    private User user = null;
    private boolean isMyProfile = false;

    @Override
    public boolean getShowsDialog() {
        // Forces the fragment to display as a dialog, which is why a channel click calls dismiss
        // before opening the channel.
        return true;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper later switches this layout to content or to an error from onLoad's getUser
        // callbacks.
        return getHelper().wrapAsync(R.layout.fragment_profile, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // The adapter is kept when the view is recreated, so memberships already added are not
        // lost; the new list view is simply given the same adapter.
        if (adapter == null) {
            adapter = new ChannelsAdapter();
        }
        subscriptions.setAdapter(adapter);
        subscriptions.setOnItemClickListener(adapter);
        // For example, a model id of 42 with a stored user id of 42 marks the profile as the
        // viewer's own.
        isMyProfile = getModelId() == Settings.instance().getUserId();
    }

    @Override
    public void onLoad() {
        long userId = getModelId();
        // The two requests are not ordered, so memberships may be listed before the header is
        // filled.
        RestClient.instance().getUser(userId, new RestCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                setUser(user);
                // Rebuilding the options menu runs onCreateOptionsMenu, which can only choose
                // between the edit and options buttons once user is set.
                getActivity().invalidateOptionsMenu();
                getHelper().displayContent();
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().displayError();
            }
        });
        if (isMyProfile) {
            RestClient.instance().listMembershipsOwn(null, 1, new RolesCallback());
        } else {
            RestClient.instance().listMemberships(userId, null, 1, new RolesCallback());
        }
    }

    private void setUser(User user) {
        this.user = user;
        profileName.setUser(user);
        fullname.setText(user.getDisplayName());
        description.setText(user.description);
        Pictures.load(user.avatar.external_url, R.dimen.resize_cover).into(profileAvatar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Own profile can be edited; other profiles get the block/report menu instead
        if (user != null) {
            // Until the user has loaded, both buttons keep whatever visibility the layout gives
            // them.
            edit.setVisibility(isMyProfile ? View.VISIBLE : View.GONE);
            options.setVisibility(isMyProfile ? View.GONE : View.VISIBLE);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Handle(Topic.GCM_PROFILE)
    public void onProfileChanged(User user) {
        // The pushed user is not used; for the own profile, a fresh copy is fetched from the
        // server instead, and on other profiles the event is ignored.
        if (isMyProfile) {
            RestClient.instance().getSelf(new RestCallback<User>() {
                @Override
                public void onSuccess(User user, Response response) {
                    ProfileFragment.this.setUser(user);
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    @OnClick(R.id.profile_avatar)
    public void onEditAvatar() {
        if (isMyProfile) {
            ImagePickerDialogFragment imagePicker = new ImagePickerDialogFragment()
                    .setCropWithRatio(Image.ImageType.avatar.width, Image.ImageType.avatar.height);
            imagePicker.setTargetFragment(this, REQUEST_EDIT_AVATAR);
            imagePicker.show(getFragmentManager());
        }
    }

    @OnClick(R.id.profile_edit)
    public void onEditProfileClicked() {
        EditProfileFragment editProfile = new EditProfileFragment();
        editProfile.setModel(user);
        editProfile.show(getFragmentManager(), null);
    }

    @OnClick(R.id.profile_menu)
    public void onMenuClicked(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.profile);
        // Each item's visibility comes from the current viewer's flags on this user, so report
        // disappears once has_reported is true.
        popup.getMenu().findItem(R.id.action_block).setVisible(user.current_user.can_ignore);
        popup.getMenu().findItem(R.id.action_unblock).setVisible(user.current_user.has_ignored);
        popup.getMenu().findItem(R.id.action_report).setVisible(!user.current_user.has_reported);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_report: {
                ReportDialogFragment reportDialog = new ReportDialogFragment();
                reportDialog.setModel(user);
                reportDialog.show(getFragmentManager(), null);
                break;
            }
            case R.id.action_block: {
                blockUser();
                break;
            }
            case R.id.action_unblock: {
                unblockUser();
                break;
            }
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    private void blockUser() {
        RestClient.instance().putIgnoreUser(user.id, new RestCallback<Ignore>() {
            @Override
            public void onSuccess(Ignore result, Response response) {
                // Only the local flag changes, so the next popup shows the unblock item without
                // reloading the user.
                user.current_user.has_ignored = true;
                getHelper().toast(R.string.user_has_been_blocked);
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().toast(R.string.update_failed);
            }
        });
    }

    private void unblockUser() {
        RestClient.instance().deleteIgnoreUser(user.id, new RestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Response response) {
                user.current_user.has_ignored = false;
                getHelper().toast(R.string.user_has_been_unblocked);
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().toast(R.string.update_failed);
            }
        });
    }

    @Override
    public void onImageArrived(Uri uri, int requestCode) {
        // Only the avatar request code is handled; images for any other code are ignored.
        switch (requestCode) {
            case REQUEST_EDIT_AVATAR:
                uploadAvatar(uri);
                break;
        }
    }

    private void uploadAvatar(final Uri uri) {
        // The progress indicator is dismissed on every failure path and on final success, but not
        // between the two requests.
        getHelper().progress(R.string.uploading);
        String type = Image.ImageType.avatar.name();
        // Uploading takes two steps: first the file at the uri's path is posted as an image of the
        // avatar type, then the user's avatar is patched to that new image's id.
        RestClient.instance().postImage(new TypedFile("image/*", new File(uri.getPath())), type, new RestCallback<Image>() {
            @Override
            public void onSuccess(final Image image, Response response) {
                RestClient.instance().patchUserAvatar(user.id, image.id, new RestCallback<User>() {
                    @Override
                    public void onSuccess(User user, Response response) {
                        getHelper().dismissProgress();
                        // Pushing on GCM_PROFILE reaches onProfileChanged, which refetches the own
                        // profile and refreshes the header with the new avatar.
                        NanoEventBus.push(Topic.GCM_PROFILE, GCMMessage.Action.update, user);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().dismissProgress();
                        getHelper().toast(R.string.avatar_update_failed);
                    }
                });
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                // The message shown comes from the parsed error body, not from a fixed string.
                GeneralError generalError = getError(error, GeneralError.class);
                getHelper().toast(generalError.findMessage());
            }
        });
    }

    /**
     * Both the own and the by-id membership requests use this callback; results are appended to
     * the sections, never replacing earlier ones.
     */
    public class RolesCallback extends RestCallback<RestList<Membership>> {
        @Override
        public void onSuccess(RestList<Membership> model, Response response) {
            adapter.addAll(model.results);
            adapter.notifyDataSetChanged();
        }
    }

    private class ChannelsAdapter extends SectionViewAdapter<Membership> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ROLE = 1;

        /**
         * These list objects are the ones registered as sections in the constructor, so items that
         * addAll places in them appear after notifyDataSetChanged.
         */
        private UniqueArrayList<Membership> contributorOf = new UniqueArrayList<Membership>();
        private UniqueArrayList<Membership> memberOf = new UniqueArrayList<Membership>();

        public ChannelsAdapter() {
            super(BasicViewAdapter.ViewType.of(VIEW_TYPE_HEADER, R.layout.layout_profile_section_header),
                    BasicViewAdapter.ViewType.of(VIEW_TYPE_ROLE, R.layout.layout_profile_hub));
            // Section order is fixed: "contributing to" comes first, then "member of".
            addSection(getText(R.string.contributing_to), contributorOf);
            addSection(getText(R.string.member_of), memberOf);
        }

        @Override
        public int getItemViewType(int position) {
            ListItem<Membership> item = getItem(position);
            // Section header rows use the header layout, and every other row is a membership shown
            // with the hub layout.
            return item.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ROLE;
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, ListItem<Membership> item) {
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    onHeader(item.section, view);
                    break;
                case VIEW_TYPE_ROLE:
                    Membership role = item.get();
                    onChannel(role.channel, view);
                    break;
            }
        }

        private void onHeader(CharSequence section, ViewHolder view) {
            TextView headerName = view.findViewById(R.id.header);
            headerName.setText(section);
        }

        private void onChannel(Channel channel, ViewHolder view) {
            TextView profileChannelName = view.findViewById(R.id.profile_channel_name);
            ImageView profileChannelIcon = view.findViewById(R.id.profile_channel_icon);

            profileChannelName.setText(channel.name);
            Pictures.load(channel.avatar.external_url, R.dimen.resize_avatar).into(profileChannelIcon);
        }

        @Override
        public void onItemClick(ListItem<Membership> listItem, View view) {
            // The dialog is closed before MainActivity is started for the chosen channel.
            dismiss();
            Membership membership = listItem.get();
            // The intent asks MainActivity to show ChannelFragment for this membership's channel
            // id.
            startActivity(new ModelIntent(getActivity(), MainActivity.class)
                    .fragment(ChannelFragment.class, membership.channel.id));
        }

        // Participants are listed as "member of", every other role as "contributing to"
        private void addAll(List<Membership> roles) {
            for (Membership role : roles) {
                // With the constant on the left, a membership whose role is null goes to
                // contributorOf without throwing.
                if (Membership.Name.participant == role.role) {
                    memberOf.add(role);
                } else {
                    contributorOf.add(role);
                }
            }
        }
    }
}

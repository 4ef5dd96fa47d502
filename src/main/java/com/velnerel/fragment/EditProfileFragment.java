/*
 * Shows, as a dialog, a form for editing a user's full name and description and for changing their
 * password. onPrepareView takes the User model, fills the two text fields and keeps the user so
 * both submit handlers can send its id to the REST client. Each request runs asynchronously behind
 * a progress indicator that is dismissed on either reply; success goes back, and failure toasts
 * the message from the parsed GeneralError. A successful profile update is also pushed on the
 * event bus under GCM_PROFILE.
 */
package com.velnerel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.User;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileFragment extends BasicFragment {

    /**
     * Set in onPrepareView; both submit methods read its id, so they depend on the view having
     * been prepared first.
     */
    private User user;

    @InjectView(R.id.edit_profile_full_name)            EditText fullName;
    @InjectView(R.id.edit_profile_about)                EditText about;
    @InjectView(R.id.edit_profile_current_password)     EditText currentPassword;
    @InjectView(R.id.edit_profile_new_password)         EditText newPassword;
    @InjectView(R.id.edit_profile_new_password_repeat)  EditText repeatPassword;

    /**
     * Returning true makes the fragment display as a dialog rather than embedded in the activity's
     * layout.
     */
    @Override
    public boolean getShowsDialog() {
        return true;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        user = getModel();
        fullName.setText(user.full_name);
        about.setText(user.description);
    }

    @OnClick(R.id.edit_profile_update_profile)
    public void onSubmitProfile() {
        getHelper().hideKeyboard();
        getHelper().progress(getString(R.string.updating_profile));

        // Both values are sent exactly as typed, including empty strings.
        String fullName = this.fullName.getText().toString();
        String description = about.getText().toString();

        RestClient.instance().patchUser(user.id, fullName, description, new RestCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                getHelper().dismissProgress();
                // The pushed User is the server's response rather than the local copy, so
                // subscribers receive what the server stored.
                NanoEventBus.push(Topic.GCM_PROFILE, GCMMessage.Action.update, user);
                back();
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                GeneralError formError = getError(error, GeneralError.class);
                getHelper().toast(formError.findMessage());
            }
        });
    }

    @OnClick(R.id.edit_profile_change_password)
    public void onSubmitPassword() {
        String oldPassword = currentPassword.getText().toString();
        String newPassword = this.newPassword.getText().toString();
        String repeatNewPassword = repeatPassword.getText().toString();

        // Only the two new entries are compared locally: "abc1" against "abc2" sets an error on
        // the repeat field and sends nothing, while the current password is passed through
        // unchecked.
        if (!newPassword.equals(repeatNewPassword)) {
            repeatPassword.setError(getString(R.string.passwords_dont_match));
        }
        else {
            // Unlike the profile submit, this path does not hide the keyboard before showing
            // progress.
            getHelper().progress(R.string.setting_password);
            RestClient.instance().postChangePassword(user.id, oldPassword, newPassword,

                    new RestCallback<Void>() {
                @Override
                public void onSuccess(Void unused, Response response) {
                    getHelper().dismissProgress();
                    getHelper().toast(getString(R.string.password_has_been_changed));
                    back();
                }

                @Override
                public void onFailure(RetrofitError error) {
                    getHelper().dismissProgress();
                    GeneralError formError = getError(error, GeneralError.class);
                    getHelper().toast(formError.findMessage());
                }
            });
        }
    }
}

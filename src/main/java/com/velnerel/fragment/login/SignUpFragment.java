/*
 * Collects a username, email and password, posts them as a sign-up, and on success signs in with
 * the same password before storing the session and opening the main activity. The email field
 * autocompletes from addresses supplied by the helper, but only after the GET_ACCOUNTS permission
 * is granted. Sign-up failures are mapped back onto the matching inputs as error messages.
 * Pressing GO on the password keyboard goes down the same path as the submit button.
 */
package com.velnerel.fragment.login;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.TaskIntent;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.model.errors.SignUpError;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.util.HashSet;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpFragment extends BasicFragment {

    /**
     * Ties the permission result back to this request in onAllPermissionsGranted.
     */
    private static final int REQUEST_CONTACTS = 33;

    @InjectView(R.id.signup_email) AutoCompleteTextView email;
    @InjectView(R.id.signup_username) EditText username;
    @InjectView(R.id.signup_password) EditText password;

    /**
     * Belongs to the fragment rather than the view, so it is created once and attached to each new
     * email view.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        if (adapter == null)
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        email.setAdapter(adapter);

        // The addresses are loaded only when the grant comes back through onAllPermissionsGranted
        // with REQUEST_CONTACTS.
        requestPermissions(REQUEST_CONTACTS, new String[]{Manifest.permission.GET_ACCOUNTS});
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        if (requestCode == REQUEST_CONTACTS) {
            HashSet<String> emails = getHelper().emails();
            // The adapter outlives the view, so a new view's grant refills it rather than adding again
            adapter.clear();
            adapter.addAll(emails);
            // Prefills only when the user has typed nothing. For example, with two known addresses
            // and an empty field, the first address is filled in, while any existing text is left
            // alone.
            if (!adapter.isEmpty() && email.length() == 0)
                email.setText(adapter.getItem(0));
        }
    }

    @OnEditorAction(R.id.signup_password)
    public boolean onEditorAction(int action) {
        // Returning true consumes GO. Any other action returns false, so the TextView applies its
        // default handling.
        if (action == EditorInfo.IME_ACTION_GO) {
            onSubmit();
            return true;
        }
        return false;
    }

    @OnClick(R.id.signup_submit)
    public void onSubmit() {
        // On failure the progress indicator is dismissed in SignUpCallback; the success path moves
        // on to sign-in with it still showing.
        getHelper().progress(R.string.signing_up);
        RestClient.instance().postSignUp(
                username.getText(),
                email.getText(),
                password.getText(),
                new SignUpCallback());
    }

    private class SignUpCallback extends RestCallback<User> {

        @Override public void onSuccess(User user, Response response) {
            // Reads the password from the field again, so the field must still hold the sign-up
            // password when this response arrives.
            RestClient.instance().postSignIn(
                    user.username, password.getText(), "YOUR_CLIENT_ID",
                    new SignInCallback(user));
        }

        @Override
        public void onFailure(RetrofitError error) {
            getHelper().dismissProgress();
            // Leaves the inputs untouched when the error body does not parse into a SignUpError.
            SignUpError response = getError(error, SignUpError.class);
            if (response != null) {
                // Only the first message for each field is shown. Each later match takes focus
                // again, so with both username and password errors the password field ends up
                // focused. A non-field error is also put on the password, replacing that field's
                // own message.
                if (response.username != null)
                    setErrorAndFocus(username, response.username.get(0));
                if (response.email != null)
                    setErrorAndFocus(email, response.email.get(0));
                if (response.password != null)
                    setErrorAndFocus(password, response.password.get(0));
                if (response.non_field_errors != null)
                    setErrorAndFocus(password, response.non_field_errors.get(0));
            }
        }
    }

    private class SignInCallback extends RestCallback<UserAuth> {
        /**
         * Keeps the user from the sign-up response, because sign-in yields only the auth data and
         * both are stored together.
         */
        private final User user;

        public SignInCallback(User user) {
            this.user = user;
        }

        @Override public void onSuccess(UserAuth userAuth, Response response) {
            Settings.instance().setUser(user, userAuth);
            startActivity(new TaskIntent(getActivity(), MainActivity.class));
        }
    }

    public void setErrorAndFocus(EditText editText, CharSequence error) {
        // Callbacks can arrive after reset has nulled the injected fields, so a null input is
        // skipped instead of dereferenced.
        if (editText != null) {
            editText.setError(error);
            editText.requestFocus();
        }
    }
}

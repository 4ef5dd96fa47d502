/*
 * Signs a user in either with identification and password or through a Facebook login. Both paths
 * end in SignInCallback once an access token arrives. SelfCallback then fetches the user with that
 * token as a Bearer header, saves the user and token in Settings, and starts MainActivity through
 * a TaskIntent. Each failure step dismisses the progress.
 */
package com.velnerel.fragment.login;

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

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.activity.basic.TaskIntent;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.model.errors.SignInError;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.util.HashSet;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main Login fragment
 *
 */
public class SignInFragment extends BasicFragment {

    @InjectView(R.id.signin_username)
    AutoCompleteTextView identification;

    @InjectView(R.id.signin_password)
    EditText password;

    /**
     * Built only once, from the emails available at that time, and reused when the view is
     * rebuilt.
     */
    private ArrayAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // The helper's stored emails become the autocomplete suggestions for the identification
        // field.
        HashSet<String> emails = getHelper().emails();

        if (adapter == null)
            adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1,
                    emails.toArray(new String[emails.size()]));

        identification.setAdapter(adapter);
        // The login button of the layout logs in through the LoginManager, whose result the host hands on
        LoginManager.getInstance().registerCallback(((LoginActivity) getActivity()).getCallbackManager(),
                new FacebookLoginCallback());
    }

    @OnEditorAction(R.id.signin_password)
    public boolean onEditorAction(int actionId) {
        // Only the Go action submits. Other actions return false.
        if (actionId != EditorInfo.IME_ACTION_GO)
            return false;

        onSubmit();
        return true;
    }

    @OnClick(R.id.signin_submit)
    public void onSubmit() {
        // The keyboard is hidden and progress is shown before the request. The failure paths of
        // both callbacks dismiss it.
        getHelper().hideKeyboard();
        getHelper().progress(R.string.signing_in);

        RestClient.instance().postSignIn(identification.getText(),
                password.getText(),
                "YOUR_CLIENT_ID",
                new SignInCallback());
    }

    @OnClick(R.id.signin_create)
    public void onCreateAccount() {
        // Both links open their fragment through a ModelIntent built on the current activity.
        startActivity(new ModelIntent(getActivity()).fragment(SignUpFragment.class));
    }

    @OnClick(R.id.signin_restore_password)
    public void onRestorePassword() {
        startActivity(new ModelIntent(getActivity()).fragment(RestorePasswordFragment.class));
    }

    /**
     * Backend to retrieve information from social SDK and send them to the RestAdapter
     */
    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The Facebook token is exchanged for the app's own token and then continues through
            // the same SignInCallback as a password sign-in.
            RestClient.instance().postSocialToken(UserAuth.Backend.facebook,
                    loginResult.getAccessToken().getToken(),
                    "YOUR_CLIENT_ID",
                    new SignInCallback());
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            getHelper().toast(exception.getMessage());
        }
    }

    /**
     * Handles the token response by requesting the user who owns the token, passing the UserAuth
     * along so both can be stored together.
     */
    private class SignInCallback extends RestCallback<UserAuth> {
        @Override
        public void onSuccess(UserAuth userAuth, Response response) {
            RestClient.instance().getSelf("Bearer " + userAuth.access_token, new SelfCallback(userAuth));
        }

        @Override
        public void onFailure(RetrofitError error) {
            getHelper().dismissProgress();

            // The error body is parsed into SignInError, and its error_description is toasted.
            SignInError response = getError(error, SignInError.class);
            getHelper().toast(response.error_description);
        }
    }

    private class SelfCallback extends RestCallback<User> {
        final UserAuth userAuth;

        public SelfCallback(UserAuth userAuth) {
            this.userAuth = userAuth;
        }

        @Override
        public void onSuccess(User user, Response restResponse) {
            // The user and token are saved before MainActivity starts.
            Settings.instance().setUser(user, this.userAuth);

            startActivity(new TaskIntent(getActivity(), MainActivity.class));
        }

        @Override
        public void onFailure(RetrofitError error) {
            getHelper().dismissProgress();
        }
    }
}

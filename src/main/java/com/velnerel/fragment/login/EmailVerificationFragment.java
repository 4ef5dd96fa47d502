/*
 * Verifies a user's email from the path of the link that opened the activity. The second and third
 * path segments are taken as the user id and the token, and onLoad posts them right away. After a
 * failure, the button bar shows child 0 with the retry option. The initial state and success both
 * show child 1.
 */
package com.velnerel.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.errors.EmailVerifyError;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailVerificationFragment extends BasicFragment {

    /**
     * Filled from the link in onPrepareView. Both stay null when the path does not have exactly
     * three segments.
     */
    String userId = null;
    String token = null;

    @InjectView(R.id.email_verification_button_bar)
    ViewAnimator emailVerificationButtonBar;

    @InjectView(R.id.email_verification_message)
    TextView emailVerificationMessage;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // Child 1 is shown before any request is made. It is the same child that success shows.
        emailVerificationButtonBar.setDisplayedChild(1);

        // For example, the path /v/42/abc gives the segments [v, 42, abc]. Index 1 becomes the
        // user id and index 2 the token.
        List<String> segments = getActivity().getIntent().getData().getPathSegments();
        if (segments.size() != 3) {
            emailVerificationMessage.setText(R.string.invalid_verification_url);
            return;
        }

        userId = segments.get(1);
        token = segments.get(2);
    }

    @Override
    protected void onLoad() {
        // The first attempt goes through the same method the retry button calls.
        onTryAgain();
    }

    @OnClick(R.id.email_verification_continue)
    public void onContinue() {
         back();
    }

    @OnClick(R.id.email_verification_try_again)
    public void onTryAgain() {
        // The progress shown here is dismissed in both callback branches.
        getHelper().progress(R.string.verifying_email);
        RestClient.instance().postVerifyEmail(userId, token, new RestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Response response) {
                getHelper().dismissProgress();
                emailVerificationMessage.setText(R.string.verifying_success);
                emailVerificationButtonBar.setDisplayedChild(1);
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                // getError parses the failure body into EmailVerifyError. If that yields null, the
                // retry child still appears but the message keeps its earlier text. Otherwise the
                // first non-field error is formatted into verifying_error.
                EmailVerifyError err = getError(error, EmailVerifyError.class);
                emailVerificationButtonBar.setDisplayedChild(0);
                if (err != null)
                    emailVerificationMessage.setText(getString(R.string.verifying_error, err.non_field_errors.get(0)));
            }
        });
    }
}

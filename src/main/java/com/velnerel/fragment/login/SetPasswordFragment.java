/*
 * Sets a new password for the user and token carried in the path of the link that opened the
 * activity. It sends path segments 1 and 2 together with the typed password. Success toasts the
 * first message of the response and goes back. Failure shows the first message as the password
 * field's error.
 */
package com.velnerel.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.errors.RestorePasswordError;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetPasswordFragment extends BasicFragment {

    @InjectView(R.id.set_password_password)
    EditText password;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {

    }

    @OnClick(R.id.set_password_submit)
    public void onSubmit() {
        // Progress is shown before the path is checked, which is why the early return dismisses
        // it.
        getHelper().progress(R.string.setting_password);
        List<String> segments = getActivity().getIntent().getData().getPathSegments();
        // Unlike email verification, more than three segments are accepted here, and only indexes
        // 1 and 2 are read. For example, [s, 42, abc, x] still works.
        if (segments.size() < 3) {
            // A link without the user and token segments can set no password
            getHelper().dismissProgress();
            getHelper().toast(R.string.invalid_verification_url);
            return;
        }

        String newPassword = password.getText().toString();

        RestClient.instance().postSetPassword(segments.get(1), segments.get(2), newPassword,
            new RestCallback<RestorePasswordError>() {
                @Override
                public void onSuccess(RestorePasswordError restorePasswordError, Response response) {
                    getHelper().dismissProgress();
                    getHelper().toast(restorePasswordError.getFirstError());
                    back();
                }
                @Override
                public void onFailure(RetrofitError error) {
                    getHelper().dismissProgress();
                    RestorePasswordError response = getError(error, RestorePasswordError.class);
                    // The error appears on the field itself, so the user can retype without
                    // leaving the screen.
                    password.setError(response.getFirstError());
                }
            });
    }

}

/*
 * Asks the server to restore the password for the typed identification. The Go key on the field
 * and the submit button both lead to onSubmit. Either outcome dismisses the progress and toasts
 * the first message of a RestorePasswordError body. Only success goes back.
 */
package com.velnerel.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.errors.RestorePasswordError;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestorePasswordFragment extends BasicFragment {

    @InjectView(R.id.restore_password_identification)
    EditText identification;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restore_password, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {

    }

    @OnEditorAction(R.id.restore_password_identification)
    public boolean onEditorAction(int actionId) {
        // Any action other than Go returns false, which leaves the field's default handling in
        // place.
        if (actionId != EditorInfo.IME_ACTION_GO)
            return false;

        onSubmit();
        return true;
    }

    @OnClick(R.id.restore_password_submit)
    public void onSubmit() {
        getHelper().progress(R.string.restoring_password);
        // The text is sent exactly as typed, including when it is empty.
        String uid = identification.getText().toString();
        RestClient.instance().postRestorePassword(uid, new RestCallback<RestorePasswordError>() {

            @Override
            public void onSuccess(RestorePasswordError restorePasswordError, Response response) {
                getHelper().dismissProgress();
                getHelper().toast(restorePasswordError.getFirstError());
                back();
            }
            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                // The failure body is parsed into the same type, and its first message is toasted.
                // The user stays on the screen.
                RestorePasswordError response = getError(error, RestorePasswordError.class);
                getHelper().toast(response.getFirstError());
            }
        });
    }
}

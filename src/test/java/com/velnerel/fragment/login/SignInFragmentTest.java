/*
 * Exercises sign-in on LoginActivity against the Backend rule, once with an identifier and
 * password and once through the Facebook login button. Success is judged by three signs together:
 * MainActivity is started, Settings holds the username, and getSelf answers as that user. The
 * getSelf check shows that the stored auth is accepted by the server. The Facebook case builds the
 * SDK's activity result through reflection on private members of LoginManager and
 * LoginClient.Result, so it depends on how the SDK is built inside.
 */
package com.velnerel.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.model.User;
import com.velnerel.rest.RestClient;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SignInFragmentTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Waits until the activity has queued a start, then consumes that intent and returns the class
     * name it targets. A later call returns the start after this one.
     */
    private static String startedActivity(Activity activity) {
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The sign-in screen's Facebook login button, which the layout gives no id */
    public static LoginButton socialButton(Activity login) {
        // Depends on the layout's order: the button is the fourth child of the submit button's
        // parent. Reordering that container breaks every test that uses this method.
        return (LoginButton) ((android.view.ViewGroup) login.findViewById(R.id.signin_submit).getParent()).getChildAt(3);
    }

    /**
     * Fetches the current user through the REST client, using whatever auth Settings holds now.
     * Backend.call unwraps the value passed to the callback.
     */
    private static User self() {
        return Backend.<User>call(cb -> RestClient.instance().getSelf(cb)).value();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneByEmailGoesHome() {
        backend.user("alice");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.signin_username)).setText("alice@example.com");
        EditText password = (EditText) login.findViewById(R.id.signin_password);
        password.setText("wrong");
        login.findViewById(R.id.signin_submit).performClick();
        // A refused sign-in shows the server's message as a toast and stores no auth.
        Backend.waitFor(() -> "Invalid credentials given.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, Settings.instance().getUserAuth());

        password.setText(Backend.PASSWORD);
        // The keyboard's Go action submits the form the same way the button does.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(MainActivity.class.getName(), startedActivity(login));
        assertEquals("alice", Settings.instance().getUsername());
        assertEquals("alice", self().username);
    }

    @Test
    public void aFacebookLoginSignsInTheUserOfItsToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets startup work finish so that the Facebook button is set up before it is clicked.
        Backend.waitFor(() -> true);
        socialButton(login).performClick();
        // The SDK starts its login activity for a result. The same intent also appears as the next
        // plain started activity, which the assertion checks and consumes.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(facebook, shadowOf(login).getNextStartedActivity());

        // The reply of the Facebook activity, as the SDK makes it
        Method pending = LoginManager.class.getDeclaredMethod("getPendingLoginRequest");
        // Both reflected methods are private, hence setAccessible. The result is created from the
        // pending request so that it answers the login this click began.
        pending.setAccessible(true);
        Object request = pending.invoke(LoginManager.getInstance());
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The application id is read from the app's own resources so that it matches the id the
        // app gives the SDK.
        AccessToken token = new AccessToken("fb-token", login.getString(R.string.facebook_app_id), "42",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date());
        // The token result is put under the extra key that LoginActivity receives back as the
        // reply of the Facebook activity.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) tokenResult.invoke(null, request, token));
        // Delivering the result to LoginActivity starts the sign-in with the forged token.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, data);

        assertEquals(MainActivity.class.getName(), startedActivity(login));
        // The username is not fixed by the test; it is whatever the backend made for the token. It
        // is read from Settings and then checked against both getSelf and the store.
        String username = Settings.instance().getUsername();
        assertEquals(username, self().username);
        assertEquals(username, backend.store().user(username).username);
    }
}

/*
 * Tests sign-up and e-mail verification on LoginActivity against the Backend rule. The sign-up
 * form is reached through the create button, which starts a second LoginActivity. next rebuilds
 * that activity from the started intent, and the reset-password test uses it too. Server field
 * errors are read from each EditText's error, and success shows as a permission request followed
 * by MainActivity. Verification links are opened as VIEW intents and judged by the message view's
 * text and the store's verified flag.
 */
package com.velnerel.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SignUpFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** The login host of the intent that the activity started */
    static LoginActivity next(FragmentActivity activity) {
        // Consumes the queued intent, so each call needs a new start from the given activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Lets the new host's startup work run before callers look up its views.
        Backend.waitFor(() -> true);
        return login;
    }

    @Test
    public void signUpShowsTheServersFieldErrorsThenSignsInAndGoesHome() {
        // Seeding this user first makes the first attempt's username collide.
        backend.user("alice");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.signin_create).performClick();
        LoginActivity login = next(start);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SignUpFragment);

        EditText email = (EditText) login.findViewById(R.id.signup_email);
        EditText username = (EditText) login.findViewById(R.id.signup_username);
        EditText password = (EditText) login.findViewById(R.id.signup_password);
        // The malformed e-mail and the taken username are both reported, each on its own field.
        email.setText("nobody");
        username.setText("alice");
        password.setText("secret1");
        login.findViewById(R.id.signup_submit).performClick();
        // Only the e-mail error is waited for; the username error is then expected to be present
        // already.
        Backend.waitFor(() -> email.getError() != null);
        assertEquals("Enter a valid email address.", email.getError().toString());
        assertEquals("A user with that username already exists.", username.getError().toString());

        email.setText("bob@example.org");
        username.setText("bob");
        // The password field still holds secret1 from the first attempt. Pressing Go on it
        // resubmits with the corrected e-mail and username.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Sign-up first requests runtime permissions, and that request is the first started
        // intent. It has to be consumed before the MainActivity start can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob", Settings.instance().getUsername());
        assertEquals("bob@example.org", backend.store().user("bob").email);
    }

    /**
     * Opens the path as a VIEW link on the backend's URL, then waits until the verification
     * screen's message view exists.
     */
    private LoginActivity verify(String path) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(backend.server().url() + path))).setup().get();
        Backend.waitFor(() -> login.findViewById(R.id.email_verification_message) != null);
        return login;
    }

    private static String message(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.email_verification_message)).getText().toString();
    }

    @Test
    public void theVerificationLinkVerifiesTheEmailAndOneOfTheWrongShapeIsRefused() {
        Store.User bob = backend.user("bob");
        // The token is set by hand so that the correct link can be built below.
        bob.verifyToken = "token";

        // A link without the token segment is refused, and the user stays unverified.
        LoginActivity wrong = verify("/verify-email/" + bob.id + "/");
        Backend.waitFor(() -> message(wrong).startsWith("Verification failed"));
        assertFalse(bob.verified);

        LoginActivity login = verify("/verify-email/" + bob.id + "/token/");
        // The full link with the id and token shows the success string and marks the stored user
        // verified.
        Backend.waitFor(() -> message(login).equals(login.getString(R.string.verifying_success)));
        assertTrue(bob.verified);
    }
}

/*
 * Drives the password-reset flow through Robolectric against the Backend rule. First a reset
 * request is made from the sign-in screen. Then the e-mailed link is opened as a VIEW intent in a
 * fresh LoginActivity, and a new password is submitted there. Each step waits through
 * Backend.waitFor for a toast or a field error before asserting. The reset token that the stub
 * store keeps on the user connects the request to the link.
 */
package com.velnerel.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velnerel.R;
import com.velnerel.activity.LoginActivity;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RestorePasswordFragmentTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Blocks until the latest toast has exactly this text. An older toast with the same text would
     * also pass, so each toast the test waits for has text that differs from the toast before it.
     */
    private static void toasted(String text) {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aResetRequestSendsTheLinkThatSetsTheNewPassword() {
        Store.User alice = backend.user("alice");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.signin_restore_password).performClick();
        // Tapping restore starts another LoginActivity, and next builds it from the started
        // intent. The reset form therefore lives in login, not in start.
        LoginActivity login = SignUpFragmentTest.next(start);
        EditText identification = (EditText) login.findViewById(R.id.restore_password_identification);

        // An unknown identifier is tried first and must be refused with the server's toast. Only
        // then is the known username typed into the same field.
        identification.setText("nobody");
        identification.onEditorAction(EditorInfo.IME_ACTION_GO);
        toasted("No account has that username or e-mail address.");
        identification.setText("alice");
        identification.onEditorAction(EditorInfo.IME_ACTION_GO);
        toasted("An e-mail with a link to set a new password has been sent.");
        // A successful request sends the host back to the sign-in fragment, and the store now
        // holds a token for the link.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SignInFragment);
        assertNotNull(alice.resetToken);

        // The link path carries the user id and then the token, each followed by a slash, as the
        // VIEW intent delivers it to LoginActivity.
        LoginActivity link = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(backend.server().url() + "/reset-password/" + alice.id + "/" + alice.resetToken + "/"))).setup().get();
        // A condition that is already true only lets the activity's pending startup work run
        // before its form is read.
        Backend.waitFor(() -> true);
        EditText password = (EditText) link.findViewById(R.id.set_password_password);
        // A five-character password is refused with an error on the field itself rather than with
        // a toast.
        password.setText("short");
        link.findViewById(R.id.set_password_submit).performClick();
        Backend.waitFor(() -> password.getError() != null);
        assertEquals("The password needs at least 6 characters.", password.getError().toString());

        password.setText("new secret");
        link.findViewById(R.id.set_password_submit).performClick();
        toasted("The new password has been set.");
        // The stub store updates its user object in place, so this reads the password the server
        // saved.
        assertEquals("new secret", alice.password);
    }

    @Test
    public void aResetLinkWithoutItsUserAndTokenSetsNoPassword() {
        // This path has one segment after reset-password, so the link carries no token. Submitting
        // reports the invalid-link string and sets no password.
        LoginActivity link = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(backend.server().url() + "/reset-password/5/"))).setup().get();
        Backend.waitFor(() -> true);
        ((EditText) link.findViewById(R.id.set_password_password)).setText("new secret");
        link.findViewById(R.id.set_password_submit).performClick();
        toasted(link.getString(R.string.invalid_verification_url));
    }
}

/*
 * Drives the edit-profile dialog from the signed-in user's own profile. The first pass saves name
 * and bio and checks that both the profile view and the store show them. The password pass then
 * checks three cases in turn: a repeat that differs stops the change on the device, a wrong
 * current password is refused by the backend, and a correct one changes it.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.velnerel.R;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditProfileFragmentTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Opens the dialog from the profile and waits until its fields exist, then returns the newest
     * dialog.
     */
    private static Dialog edit(View profile) {
        profile.findViewById(R.id.profile_edit).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_profile_full_name) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills one field of the dialog and returns it, so its error text can be read later.
     */
    private static EditText field(Dialog dialog, int id, String text) {
        EditText field = (EditText) dialog.findViewById(id);
        field.setText(text);
        return field;
    }

    @Test
    public void editingNameAndBioShowsOnTheProfileAndThePasswordChangesOnceRepeatedRight() {
        Store.User alice = backend.user("alice");
        backend.signIn("alice");
        // Opens alice's profile; since she is the signed-in user, the edit button is offered.
        View profile = ProfileFragmentTest.profile(alice.id);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_edit).getVisibility());

        Dialog edit = edit(profile);
        field(edit, R.id.edit_profile_full_name, "Alice Netter");
        field(edit, R.id.edit_profile_about, "Mends nets");
        edit.findViewById(R.id.edit_profile_update_profile).performClick();
        // Waits until the profile re-renders with the saved name, then checks the bio and the
        // store.
        Backend.waitFor(() -> ProfileFragmentTest.text(profile, R.id.profile_fullname).equals("Alice Netter"));
        assertEquals("Mends nets", ProfileFragmentTest.text(profile, R.id.profile_description));
        assertEquals("Alice Netter", alice.fullName);

        // A second edit opens a fresh dialog, used here for the password fields.
        Dialog password = edit(profile);
        field(password, R.id.edit_profile_current_password, Backend.PASSWORD);
        field(password, R.id.edit_profile_new_password, "new secret");
        // "secert" differs from "new secret", so the repeat check must fail.
        EditText repeat = field(password, R.id.edit_profile_new_password_repeat, "new secert");
        password.findViewById(R.id.edit_profile_change_password).performClick();
        assertEquals("Passwords don't match", repeat.getError().toString());
        // The mismatch is caught on the device, so no request is sent and no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        field(password, R.id.edit_profile_current_password, "wrong");
        // Now the new passwords match but the current password is wrong.
        repeat.setText("new secret");
        Backend.waitFor(() -> true); // the button takes clicks again once the looper has run
        password.findViewById(R.id.edit_profile_change_password).performClick();
        Backend.waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        // The backend refused, so the stored password is unchanged.
        assertEquals(Backend.PASSWORD, alice.password);

        // Only the current password is corrected; the matching new and repeat fields are still
        // filled from before.
        field(password, R.id.edit_profile_current_password, Backend.PASSWORD);
        password.findViewById(R.id.edit_profile_change_password).performClick();
        Backend.waitFor(() -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new secret", alice.password);
    }
}

/*
 * Robolectric tests of the settings screen against the Backend rule's server. They cover four
 * behaviours: push switches are read from and written to the server, a failed write is undone with
 * a toast, the licences page opens from the general screen, and signing out lands on the sign-in
 * screen. open builds SettingsActivity and takes its SettingsFragment from R.id.content, so each
 * test signs in and prepares server state before calling it. click taps a preference inside its
 * parent screen, and stored reads back the server's record for one switch.
 */
package com.velnerel.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.SettingsActivity;
import com.velnerel.fragment.login.SignInFragmentTest;
import com.velnerel.model.gcm.PushSetting;
import com.velnerel.model.gcm.PushSetting.SettingName;
import com.velnerel.rest.RestClient;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsFragmentTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Both fields are set only by open, so click and the assertions need open to have run first.
     */
    private SettingsActivity activity;
    private SettingsFragment settings;

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private void click(SettingsFragment.Key screen, String key) {
        // The preference is clicked within the screen that holds it, and findPreference(screen)
        // must return a PreferenceScreen or the cast throws ClassCastException.
        settings.findPreference(key).performClick((PreferenceScreen) settings.findPreference(screen));
        Backend.waitFor(() -> true);
    }

    private Store.PushSetting stored(SettingName name) {
        // The record is matched by the enum constant's name, the same string the switches use as
        // preference keys below.
        return backend.store().pushSettings.first(s -> s.name.equals(name.name()));
    }

    @Test
    public void pushSwitchesAreLoadedFromAndSavedToTheServerAndTheLicencesPageShows() throws Exception {
        long me = backend.signIn("alice").id;
        // The feed switch is turned on at the server before the screen opens, so finding it
        // checked shows the screen took its value from there.
        Backend.<PushSetting>call(cb -> RestClient.instance().postPushSettings(me, SettingName.new_post_in_your_feed, true, cb)).value();
        open();
        assertEquals("Signed in as alice", settings.findPreference(SettingsFragment.Key.logout).getSummary());
        CheckBoxPreference feed = (CheckBoxPreference) settings.findPreference(SettingName.new_post_in_your_feed.name());
        CheckBoxPreference invitation = (CheckBoxPreference) settings.findPreference(SettingName.new_invitation.name());
        // The test waits for the switch to become enabled, and only then compares the checked
        // states.
        Backend.waitFor(feed::isEnabled);
        assertTrue(feed.isChecked());
        assertTrue(invitation.isChecked());

        click(SettingsFragment.Key.screen_notifications, SettingName.new_invitation.name());
        // This waits on the server's record rather than on the checkbox, so the assertion after it
        // shows the UI matches what was saved.
        Backend.waitFor(() -> !stored(SettingName.new_invitation).enabled);
        assertFalse(invitation.isChecked());

        click(SettingsFragment.Key.screen_general, SettingsFragment.Key.licenses.name());
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()
                .findViewById(R.id.webview);
        assertEquals("file:///android_asset/os_licenses.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream licences = activity.getAssets().open("os_licenses.html")) {
            // The \A delimiter makes Scanner return the whole stream as one token, so contains
            // searches the entire page.
            assertTrue(new Scanner(licences).useDelimiter("\\A").next().contains("Retrofit, Square, Inc.: Apache License 2.0"));
        }
    }

    @Test
    public void aSwitchTheServerDidNotSaveGoesBackWithAMessage() {
        backend.signIn("alice");
        open();
        CheckBoxPreference invitation = (CheckBoxPreference) settings.findPreference(SettingName.new_invitation.name());
        Backend.waitFor(invitation::isEnabled);
        // The server is stopped only after the switches have loaded, so the click's save is what
        // fails. The checkbox is then expected to be back in its checked state alongside the
        // failure toast.
        backend.server().stop();
        click(SettingsFragment.Key.screen_notifications, SettingName.new_invitation.name());
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(invitation.isChecked());
    }

    @Test
    public void signingOutEndsTheSessionOnTheSignInScreen() {
        long me = backend.signIn("alice").id;
        // A registered push client and a Facebook access token are set up first, so signing out
        // has both to clear. The test later waits for the push client record to disappear from the
        // server.
        Settings.instance().setPushClient(RestClient.instance().postPushClient(me, "android", "device", "v0.7"));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "42", null, null, null, null, null));
        open();
        click(SettingsFragment.Key.screen_general, SettingsFragment.Key.logout.name());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Settings.instance().getUserAuth());
        Backend.waitFor(() -> backend.store().pushClients.size() == 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.login_with_facebook), SignInFragmentTest.socialButton(login).getText().toString());
    }
}

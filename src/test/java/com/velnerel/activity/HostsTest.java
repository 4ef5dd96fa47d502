/*
 * Checks which activity and fragment handle each way into the app, running the activities under
 * Robolectric against the Backend rule. A test seeds the backend's store and signs in where
 * needed, builds an activity, then reads the fragment in R.id.content or the intent the activity
 * started next. content calls Backend.waitFor with a condition that is already true before it
 * reads the fragment. Texts from loaded data are checked with shows inside waitFor, so each check
 * waits for the text to appear.
 */
package com.velnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.velnerel.testing.FeedScreens.shows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.etc.VideoFactory;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.HomeFragment;
import com.velnerel.fragment.NavigationFragment;
import com.velnerel.fragment.ProfileFragment;
import com.velnerel.fragment.login.SetPasswordFragment;
import com.velnerel.fragment.login.SignInFragment;
import com.velnerel.model.PlayStoreAttribution;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.widget.VideoWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HostsTest {
    /**
     * JUnit builds a new test instance, and so a new Backend, for each test method.
     */
    @Rule public final Backend backend = new Backend();

    private static Fragment content(FragmentActivity activity) {
        Backend.waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Seeds the store with user alice, a channel named Nets made with her, and one text post
     * reading Hello nets; the feed checks look for those two texts.
     */
    private Store.Channel hubWithPost() {
        Store.User alice = backend.user("alice");
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        backend.store().addPost(hub, alice, "text", "Hello nets");
        return hub;
    }

    @Test
    public void signedOutStartShowsSignInAndResetLinksOpenAboveIt() {
        // With no one signed in, MainActivity finishes and starts LoginActivity; the test then
        // builds LoginActivity from that same intent and expects the sign-in form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(content(Robolectric.buildActivity(LoginActivity.class, next).setup().get()) instanceof SignInFragment);

        // The reset link must resolve, through the manifest's intent filters, to LoginActivity,
        // and built from that link it opens SetPasswordFragment instead of the sign-in form.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/reset-password/5/token/"));
        ResolveInfo host = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(LoginActivity.class.getName(), host.activityInfo.name);
        assertTrue(content(Robolectric.buildActivity(LoginActivity.class, link).setup().get()) instanceof SetPasswordFragment);
    }

    @Test
    public void signedInStartShowsTheHomeFeedAndTheDrawer() {
        hubWithPost();
        backend.signIn("alice");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = content(main);
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        assertTrue(home instanceof HomeFragment);
        assertTrue(drawer instanceof NavigationFragment);
        // The post must reach the home feed and the channel name the drawer, so the wait lasts
        // until both views show their text.
        Backend.waitFor(() -> shows(home.getView(), "Hello nets") && shows(drawer.getView(), "Nets"));
    }

    @Test
    public void modelIntentsOpenTheirFragmentWithTheirModelAndClearStackReturnsHome() {
        Store.Channel hub = hubWithPost();
        long me = backend.signIn("alice").id;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment home = content(main);

        // newIntent hands a ModelIntent to the running activity. The channel fragment then fills
        // content with the requested model id, and home stays behind it, hidden, as its target
        // fragment.
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(ChannelFragment.class, hub.id));
        Fragment channel = content(main);
        assertEquals(hub.id, ((ChannelFragment) channel).getModelId());
        assertSame(home, channel.getTargetFragment());
        assertTrue(home.isHidden());
        Backend.waitFor(() -> shows(channel.getView(), "Nets"));

        // clearStack brings back the same home instance, shown again rather than rebuilt.
        controller.newIntent(new ModelIntent(main, MainActivity.class).clearStack());
        assertSame(home, content(main));
        assertFalse(home.isHidden());

        // The profile opens as a dialog fragment tagged with its class name, so the content
        // fragment stays home.
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(ProfileFragment.class, me));
        Backend.waitFor(() -> {
            DialogFragment profile = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
            return profile != null && profile.getDialog().isShowing();
        });
        assertSame(home, content(main));
    }

    @Test
    public void anInstallAttributionOpensItsHubOnStartAndOnboardingLeadsToTheApp() {
        Store.Channel hub = hubWithPost();
        backend.signIn("alice");
        // An attribution naming the hub is put into Settings before start, and MainActivity then
        // starts an intent whose extras name ChannelFragment and the hub's id.
        PlayStoreAttribution attribution = new PlayStoreAttribution();
        attribution.hub = new PlayStoreAttribution.Channel();
        attribution.hub.id = hub.id;
        Settings.instance().setAttribution(attribution);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(hub.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));

        // Get started marks the user as onboarded in Settings and starts MainActivity.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.onboarding_get_started).performClick();
        assertTrue(Settings.instance().isOnboarded());
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVideoViewerPlaysTheVideoOfAPage() {
        // Built from this page address, the viewer must load the embed address that VideoFactory
        // derives from it into its web view.
        String page = "https://youtu.be/dQw4w9WgXcQ";
        VideoViewerActivity video = Robolectric.buildActivity(VideoViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        VideoWebView player = (VideoWebView) video.findViewById(R.id.webview_video);
        assertEquals(VideoFactory.with(page).getEmbedUrl(), shadowOf(player.getWebView()).getLastLoadedUrl());
    }
}

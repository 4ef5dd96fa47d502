/*
 * Robolectric tests of install attribution. A fake INSTALL_REFERRER broadcast with a JSON referrer
 * is sent, the test waits until Settings holds an attribution, and MainActivity is then started to
 * see what it opens. A hub referrer with auto_join opens ChannelFragment, makes the user a
 * participant and clears the attribution. A post referrer opens PostFragment on the first start
 * but not on the next.
 */
package com.velnerel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.PostFragment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayStoreReceiverTest {
    @Rule public final Backend backend = new Backend();

    /** The Play Store's broadcast after an install from a link */
    private static void installFrom(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Returns only once the receiver has stored the attribution, so start sees it.
        Backend.waitFor(() -> Settings.instance().getAttribution() != null);
    }

    private static Intent start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns the intent MainActivity started during setup, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aHubLinkWithAutoJoinOpensTheHubAndJoinsItOnce() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("bob"));
        Store.User alice = backend.user("alice");
        backend.signIn("alice");
        installFrom("{\"hub\":{\"id\":" + hub.id + ",\"auto_join\":true}}");

        Intent opened = start();
        assertEquals(ChannelFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(hub.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));
        // The attribution is cleared after use, and the role is checked only once that has
        // happened.
        Backend.waitFor(() -> Settings.instance().getAttribution() == null);
        assertEquals("participant", backend.store().membership(hub, alice).role);
    }

    @Test
    public void aPostLinkOpensThePostOnTheFirstStartOnly() {
        Store.User bob = backend.user("bob");
        Store.Post post = backend.store().addPost(backend.store().addChannel("Nets", "public", bob), bob, "text", "Hi");
        backend.signIn("alice");
        installFrom("{\"post\":{\"id\":" + post.id + "}}");

        Intent opened = start();
        assertEquals(PostFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(post.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));
        Intent again = start();
        // The second start may start nothing at all, so a null intent passes the same way as an
        // intent without a fragment extra.
        assertNull(again == null ? null : again.getStringExtra(Extras.FRAGMENT.name()));
    }
}

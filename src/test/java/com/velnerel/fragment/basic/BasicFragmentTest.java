/*
 * Tests behaviour shared across the app's fragments: the push subscription a hub screen holds
 * while open, its renewal and its removal, and the analytics screen hits. A push client is stored
 * in Settings before the hub opens. The Hits shadow replaces the tracker's send, so each hit is
 * recorded as text in a static list, which the analytics test clears before use.
 */
package com.velnerel.fragment.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestClient;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registering Hits at class level applies the shadow to every test here, so each tracker send is
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = BasicFragmentTest.Hits.class)
public class BasicFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** What the analytics tracker sends: the screen, the category and the action of each hit */
    @Implements(Tracker.class)
    public static class Hits {
        /**
         * The list is static and shared across tests.
         */
        static final List<String> sent = new ArrayList<>();
        /**
         * RealObject gives the shadow the real tracker, so the screen set on it can be read.
         */
        @RealObject Tracker tracker;

        @Implementation
        protected void send(Map<String, String> hit) {
            // A key missing from the hit or the tracker appears as null in the joined string.
            sent.add(tracker.get("&cd") + " " + hit.get("&ec") + " " + hit.get("&ea"));
        }
    }

    @Test
    public void anOpenHubKeepsOneLiveSubscriptionRenewedUntilLeft() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        long me = backend.signIn("alice").id;
        Settings.instance().setPushClient(RestClient.instance().postPushClient(me, "android", "token", "v0.7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new ModelIntent(controller.get(), MainActivity.class).fragment(ChannelFragment.class, hub.id));
        // Opening the hub makes one subscription named after the channel's post feed, for example
        // channel_1_post_feed for hub id 1.
        Backend.waitFor(() -> backend.store().pushSubscriptions.size() == 1);
        Store.PushSubscription live = backend.store().pushSubscriptions.first(s -> true);
        assertEquals("channel_" + hub.id + "_post_feed", live.topic);

        // Each round of the wait moves the main looper clock 30 minutes ahead, until a renewal
        // pushes the expiry past its first value.
        long expiry = live.expireAt;
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            return live.expireAt > expiry;
        });
        // A change of my role reloads the hub, which subscribes anew
        Membership membership = new Membership();
        // The membership carries this channel, fetched from the server, so the update concerns the
        // open hub.
        membership.channel = Backend.<Channel>call(cb -> RestClient.instance().getChannel(hub.id, cb)).value();
        // renewed captures the expiry after the timed renewal, so the next wait proves that the
        // reload subscribed again.
        long renewed = live.expireAt;
        NanoEventBus.push(Topic.GCM_MEMBERSHIP, GCMMessage.Action.update, membership);
        Backend.waitFor(() -> live.expireAt > renewed);

        // Leaving the hub with back removes the subscription.
        controller.get().onBackPressed();
        Backend.waitFor(() -> backend.store().pushSubscriptions.size() == 0);
        // Two hours of main looper time would run any renewal still scheduled; none of them may
        // bring the subscription back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        long settled = System.nanoTime() + 1_000_000_000L; // what a renewal sends has reached the server
        // One second of real time passes before the final count.
        Backend.waitFor(() -> System.nanoTime() > settled);
        assertEquals(0, backend.store().pushSubscriptions.size());
    }

    @Test
    public void aHubClosedBeforeItsSubscriptionIsAnsweredKeepsNone() throws Exception {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        long me = backend.signIn("alice").id;
        Settings.instance().setPushClient(RestClient.instance().postPushClient(me, "android", "token", "v0.7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new ModelIntent(controller.get(), MainActivity.class).fragment(ChannelFragment.class, hub.id));
        // The server has made the subscription; its answer waits on the main looper as the app closes
        for (int i = 0; i < 5000 && backend.store().pushSubscriptions.size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        // Destroying the activity while that answer is pending must still leave no subscription on
        // the server.
        controller.pause().stop().destroy();
        Backend.waitFor(() -> backend.store().pushSubscriptions.size() == 0);
    }

    @Test
    public void eachScreenVisitGoesToTheAnalyticsTracker() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        // Clears hits left over from earlier tests.
        Hits.sent.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new ModelIntent(controller.get(), MainActivity.class).fragment(ChannelFragment.class, hub.id));
        Backend.waitFor(() -> true);
        // Both the home fragment and the channel fragment must send a visit hit; the recorded list
        // is the failure message.
        assertTrue(Hits.sent.toString(), Hits.sent.contains("HomeFragment testing visit"));
        assertTrue(Hits.sent.toString(), Hits.sent.contains("ChannelFragment testing visit"));
    }
}

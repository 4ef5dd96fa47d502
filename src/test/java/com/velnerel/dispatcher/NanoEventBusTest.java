/*
 * Tests that the event bus delivers a pushed topic only to registered methods annotated with that
 * topic. A handler that names no action receives every action, while one that names an action
 * receives only that action. Delivery runs through the main looper, so the test idles it before
 * checking. After unregister, the object receives nothing more.
 */
package com.velnerel.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnerel.model.Post;
import com.velnerel.model.gcm.GCMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NanoEventBusTest {

    public static class Receiver {
        final List<String> calls = new ArrayList<>();

        /**
         * No action is given, so this method takes GCM_POST pushes with any action.
         */
        @Handle(Topic.GCM_POST)
        public void any(Post post) {
            calls.add("any " + post.id);
        }

        /**
         * Restricted to the publish action only.
         */
        @Handle(value = Topic.GCM_POST, action = GCMMessage.Action.publish)
        public void published(Post post) {
            calls.add("published " + post.id);
        }
    }

    @Test
    public void deliversTopicToHandlersWhoseActionMatches() {
        Receiver receiver = new Receiver();
        NanoEventBus.register(receiver);
        Post post = new Post();
        post.id = 7;

        // An update push matches only the action-free handler, giving "any 7".
        NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.update, post);
        // Receiver has no handler for this topic, so the push must leave calls unchanged.
        NanoEventBus.push(Topic.REFRESH_FEED);
        // Pushed events are handled on the main looper, so it is drained before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("any 7"), receiver.calls);

        NanoEventBus.unregister(receiver);
        // Even a publish push, which both handlers would take, reaches nothing once unregistered.
        NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.publish, post);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("any 7"), receiver.calls);
    }
}

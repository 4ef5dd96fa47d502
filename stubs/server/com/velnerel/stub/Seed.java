/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * the demo data that StubServer.main starts with, so that a fresh server is usable. Every user's
 * password is "password".
 */
package com.velnerel.stub;

import com.velnerel.stub.Store.Channel;
import com.velnerel.stub.Store.Post;
import com.velnerel.stub.Store.User;

final class Seed {
    private Seed() {
    }

    static void demo(Store store) {
        synchronized (store) {
            User alice = store.addUser("alice", "password");
            User bob = store.addUser("bob", "password");
            User carol = store.addUser("carol", "password");
            store.addUser("dave", "password");
            alice.fullName = "Alice Archer";
            alice.verified = true;

            Channel talk = store.addChannel("Cricket Talk", "public", alice);
            talk.description = "Everything about the game";
            store.setRole(talk, bob, "publisher");
            store.setRole(talk, carol, "participant");
            Channel team = store.addChannel("Team Room", "closed", alice);
            team.description = "The team's own hub";
            store.setRole(team, bob, "moderator");
            store.addRequest(team, carol);
            Channel selectors = store.addChannel("Selectors", "secret", alice);
            store.addInvitation(selectors, alice, bob, "participant");

            store.addCategory("Sports", talk, team);
            store.addCategory("News");
            store.addAllChannelsCategory("All hubs");

            Post text = store.addPost(talk, alice, "text", "Welcome to Cricket Talk");
            text.content = "Say hello and tell us which team you follow.";
            store.addPost(talk, alice, "text", "House rules").pinned = true;
            Post image = store.addPost(talk, bob, "image", "");
            image.caption = store.images.get(image.imageIds.get(0)).caption = "Nets at dawn";
            Post video = store.addPost(talk, bob, "video", "");
            video.caption = video.video.caption = "Best catches";
            Post article = store.addPost(talk, alice, "article", "A season in review");
            article.summary = "What went right and what did not";
            article.link = "https://example.com/season";
            Post tribe = store.addPost(talk, alice, "tribe", "Show us your bat");
            store.addTribution(tribe, bob, "approved");
            store.addTribution(tribe, carol, "pending");
            store.schedule(store.addPost(talk, alice, "text", "Match day preview"), store.now() + 3600_000);

            store.addComment("post", text.id, bob, "Hello everyone!");
            store.addComment("post", text.id, carol, "Glad to be here.");
            store.addRating("post", text.id, bob);
            store.addRating("post", text.id, carol);
            store.addRating("post", tribe.id, bob);
        }
    }
}

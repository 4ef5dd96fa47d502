/*
 * Checks the stub server's rules for posts as the app's RestClient meets them: scheduled posts,
 * closed and home feeds, paging with a pinned post, and moderated tributions. Each test seeds the
 * Backend rule's Store directly, signs a user in through the real sign-in calls, then calls with
 * Backend.call, which runs the main looper until the callback has come. Calls act as whoever
 * signed in last, so the order of signIn and the calls after it decides who is asking.
 */
package com.velnerel.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnerel.etc.DateFormat;
import com.velnerel.model.Image;
import com.velnerel.model.Membership;
import com.velnerel.model.Post;
import com.velnerel.model.RestList;
import com.velnerel.model.Tribution;
import com.velnerel.rest.RestClient;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Backend.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import retrofit.mime.TypedFile;

/** The server's rules for feeds, posts and tributions, through the app's REST client */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * A hub of the given type owned by olga with pia as a participant; Backend.user makes either
     * user with Backend.PASSWORD on first use, so later signIn calls succeed.
     */
    private Store.Channel hub(String type) {
        Store.Channel hub = backend.store().addChannel("Hub", type, backend.user("olga"));
        backend.store().setRole(hub, backend.user("pia"), "participant");
        return hub;
    }

    private static Result<RestList<Post>> feed(Store.Channel hub, int page) {
        return Backend.call(cb -> RestClient.instance().listChannelFeed(hub.id, page, cb));
    }

    @Test
    public void scheduledPostShowsOnlyToPublishersUntilItsTime() {
        Store.Channel hub = hub("public");
        // One hour past the Store's own clock rather than the system clock, so advanceClock can
        // later make the post due without waiting.
        long at = backend.store().now() + 3_600_000;
        backend.signIn("olga");
        Result<Post> post = Backend.call(cb -> RestClient.instance().postTextPost(hub.id, "Soon", "Text",
                Post.Type.text, DateFormat.toISO8601UTC(new Date(at)), cb));
        assertEquals(Post.State.scheduled, post.value().state);
        assertEquals(at, post.value().scheduled_to.getTime());
        Result<RestList<Post>> scheduled = Backend.call(cb ->
                RestClient.instance().listChannelPosts(hub.id, Post.State.scheduled, 1, cb));
        assertEquals(1, scheduled.value().count);

        // To a participant the unpublished post is hidden as if it did not exist: 404 rather than
        // 403, and her feed counts nothing.
        backend.signIn("pia");
        assertEquals(404, Backend.<Post>call(cb -> RestClient.instance().getPost(post.value().id, cb)).status());
        assertEquals(0, feed(hub, 1).value().count);

        // Moving the Store clock by the same hour makes the post due; published_at then equals the
        // scheduled instant, not the moment of this read.
        backend.store().advanceClock(3_600_000);
        Post published = Backend.<Post>call(cb -> RestClient.instance().getPost(post.value().id, cb)).value();
        assertEquals(Post.State.published, published.state);
        assertEquals(at, published.published_at.getTime());
    }

    @Test
    public void homeFeedHoldsFollowedHubsAndClosedFeedsNeedMembership() {
        Store.Channel closed = hub("closed");
        backend.store().addPost(closed, backend.user("olga"), "text", "Inside");
        Store.Channel other = backend.store().addChannel("Other", "closed", backend.user("olga"));
        backend.signIn("pia");
        // pia has no role in other, so its closed feed is refused with 403, while in closed she is
        // a participant and sees its one post.
        assertEquals(403, feed(other, 1).status());
        assertEquals(1, feed(closed, 1).value().count);

        // The home feed takes posts from hubs pia follows; once patchMembership with false turns
        // is_subscribed off, the same list comes back empty.
        Result<RestList<Post>> home = Backend.call(cb -> RestClient.instance().listHomeFeed(1, cb));
        assertEquals("Inside", home.value().first().title);
        Result<Membership> unfollowed = Backend.call(cb -> RestClient.instance().patchMembership(closed.id, false, cb));
        assertEquals(false, unfollowed.value().is_subscribed);
        home = Backend.call(cb -> RestClient.instance().listHomeFeed(1, cb));
        assertEquals(0, home.value().count);
    }

    @Test
    public void feedPagesEndWithNullNextAndThePinnedPostComesFirst() {
        Store.Channel hub = hub("public");
        Store.Post first = backend.store().addPost(hub, backend.user("olga"), "text", "First");
        for (int i = 0; i < 24; i++) {
            backend.store().addPost(hub, backend.user("olga"), "text", "Later " + i);
        }
        backend.signIn("pia");
        // Only the owner may pin: the participant gets 403, while olga gets the post back with
        // is_pinned set.
        assertEquals(403, Backend.<Post>call(cb -> RestClient.instance().patchPost(first.id, true, cb)).status());
        backend.signIn("olga");
        assertTrue(Backend.<Post>call(cb -> RestClient.instance().patchPost(first.id, true, cb)).value().is_pinned);

        // With 20 posts a page, 25 posts give 20 on page 1 with a next link, led by the pinned
        // oldest post, and the other 5 on page 2 with next null.
        RestList<Post> page = feed(hub, 1).value();
        assertEquals(20, page.results.size());
        assertNotNull(page.next);
        assertEquals(first.id, page.first().id);
        page = feed(hub, 2).value();
        assertEquals(5, page.results.size());
        assertNull(page.next);
    }

    @Test
    public void uploadedTributionWaitsForModeration() throws Exception {
        Store.Channel hub = hub("public");
        Store.Post tribe = backend.store().addPost(hub, backend.user("olga"), "tribe", "Bats");
        // A real PNG to upload, made of the Store's avatar image bytes, whose width the server
        // reports as 96.
        File png = File.createTempFile("bat", ".png");
        Files.write(png.toPath(), backend.store().images.get(Store.USER_AVATAR).bytes);
        backend.signIn("pia");
        Result<Image> image = Backend.call(cb -> RestClient.instance().postImage(new TypedFile("image/*", png), "attachment", cb));
        assertEquals(96, image.value().width, 0);

        // A new tribution starts pending, and the tributions feed leaves it out until it is
        // approved.
        Result<Tribution> sent = Backend.call(cb -> RestClient.instance().postTribution(tribe.id, image.value().id,
                "Mine", Tribution.Type.image, cb));
        assertEquals(Tribution.State.pending, sent.value().state);
        Result<RestList<Tribution>> approved = Backend.call(cb -> RestClient.instance().listTributionsFeed(tribe.id, 1, cb));
        assertEquals(0, approved.value().count);

        backend.signIn("olga");
        // olga approves it and closes the tribe post; value() fails the test if either call
        // failed, so both changes are known to have taken effect.
        Backend.<Tribution>call(cb -> RestClient.instance().patchTribution(sent.value().id, Tribution.State.approved, cb)).value();
        Backend.<Post>call(cb -> RestClient.instance().patchTribePost(tribe.id, false, cb)).value();
        backend.signIn("pia");
        approved = Backend.call(cb -> RestClient.instance().listTributionsFeed(tribe.id, 1, cb));
        assertEquals("Mine", approved.value().first().image.caption);
        // A closed tribe post takes no more tributions, which the server answers with 400.
        Result<Tribution> closed = Backend.call(cb -> RestClient.instance().postTribution(tribe.id, image.value().id,
                "Again", Tribution.Type.image, cb));
        assertEquals(400, closed.status());
    }
}

/*
 * Drives the home feed of the signed-in user against the test backend. It seeds one hub of hers
 * with twenty old text posts and then one post of each card type, plus a post in another user's
 * hub. It checks the first page of 20, the next page loaded on scrolling, the card layout for each
 * type, and that the other hub's post stays out. A push announcing a new post then shows a bar
 * whose tap reloads the feed.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.model.Post;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.FeedScreens;
import com.velnerel.widget.ListViewEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeFragmentTest {
    @Rule public final Backend backend = new Backend();

    @Test
    public void showsMyHubsPostsAsCardsOfEachTypePagesOnScrollAndReloadsForNewPosts() {
        Store.User alice = backend.user("alice");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        // Bob's hub, which alice does not belong to; its post must not reach her feed.
        Store.Channel other = backend.store().addChannel("Other", "public", backend.user("bob"));
        backend.store().addPost(other, backend.user("bob"), "text", "Not mine");
        for (int i = 1; i <= 20; i++) {
            backend.store().addPost(nets, alice, "text", "Old " + i);
        }
        String[] types = {"article", "tribe", "video", "image", "text"};
        // Added after the old posts, so these five are the newest and the feed lists them in
        // reverse: text first, article fifth.
        for (String type : types) {
            backend.store().addPost(nets, alice, type, "A " + type);
        }
        backend.signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListViewEx feed = (ListViewEx) main.findViewById(R.id.home_posts);
        assertEquals(main.getString(R.string.home_feed), main.getTitle().toString());

        // The first page, then the second once the list is scrolled to its end
        Backend.waitFor(() -> FeedScreens.rows(feed).getCount() >= 20);
        // The list needs a size to lay out rows, without which selecting the last row cannot ask
        // for more.
        feed.layout(0, 0, 1080, 4000);
        feed.setSelection(19);
        // 20 old plus 5 typed posts give 25 rows once the second page arrives.
        Backend.waitFor(() -> FeedScreens.rows(feed).getCount() == 25);
        // The last row is the oldest post.
        assertEquals("Old 1", ((Post) FeedScreens.rows(feed).getItem(24)).title);

        feed.setSelection(0);
        // A tall layout brings the five newest cards in as children 0 to 4.
        feed.layout(0, 0, 1080, 20000);
        // Views expected on each card, indexed by child: text, image, video, tribe, article.
        int[][] shown = {{R.id.post_title, R.id.post_content}, {R.id.post_image, R.id.post_caption},
                {R.id.post_video_thumbnail}, {R.id.post_live_indicator, R.id.post_enter}, {R.id.post_summary, R.id.post_article_media}};
        for (int i = 0; i < 5; i++) {
            View card = feed.getChildAt(i);
            assertTrue(FeedScreens.shows(card, "Nets"));
            for (int id : shown[i]) {
                // Child i holds type types[4 - i]; for i = 0 that is "text", checked for title and
                // content.
                assertNotNull(types[4 - i] + " card", card.findViewById(id));
            }
        }
        assertFalse(FeedScreens.shows(feed, "Not mine"));

        // A new post announced by push shows the bar; a tap on it reloads the feed
        Store.Post fresh = backend.store().addPost(nets, alice, "text", "Fresh");
        // The push carries only the new post's id.
        Post announced = new Post();
        announced.id = fresh.id;
        NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.publish, announced);
        Backend.waitFor(() -> main.findViewById(R.id.snackbar).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.snackbar).performClick();
        Backend.waitFor(() -> "Fresh".equals(((Post) FeedScreens.rows(feed).getItem(0)).title));
        assertEquals(View.GONE, main.findViewById(R.id.snackbar).getVisibility());
        // The reload must also stop the pull-to-refresh spinner.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing());
    }
}

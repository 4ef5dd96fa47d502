/*
 * Checks the post cards of MainActivity's home feed against the stub backend: each test seeds the
 * Store, signs alice in and opens the home screen, then finds a post's PostView by the post's id
 * and clicks its parts. Clicks that navigate are checked through the next intent the activity
 * started, and likes, closing, deleting and pinning through the Store's own records, waited for
 * with Backend.waitFor because REST calls answer through the main looper.
 */
package com.velnerel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.ImageViewerActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.VideoViewerActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.PostFragment;
import com.velnerel.fragment.PostLikesFragment;
import com.velnerel.fragment.ProfileFragment;
import com.velnerel.fragment.TribePostFragment;
import com.velnerel.fragment.dialog.ReportDialogFragment;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.model.Post;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.FeedScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostViewTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Set by each test before openHome; feed is replaced when a test moves on to a hub's screen.
     */
    private Store.User alice;
    private Store.Channel nets;
    private MainActivity main;
    private ListViewEx feed;

    /** Alice's home feed, showing her hub's posts */
    private ActivityController<MainActivity> openHome(int posts) {
        // Signed in before the activity is built, so MainActivity starts with alice's token; the
        // wait covers the feed's asynchronous load, and a wrong count times out after 10 seconds.
        backend.signIn("alice");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        feed = (ListViewEx) main.findViewById(R.id.home_posts);
        Backend.waitFor(() -> FeedScreens.rows(feed).getCount() == posts);
        return controller;
    }

    private PostView card(Store.Post post) {
        // A very tall layout lets every row of these short feeds be a child, so child i is taken
        // as row i; a post not in the feed fails with an AssertionError rather than returning
        // null.
        feed.layout(0, 0, 1080, 20000);
        for (int i = 0; i < FeedScreens.rows(feed).getCount(); i++) {
            if (((Post) FeedScreens.rows(feed).getItem(i)).id == post.id) {
                return (PostView) feed.getChildAt(i);
            }
        }
        throw new AssertionError("No card of post " + post.id);
    }

    /**
     * An id of 0 clicks the whole card, any other id the view with that id inside it;
     * FeedScreens.started idles 300 ms for delayed tasks before taking the started intent.
     */
    private Intent click(Store.Post post, int id) {
        View view = id == 0 ? card(post) : card(post).findViewById(id);
        view.performClick();
        return FeedScreens.started(feed);
    }

    /**
     * The fragment class name carried in the intent's FRAGMENT extra.
     */
    private static String fragment(Intent intent) {
        return intent.getStringExtra(Extras.FRAGMENT.name());
    }

    @Test
    public void cardActionsOpenThePostItsHubAuthorMediaLinkAndShare() {
        alice = backend.user("alice");
        nets = backend.store().addChannel("Nets", "public", alice);
        Store.Post text = backend.store().addPost(nets, alice, "text", "Words");
        Store.Post image = backend.store().addPost(nets, alice, "image", "");
        Store.Post video = backend.store().addPost(nets, alice, "video", "");
        Store.Post tribe = backend.store().addPost(nets, alice, "tribe", "Best catch");
        Store.Post article = backend.store().addPost(nets, alice, "article", "Report");
        // Set on the Store's post before openHome, so the feed's first load already carries the
        // link.
        article.link = "https://example.com/report";
        openHome(5);

        // A plain post opens PostFragment by id, and so does its comments count; a tribe post
        // opens TribePostFragment with the whole Post in the MODEL extra instead.
        Intent open = click(text, 0);
        assertEquals(PostFragment.class.getName(), fragment(open));
        assertEquals(text.id, open.getLongExtra(Extras.MODEL_ID.name(), 0));
        Intent comments = click(text, R.id.post_comments_count);
        assertEquals(PostFragment.class.getName(), fragment(comments));
        Intent enter = click(tribe, 0);
        assertEquals(TribePostFragment.class.getName(), fragment(enter));
        assertEquals(tribe.id, ((Post) enter.getSerializableExtra(Extras.MODEL.name())).id);

        // The hub avatar and the author's name open the hub and the profile by their ids.
        Intent hub = click(text, R.id.post_channel_avatar);
        assertEquals(ChannelFragment.class.getName(), fragment(hub));
        assertEquals(nets.id, hub.getLongExtra(Extras.MODEL_ID.name(), 0));
        Intent author = click(text, R.id.post_user_username);
        assertEquals(ProfileFragment.class.getName(), fragment(author));
        assertEquals(alice.id, author.getLongExtra(Extras.MODEL_ID.name(), 0));

        // Image cards open the viewer on the server's media path for the post's first image id.
        Intent picture = click(image, R.id.post_image);
        assertEquals(ImageViewerActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(backend.server().url() + "/media/" + image.imageIds.get(0), picture.getData().toString());
        Intent player = click(video, R.id.post_video_thumbnail);
        assertEquals(VideoViewerActivity.class.getName(), player.getComponent().getClassName());
        // The Store gives video posts this YouTube link; building the viewer from the intent loads
        // its embed page with autoplay set to 1.
        assertEquals(Uri.parse("https://youtu.be/dQw4w9WgXcQ"), player.getData());
        VideoWebView web = (VideoWebView) Robolectric.buildActivity(VideoViewerActivity.class, player).setup().get()
                .findViewById(R.id.webview_video);
        Uri embed = Uri.parse(shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals("/embed/dQw4w9WgXcQ", embed.getPath());
        assertEquals("1", embed.getQueryParameter("autoplay"));
        Intent link = click(article, R.id.post_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(article.link), link.getData());

        // The share click starts an intent that holds the ACTION_SEND intent in EXTRA_INTENT, as a
        // chooser does; MainActivity stays the activity under test.
        Intent share = click(text, R.id.post_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void likingTogglesMyLikeAndTheLikersListOpensTheirProfiles() {
        alice = backend.user("alice");
        nets = backend.store().addChannel("Nets", "public", alice);
        Store.Post post = backend.store().addPost(nets, alice, "text", "Words");
        Store.User bob = backend.user("bob");
        // bob's rating makes the count 1 before alice likes anything.
        backend.store().addRating("post", post.id, bob);
        ActivityController<MainActivity> controller = openHome(1);
        TextView likes = (TextView) card(post).findViewById(R.id.post_likes_count);
        assertEquals("1", likes.getText().toString());

        // Each click toggles alice's like, so the Store's ratings go 2, 1, 2; the card is looked
        // up again after each change instead of reusing likes.
        likes.performClick();
        Backend.waitFor(() -> backend.store().ratings.size() == 2);
        assertEquals("2", ((TextView) card(post).findViewById(R.id.post_likes_count)).getText().toString());
        card(post).findViewById(R.id.post_likes_count).performClick();
        Backend.waitFor(() -> backend.store().ratings.size() == 1);
        assertEquals("1", ((TextView) card(post).findViewById(R.id.post_likes_count)).getText().toString());
        card(post).findViewById(R.id.post_likes_count).performClick();
        Backend.waitFor(() -> backend.store().ratings.size() == 2);

        // The card menu's likes item opens PostLikesFragment; delivering that intent to the same
        // activity shows both likers, with bob in row 0, whose click opens his profile.
        card(post).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_likes);
        Intent likers = FeedScreens.started(feed);
        assertEquals(PostLikesFragment.class.getName(), fragment(likers));
        controller.newIntent(likers);
        Backend.waitFor(() -> main.findViewById(R.id.listViewEx) != null);
        ListView list = (ListView) main.findViewById(R.id.listViewEx);
        Backend.waitFor(() -> FeedScreens.rows(list).getCount() == 2);
        assertEquals(main.getString(R.string.who_liked_question), main.getTitle().toString());
        assertTrue(FeedScreens.shows(list, "alice") && FeedScreens.shows(list, "bob"));
        FeedScreens.clickRow(list, 0);
        Intent profile = FeedScreens.started(list);
        assertEquals(ProfileFragment.class.getName(), fragment(profile));
        assertEquals(bob.id, profile.getLongExtra(Extras.MODEL_ID.name(), 0));
    }

    @Test
    public void postMenuEditsDeletesReportsOpensClosesAndPinsInAHub() {
        alice = backend.user("alice");
        nets = backend.store().addChannel("Nets", "public", alice);
        Store.User bob = backend.user("bob");
        // bob publishes in alice's hub, so the feed holds a post alice did not write, for the
        // report item.
        backend.store().setRole(nets, bob, "publisher");
        Store.Post mine = backend.store().addPost(nets, alice, "text", "Mine");
        Store.Post theirs = backend.store().addPost(nets, bob, "text", "Bob's");
        Store.Post tribe = backend.store().addPost(nets, alice, "tribe", "Best catch");
        ActivityController<MainActivity> controller = openHome(3);

        // Editing her own post starts PublishActivity with the Post in the MODEL extra.
        card(mine).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_edit_post);
        Intent edit = FeedScreens.started(feed);
        assertEquals(PublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine.id, ((Post) edit.getSerializableExtra(Extras.MODEL.name())).id);

        // The feed follows the post's update as the server's push announces it
        card(tribe).findViewById(R.id.post_menu).performClick();
        // Closing the tribe post flips the Store's open flag; pushing an update for the first
        // row's post then has the tribe card hide its live indicator, and opening it again sets
        // the flag back.
        FeedScreens.clickPopupItem(R.id.action_close_post);
        Backend.waitFor(() -> !tribe.open);
        NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.update, FeedScreens.rows(feed).getItem(0));
        Backend.waitFor(() -> card(tribe).findViewById(R.id.post_live_indicator).getVisibility() == View.GONE);
        card(tribe).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_open_post);
        Backend.waitFor(() -> tribe.open);

        card(theirs).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_report);
        // Reporting someone else's post shows a ReportDialogFragment.
        Backend.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReportDialogFragment));

        card(mine).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_delete_post);
        // Deleting asks first; the positive button removes the post from the Store and its row
        // from the feed, leaving 2.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> backend.store().posts.get(mine.id) == null && FeedScreens.rows(feed).getCount() == 2);

        // In the hub's feed the owner pins a post to its top, and unpins it
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(ChannelFragment.class, nets.id));
        // The hub's own feed replaces the home feed as the list card() searches.
        Backend.waitFor(() -> main.findViewById(R.id.channel_posts) != null);
        feed = (ListViewEx) main.findViewById(R.id.channel_posts);
        Backend.waitFor(() -> FeedScreens.rows(feed).getCount() == 2);
        // Pinning moves bob's post to row 0 and shows the menu item checked; clicking the item
        // again unpins it and the tribe post leads again.
        card(theirs).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_pin);
        Backend.waitFor(() -> theirs.pinned && ((Post) FeedScreens.rows(feed).getItem(0)).id == theirs.id);
        card(theirs).findViewById(R.id.post_menu).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_pin).isChecked());
        FeedScreens.clickPopupItem(R.id.action_pin);
        Backend.waitFor(() -> !theirs.pinned && ((Post) FeedScreens.rows(feed).getItem(0)).id == tribe.id);
    }
}

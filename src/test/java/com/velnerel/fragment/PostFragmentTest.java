/*
 * Exercises the single post screen. The comments load 20 at a time with a control to fetch older
 * ones, a tap on the post toggles the action bar, and a new comment can be sent. Opening the
 * screen with the SHARE extra offers a share chooser, and a tribe post is handed to the tribe
 * screen instead. The arrange helper seeds alice's channel, a post and bob's comments, then signs
 * alice in. The open helper reads the post field when it sends the fragment to a running
 * MainActivity, so arrange, or a reassignment of post, must come first.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.model.Comment;
import com.velnerel.model.Post;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.FeedScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostFragmentTest {
    @Rule public final Backend backend = new Backend();

    private Store.User alice;
    private Store.Post post;

    /**
     * The activity is set up bare first, and the fragment then arrives through newIntent, the way
     * it arrives at an activity that is already running.
     */
    private MainActivity open(ModelIntent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(intent.fragment(PostFragment.class, post.id));
        return controller.get();
    }

    /**
     * Comments are numbered from 1, so Comment 1 is the oldest and Comment N the newest.
     */
    private void arrange(int comments) {
        alice = backend.user("alice");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        post = backend.store().addPost(nets, alice, "text", "Match report");
        for (int i = 1; i <= comments; i++) {
            backend.store().addComment("post", post.id, backend.user("bob"), "Comment " + i);
        }
        backend.signIn("alice");
    }

    @Test
    public void showsThePostWithItsCommentsLoadsOlderOnesAndSendsMine() {
        // 25 comments are more than the first page of 20, so the more control must appear.
        arrange(25);
        MainActivity main = open(new ModelIntent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Backend.waitFor(() -> main.findViewById(R.id.post_comments) != null);
        ListView comments = (ListView) main.findViewById(R.id.post_comments);
        View more = main.findViewById(R.id.comments_more);
        // The newest 20 load first in order, so row 0 holds Comment 6 and row 19 holds Comment 25.
        Backend.waitFor(() -> FeedScreens.rows(comments).getCount() == 20 && more.isShown());
        assertEquals("Nets", main.getTitle().toString());
        assertTrue(FeedScreens.shows(main.findViewById(R.id.post), "Match report"));
        assertEquals("Comment 25", ((Comment) FeedScreens.rows(comments).getItem(19)).content);

        // Loading older comments puts the remaining five in front, which brings Comment 1 to row
        // 0, and hides the control because nothing older is left.
        more.performClick();
        Backend.waitFor(() -> FeedScreens.rows(comments).getCount() == 25);
        assertEquals("Comment 1", ((Comment) FeedScreens.rows(comments).getItem(0)).content);
        assertFalse(more.isShown());

        // A tap on the post shows the action bar the screen hides, and hides it again
        assertFalse(main.getActionBar().isShowing());
        main.findViewById(R.id.post).performClick();
        // Idling the main looper for a second lets the work queued by the tap run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getActionBar().isShowing());
        main.findViewById(R.id.post).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.getActionBar().isShowing());

        ((TextView) main.findViewById(R.id.new_comment_input)).setText("Well played");
        main.findViewById(R.id.new_comment_send).performClick();
        // The sent comment is appended as row 25, after the 25 existing rows.
        Backend.waitFor(() -> FeedScreens.rows(comments).getCount() == 26);
        assertEquals("Well played", ((Comment) FeedScreens.rows(comments).getItem(25)).content);
        // The stored comment records alice as author and the post id as the commented object.
        Store.Remark sent = backend.store().comments.first(c -> c.content.equals("Well played"));
        assertEquals(alice.id, sent.userId);
        assertEquals(post.id, sent.objectId);
        // Sending clears the input field.
        assertEquals("", ((TextView) main.findViewById(R.id.new_comment_input)).getText().toString());
    }

    @Test
    public void afterPublishingOffersToShareThePostOnTheSocialApps() throws Exception {
        arrange(0);
        // An activity that accepts ACTION_SEND with text/plain is registered with the shadow
        // package manager, so the share code finds exactly one target.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.Composer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        ModelIntent published = new ModelIntent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The SHARE extra marks the screen as opened right after publishing.
        published.putExtra(Extras.SHARE.name(), true);
        MainActivity main = open(published);

        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser. Its initial intents must list only the registered
        // target, with the post text inside EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, offered.length);
        assertEquals(twitter, ((Intent) offered[0]).getComponent());
        assertTrue(((Intent) offered[0]).getStringExtra(Intent.EXTRA_TEXT).contains("Match report"));
    }

    @Test
    public void aTribePostOpensAsATribeInstead() {
        arrange(0);
        // channels.get(1) is the channel that arrange made, since store ids start at 1.
        Store.Post tribe = backend.store().addPost(backend.store().channels.get(1), alice, "tribe", "Best catch");
        // Reassigning post makes open send the tribe post's id instead.
        post = tribe;
        MainActivity main = open(new ModelIntent(RuntimeEnvironment.getApplication(), MainActivity.class));

        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tribePost = shadowOf(main).getNextStartedActivity();
        // The started intent carries TribePostFragment and the loaded Post as a serializable
        // model.
        assertEquals(TribePostFragment.class.getName(), tribePost.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(tribe.id, ((Post) tribePost.getSerializableExtra(Extras.MODEL.name())).id);
        // The post screen's own activity falls back to HomeFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }
}

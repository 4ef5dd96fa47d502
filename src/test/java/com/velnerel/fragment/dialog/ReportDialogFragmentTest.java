/*
 * Robolectric test that, signed in as alice, reports three items made by bob in a public hub: a
 * post from the home feed, a comment on the post screen and bob's profile. Each report picks a
 * reason by spinner position, types a message and sends. The stored record is then checked, which
 * ties position 0 to spam, 2 to repulsive_content and 6 to child_abuse. report finds its record by
 * message text, so every call needs a distinct message, and dialog locates the report dialog
 * whether it is attached to the activity or to one of its fragments.
 */
package com.velnerel.fragment.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.fragment.PostFragment;
import com.velnerel.fragment.ProfileFragment;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReportDialogFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** Fills the report dialog shown with the reason at the position and the message, and sends it */
    private Store.Remark report(MainActivity main, int reason, String message) {
        // Waits until a report dialog fragment is added before reading its dialog.
        Backend.waitFor(() -> dialog(main) != null);
        AlertDialog dialog = (AlertDialog) dialog(main).getDialog();
        ((Spinner) dialog.findViewById(R.id.report_options)).setSelection(reason);
        ((EditText) dialog.findViewById(R.id.report_message)).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report is identified by its message text, so the wait ends only once a stored report
        // carries this message.
        Backend.waitFor(() -> backend.store().reports.first(r -> r.content.equals(message)) != null);
        // The confirmation toast is checked as well, so report returns only after the screen has
        // acknowledged the send.
        Backend.waitFor(() -> main.getString(R.string.your_report_has_been_received).equals(ShadowToast.getTextOfLatestToast()));
        return backend.store().reports.first(r -> r.content.equals(message));
    }

    private static ReportDialogFragment dialog(MainActivity main) {
        // Searches each top-level fragment and then, one level down, its child fragments. The
        // first added ReportDialogFragment wins, and null means none is attached yet.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReportDialogFragment && fragment.isAdded()) {
                return (ReportDialogFragment) fragment;
            }
            // Null entries are skipped before their child manager is read.
            if (fragment != null && fragment.isAdded()) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof ReportDialogFragment && child.isAdded()) {
                        return (ReportDialogFragment) child;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void reportsAPostACommentAndAUserWithAReasonAndAMessage() {
        Store.User alice = backend.user("alice");
        Store.User bob = backend.user("bob");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        // bob publishes in alice's hub, so alice's feed shows his post.
        backend.store().setRole(nets, bob, "publisher");
        Store.Post post = backend.store().addPost(nets, bob, "text", "Buy now");
        Store.Remark comment = backend.store().addComment("post", post.id, bob, "Cheap pills");
        backend.signIn("alice");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView feed = (ListView) main.findViewById(R.id.home_posts);
        Backend.waitFor(() -> FeedScreens.rows(feed).getCount() == 1);

        // Lays out the list at a fixed size so it creates its row views and getChildAt(0) returns
        // the post's row.
        feed.layout(0, 0, 1080, 4000);
        feed.getChildAt(0).findViewById(R.id.post_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_report);
        Store.Remark ofPost = report(main, 0, "Advertising");
        assertEquals("post", ofPost.objectType);
        assertEquals(post.id, ofPost.objectId);
        assertEquals("spam", ofPost.reason);
        // The reporter recorded is the signed-in user, alice.
        assertEquals(alice.id, ofPost.userId);

        // Routes the same activity to the post screen through a new intent rather than starting
        // another activity.
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(PostFragment.class, post.id));
        Backend.waitFor(() -> main.findViewById(R.id.post_comments) != null);
        ListView comments = (ListView) main.findViewById(R.id.post_comments);
        Backend.waitFor(() -> FeedScreens.rows(comments).getCount() == 1);
        // Clicking the comment row opens its menu, from which the report action is chosen.
        FeedScreens.clickRow(comments, 0);
        FeedScreens.clickPopupItem(R.id.action_report);
        Store.Remark ofComment = report(main, 2, "Scam");
        assertEquals("comment", ofComment.objectType);
        assertEquals(comment.id, ofComment.objectId);
        assertEquals("repulsive_content", ofComment.reason);

        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(ProfileFragment.class, bob.id));
        // The profile fragment is found with its class name as tag, then waited on until its view
        // shows bob.
        Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName()) != null);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        Backend.waitFor(() -> profile.getView() != null && FeedScreens.shows(profile.getView(), "bob"));
        profile.getView().findViewById(R.id.profile_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_report);
        Store.Remark ofUser = report(main, 6, "Spammer");
        assertEquals("user", ofUser.objectType);
        assertEquals(bob.id, ofUser.objectId);
        assertEquals("child_abuse", ofUser.reason);
    }
}

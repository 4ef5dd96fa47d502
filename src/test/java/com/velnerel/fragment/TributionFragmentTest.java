/*
 * Walks one tribution page through its actions as the channel owner. The owner likes and comments
 * on it, opens the likers list and the image viewer, then approves a pending tribution and deletes
 * it. TribePostFragmentTest.openTribe and shown open the tribe and find the visible page. Each
 * action is checked both on screen and in the stub Store.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.ImageViewerActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.model.Comment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.FeedScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TributionFragmentTest {
    @Rule public final Backend backend = new Backend();

    @Test
    public void likeCommentSeeLikersApproveAndDeleteATribution() {
        Store.User alice = backend.user("alice");
        Store.User carol = backend.user("carol");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        Store.Post tribe = backend.store().addPost(nets, alice, "tribe", "Best catch");
        // The approved tribution is added first, so it is expected as page 0 and the pending one
        // as page 1.
        Store.Tribution approved = backend.store().addTribution(tribe, carol, "approved");
        Store.Tribution pending = backend.store().addTribution(tribe, carol, "pending");
        MainActivity main = TribePostFragmentTest.openTribe(backend, "alice", tribe);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tribe_post_pager);
        Backend.waitFor(() -> pager.getAdapter().getCount() == 2);

        View page = TribePostFragmentTest.shown(main).getView();
        // Tapping the like count likes the shown tribution; the wait looks for a rating with the
        // approved tribution's type and id.
        page.findViewById(R.id.tribution_likes_count).performClick();
        Backend.waitFor(() -> backend.store().ratings.first(r -> r.objectType.equals("tribution") && r.objectId == approved.id) != null);
        assertEquals("1", ((TextView) page.findViewById(R.id.tribution_likes_count)).getText().toString());

        ((TextView) page.findViewById(R.id.new_comment_input)).setText("Lovely");
        page.findViewById(R.id.new_comment_send).performClick();
        ListView comments = (ListView) page.findViewById(R.id.tribution_comments);
        // The comment becomes the only row and is stored against the approved tribution.
        Backend.waitFor(() -> FeedScreens.rows(comments).getCount() == 1);
        assertEquals("Lovely", ((Comment) FeedScreens.rows(comments).getItem(0)).content);
        assertEquals(approved.id, backend.store().comments.first(c -> c.content.equals("Lovely")).objectId);

        page.findViewById(R.id.tribution_menu).performClick();
        // The likers item in the popup starts a new screen, and the intent must name
        // TributionLikesFragment.
        FeedScreens.clickPopupItem(R.id.action_likes);
        Intent likers = FeedScreens.started(page);
        assertEquals(TributionLikesFragment.class.getName(), likers.getStringExtra(Extras.FRAGMENT.name()));
        // The likers screen is built from that intent, and its list must show alice.
        MainActivity list = Robolectric.buildActivity(MainActivity.class, likers).setup().get();
        Backend.waitFor(() -> list.findViewById(R.id.listViewEx) != null
                && FeedScreens.shows(list.findViewById(R.id.listViewEx), "alice"));
        page.findViewById(R.id.tribution_picture).performClick();
        // Tapping the picture starts the image viewer.
        assertEquals(ImageViewerActivity.class.getName(), FeedScreens.started(page).getComponent().getClassName());

        // The pending one: comments and likes wait for approval; the moderator approves it
        pager.setCurrentItem(1);
        Backend.waitFor(() -> TribePostFragmentTest.shown(main).getTribution().id == pending.id);
        View second = TribePostFragmentTest.shown(main).getView();
        // The comment input is disabled while the tribution is pending.
        assertFalse(second.findViewById(R.id.new_comment_input).isEnabled());
        second.findViewById(R.id.tribution_approve).performClick();
        // The test reads pending, the Store's own record, so its state must change to approved;
        // the moderation controls must then be hidden.
        Backend.waitFor(() -> pending.state.equals("approved")
                && second.findViewById(R.id.tribution_moderate).getVisibility() == View.GONE);

        // Deleting after confirming drops the page
        second.findViewById(R.id.tribution_menu).performClick();
        FeedScreens.clickPopupItem(R.id.action_delete);
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the tribution from the store and drops the pager to one
        // page.
        Backend.waitFor(() -> backend.store().tributions.get(pending.id) == null && pager.getAdapter().getCount() == 1);
    }
}

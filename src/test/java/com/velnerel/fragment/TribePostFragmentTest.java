/*
 * Tests the tribe post screen, a pager of tributions with a strip of thumbnails, for a moderator
 * and for a participant. openTribe signs a user in, fetches the post through RestClient, and
 * delivers it as a model to a set-up MainActivity, then waits for the pager. shown finds the pager
 * page whose user-visible hint is set. The new-tribution and tribution tests reuse both helpers.
 * The tests check which tributions each user sees, and that a participant's list loads across
 * several pages.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.model.Post;
import com.velnerel.model.Tribution;
import com.velnerel.rest.RestClient;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TribePostFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** The tribe post's screen as the user opens it from its card */
    static MainActivity openTribe(Backend backend, String username, Store.Post tribe) {
        // Signing in first makes both the fetch and the screen act as this user.
        backend.signIn(username);
        // Backend.call turns the callback request into a result, and value() gives the loaded
        // Post, so the screen receives a full model rather than an id.
        Post post = Backend.<Post>call(cb -> RestClient.instance().getPost(tribe.id, cb)).value();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Each call builds a fresh activity, so one test can open the same tribe as two different
        // users.
        controller.newIntent(new ModelIntent(controller.get(), MainActivity.class).fragment(TribePostFragment.class, post));
        Backend.waitFor(() -> controller.get().findViewById(R.id.tribe_post_pager) != null);
        return controller.get();
    }

    /** The tribution page the pager shows */
    static TributionFragment shown(MainActivity main) {
        // The tribe fragment sits in the content container, and its pages are its child fragments.
        Fragment tribe = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment page : tribe.getChildFragmentManager().getFragments()) {
            // The support fragment list can hold null entries, so these are skipped; the shown
            // page is the one whose user-visible hint is true.
            if (page != null && page.getUserVisibleHint()) {
                return (TributionFragment) page;
            }
        }
        throw new AssertionError("No tribution shown");
    }

    @Test
    public void moderatorsSwipeThroughAllTributionsAndMembersSeeTheApprovedAndTheirOwn() {
        Store.User alice = backend.user("alice");
        Store.User bob = backend.user("bob");
        Store.User carol = backend.user("carol");
        // Alice owns the channel and is expected to see every tribution.
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        backend.store().setRole(nets, bob, "participant");
        Store.Post tribe = backend.store().addPost(nets, alice, "tribe", "Best catch");
        // Carol's three tributions cover each state, added oldest first, and bob then adds the
        // newest, a pending one.
        backend.store().addTribution(tribe, carol, "approved");
        backend.store().addTribution(tribe, carol, "pending");
        backend.store().addTribution(tribe, carol, "rejected");
        backend.store().addTribution(tribe, bob, "pending");

        MainActivity main = openTribe(backend, "alice", tribe);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tribe_post_pager);
        RecyclerView thumbs = (RecyclerView) main.findViewById(R.id.tribe_post_thumbs);
        // The owner sees all four, including carol's rejected one, in both the pager and the
        // thumbnail strip.
        Backend.waitFor(() -> pager.getAdapter().getCount() == 4 && thumbs.getAdapter().getItemCount() == 4);
        assertEquals("Best catch", main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tribe_post_new_tribution).getVisibility());
        // The approved first, then the others by age
        assertEquals(Tribution.State.approved, shown(main).getTribution().state);
        // Carol's pending tribution is older than her rejected one, so it is expected as page 1.
        pager.setCurrentItem(1);
        Backend.waitFor(() -> shown(main).getTribution().state == Tribution.State.pending);
        assertTrue(FeedScreens.shows(shown(main).getView(), main.getString(R.string.pending)));
        // Laying out the strip creates its view holders; until then,
        // findViewHolderForAdapterPosition has nothing to return.
        thumbs.layout(0, 0, 1080, 200);
        thumbs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tribe_post_thumb).performClick();
        // Half a second of main looper time lets the pager finish moving to the tapped page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Tapping thumbnail 3 moves the pager to page 3, which holds bob's pending tribution, the
        // newest one.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("bob", shown(main).getTribution().user.username);

        // As a participant, bob sees two tributions: the approved one and his own pending one, but
        // not carol's pending or rejected ones.
        MainActivity member = openTribe(backend, "bob", tribe);
        ViewPager memberPager = (ViewPager) member.findViewById(R.id.tribe_post_pager);
        Backend.waitFor(() -> memberPager.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, ((RecyclerView) member.findViewById(R.id.tribe_post_thumbs)).getAdapter().getItemCount());
    }

    @Test
    public void membersPageThroughTheApprovedAndTheirOwnTributionsEachByItsOwnPages() {
        Store.User alice = backend.user("alice");
        Store.User bob = backend.user("bob");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        backend.store().setRole(nets, bob, "participant");
        Store.Post tribe = backend.store().addPost(nets, alice, "tribe", "Best catch");
        // i runs from 0 to 100, which is 101 rounds, so each user gets one tribution more than a
        // full page.
        for (int i = 0; i <= 100; i++) { // the app asks for 100 a page
            backend.store().addTribution(tribe, alice, "approved");
            backend.store().addTribution(tribe, bob, "pending");
        }
        ViewPager pager = (ViewPager) openTribe(backend, "bob", tribe).findViewById(R.id.tribe_post_pager);
        // Bob must see all 202: alice's 101 approved ones and his own 101, and each list needs a
        // second page to reach that count.
        Backend.waitFor(() -> pager.getAdapter().getCount() == 202);
    }
}

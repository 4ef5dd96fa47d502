/*
 * Drives the hub screen as a signed-in user against the test backend. Each test seeds the store
 * and opens the hub through HubScreens, waiting until the hub's name shows. It then acts through
 * the header's animated button, the options menu or the post list, and checks both the screen and
 * the store. Helpers run pending work before reading the screen, so that queued responses and menu
 * updates have landed.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.HubScreens;
import com.velnerel.widget.ListViewEx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChannelFragmentTest {
    /**
     * Child indices of channel_animator: join, request access, waiting for approval, and no
     * button.
     */
    private static final int JOIN = 0, REQUEST_ACCESS = 1, WAITING = 2, NONE = 3;

    @Rule public final Backend backend = new Backend();

    private Store.User alice, bob;
    private HubScreens screens;
    private View view;

    @Before
    public void users() {
        // Users are created before each test so that hubs and memberships can refer to them.
        alice = backend.user("alice");
        bob = backend.user("bob");
    }

    /** Signs the user in and opens the hub, once it shows its name */
    private View open(Store.Channel hub, String username) {
        backend.signIn(username);
        // A new HubScreens per call keeps screens.main pointing at the activity of the latest
        // open.
        screens = new HubScreens();
        Fragment channel = screens.open(ChannelFragment.class, hub.id);
        // Seeing the hub's name means its details have loaded, so the button and menu reflect it.
        HubScreens.waitFor(channel.getView(), hub.name);
        view = channel.getView();
        return view;
    }

    private int button() {
        // Runs pending work first so a finished request has switched the displayed child.
        Backend.waitFor(() -> true);
        return ((ViewAnimator) view.findViewById(R.id.channel_animator)).getDisplayedChild();
    }

    private MenuItem menu(int id) {
        Backend.waitFor(() -> true);
        // Menu items are read from the activity's current options menu after pending work has run,
        // so their visibility and checked state are up to date.
        return shadowOf(screens.main).getOptionsMenu().findItem(id);
    }

    private void select(int id) {
        // Dispatches the item as if the user picked it from the options panel.
        screens.main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(id));
    }

    private ListAdapter feed() {
        // The list has header views, so getAdapter returns a HeaderViewListAdapter; unwrapping it
        // gives post positions without the header rows.
        return ((HeaderViewListAdapter) ((ListView) view.findViewById(R.id.channel_posts)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsTheHubsHeaderAndFeedWithAdRowsOnlyWhereTheHubGivesAPlacement() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        hub.description = "Practice sessions";
        // A placement token is what should make the feed mix in an ad row.
        hub.adToken = "placement-1";
        for (int i = 1; i <= 7; i++) {
            backend.store().addPost(hub, alice, "text", "Post " + i);
        }
        open(hub, "bob");
        HubScreens.waitFor(view, "Post 7");
        assertNotNull(HubScreens.find(view, "Practice sessions"));
        ListAdapter feed = feed();
        // Seven posts plus one ad row give at least eight.
        Backend.waitFor(() -> feed.getCount() >= 8);
        // Position 5 holds the ad row, which reports view type 5 and has no Post behind it.
        assertEquals(5, feed.getItemViewType(5));
        assertNull(feed.getItem(5));

        Store.Channel plain = backend.store().addChannel("Pads", "public", alice);
        for (int i = 1; i <= 7; i++) {
            backend.store().addPost(plain, alice, "text", "Pad " + i);
        }
        open(plain, "bob");
        ListAdapter plainFeed = feed();
        Backend.waitFor(() -> plainFeed.getCount() >= 7);
        // Without a placement token the seven posts are the whole feed, with no ad row.
        assertEquals(7, plainFeed.getCount());
    }

    @Test
    public void joinsAnOpenHub() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        open(hub, "bob");
        assertEquals(JOIN, button());
        view.findViewById(R.id.channel_join).performClick();
        Backend.waitFor(() -> button() == NONE);
        // Joining an open hub makes bob a participant straight away and reveals the leave item.
        assertEquals("participant", backend.store().membership(hub, bob).role);
        assertTrue(menu(R.id.action_leave).isVisible());
    }

    @Test
    public void aHubReloadedAfterJoiningPagesOnFromItsSecondPage() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        // 45 posts load as pages of 20, 20 and 5.
        for (int i = 1; i <= 45; i++) {
            backend.store().addPost(hub, alice, "text", "Post " + i);
        }
        open(hub, "bob");
        ListViewEx posts = (ListViewEx) view.findViewById(R.id.channel_posts);
        ListAdapter feed = feed();
        // For each page, wait for it and then select the last loaded row, which asks for the next
        // page: 20, then 40, then all 45.
        for (int count : new int[] {20, 40, 45}) {
            Backend.waitFor(() -> feed.getCount() >= count);
            posts.setSelection(count - 1);
        }
        view.findViewById(R.id.channel_join).performClick();
        // Joining reloads the feed, so the count drops below 45 back to the first page.
        Backend.waitFor(() -> button() == NONE && feed.getCount() < 45);
        posts.setSelection(19);
        // Scrolling to row 19, the end of the reloaded first page, must fetch the second page and
        // bring the count to 40.
        Backend.waitFor(() -> feed.getCount() >= 40);
    }

    @Test
    public void aPullBeforeTheHubHasLoadedOnlyStopsTheSpinner() {
        backend.signIn("bob");
        screens = new HubScreens();
        // Id 999 matches no hub in the store, so the fragment never gets hub details.
        ChannelFragment missing = (ChannelFragment) screens.open(ChannelFragment.class, 999);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) missing.getView().findViewById(R.id.refresh);
        pull.setRefreshing(true);
        missing.onRefresh();
        // With no hub loaded, a refresh only clears the spinner rather than staying stuck.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void requestsAccessToARestrictedHubAndCancelsTheRequest() {
        Store.Channel hub = backend.store().addChannel("Nets", "closed", alice);
        backend.store().addPost(hub, alice, "text", "Members only");
        open(hub, "bob");
        assertEquals(REQUEST_ACCESS, button());
        // A non-member of a closed hub sees no posts, not even the one added above.
        assertEquals(0, feed().getCount());
        view.findViewById(R.id.channel_request_access).performClick();
        Backend.waitFor(() -> button() == WAITING);
        // The request is stored with state "pending" while the button shows waiting.
        assertEquals("pending", backend.store().requests.first(r -> r.userId == bob.id).state);

        view.findViewById(R.id.channel_cancel_request).performClick();
        Backend.waitFor(() -> button() == REQUEST_ACCESS);
        // Cancelling deletes the request rather than changing its state.
        assertEquals(0, backend.store().requests.size());
    }

    @Test
    public void leavesAHubButNotAsItsLastOwner() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        // With alice also an owner, bob is not the last owner and may leave.
        backend.store().setRole(hub, bob, "owner");
        open(hub, "bob");
        assertEquals(NONE, button());
        select(R.id.action_leave);
        Backend.waitFor(() -> button() == JOIN);
        // Leaving removes the membership entirely and hides the leave item.
        assertNull(backend.store().membership(hub, bob));
        assertFalse(menu(R.id.action_leave).isVisible());

        open(hub, "alice");
        select(R.id.action_leave);
        // Alice is now the only owner, so leaving is refused with a toast.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screens.main.getString(R.string.you_are_the_last_owner), ShadowToast.getTextOfLatestToast());
        // The refused leave keeps her membership.
        assertNotNull(backend.store().membership(hub, alice));
    }

    @Test
    public void unfollowsAndFollowsAHub() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        backend.store().setRole(hub, bob, "participant");
        open(hub, "bob");
        // A participant starts out subscribed, which shows as a checked follow item.
        assertTrue(menu(R.id.action_follow).isChecked());
        select(R.id.action_follow);
        Backend.waitFor(() -> !menu(R.id.action_follow).isChecked());
        assertFalse(backend.store().membership(hub, bob).subscribed);
        select(R.id.action_follow);
        Backend.waitFor(() -> menu(R.id.action_follow).isChecked());
        assertTrue(backend.store().membership(hub, bob).subscribed);
    }

    @Test
    public void sharesAnOpenHub() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", alice);
        hub.description = "Practice sessions";
        open(hub, "bob");
        select(R.id.action_share);
        Intent chooser = shadowOf(screens.main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is built from the hub's name and description.
        assertEquals(screens.main.getString(R.string.share_hub_content, "Nets", "Practice sessions"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        Store.Channel secret = backend.store().addChannel("Pads", "secret", alice);
        backend.store().setRole(secret, bob, "participant");
        open(secret, "bob");
        // A secret hub hides its share item even for a member.
        assertFalse(menu(R.id.action_share).isVisible());
    }

    @Test
    public void listsTheMembersOfARestrictedHubAndOpensAMembersProfile() {
        Store.Channel hub = backend.store().addChannel("Nets", "closed", alice);
        backend.store().setRole(hub, bob, "participant");
        open(hub, "bob");
        select(R.id.action_members);
        View members = screens.follow().getView();
        HubScreens.waitFor(members, "alice");
        HubScreens.waitFor(members, "bob");
        // The action bar title counts both members.
        assertEquals("2 members", screens.main.getActionBar().getTitle().toString());

        HubScreens.clickRow(members, "alice");
        // Clicking a member's row opens that member's profile, passing their id as MODEL_ID.
        assertEquals(alice.id, shadowOf(screens.main).getNextStartedActivity().getLongExtra(Extras.MODEL_ID.name(), 0));
    }
}

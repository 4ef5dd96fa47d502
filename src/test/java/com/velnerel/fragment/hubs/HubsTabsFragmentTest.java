/*
 * Robolectric tests of the four-tab hubs screen, signed in as bob, with hubs created by alice.
 * openTab signs bob in and opens the tabs fragment, storing HubScreens and the fragment in fields
 * that page, openedChannel and openSearch read, so openTab must come first. Each test seeds the
 * Store and drives one tab: discover, my hubs, invitations or requests. It then checks both the
 * rows shown and the Store: memberships, invitation states and which hub a click opens.
 */
package com.velnerel.fragment.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.HubScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HubsTabsFragmentTest {
    @Rule public final Backend backend = new Backend();

    private Store.User alice, bob;
    private HubScreens screens;
    private Fragment tabs;

    /**
     * Only users exist before each test; each test adds its own hubs with alice as creator.
     */
    @Before
    public void users() {
        alice = backend.user("alice");
        bob = backend.user("bob");
    }

    /** Signs bob in and opens the hubs tabs at the tab given */
    private void openTab(int tab) {
        backend.signIn("bob");
        screens = new HubScreens();
        // The tab index goes where the channel screen gets a hub id, as the fragment's model id.
        tabs = screens.open(HubsTabsFragment.class, tab);
    }

    private View page(Class<? extends Fragment> type) {
        // Looks only at the tab fragment's child fragments. The first of the type wins, and a page
        // that is not attached fails the test with its name.
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("No page " + type.getSimpleName());
    }

    private long openedChannel() {
        // Takes the next started intent out of the queue, checks that it targets the channel
        // screen and returns its model id, or 0 if that extra is missing.
        Intent next = shadowOf(screens.main).getNextStartedActivity();
        assertEquals(ChannelFragment.class.getName(), next.getStringExtra(Extras.FRAGMENT.name()));
        return next.getLongExtra(Extras.MODEL_ID.name(), 0);
    }

    /** Opens the hub search from the discover tab's menu, once it lists the hub Pads */
    private View openSearch() {
        openTab(0);
        // Waits for the options menu to exist before the search item is read from it.
        Backend.waitFor(() -> shadowOf(screens.main).getOptionsMenu() != null);
        screens.main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(screens.main).getOptionsMenu().findItem(R.id.action_search_hubs));
        View search = screens.follow().getView();
        // The wait needs a hub named Pads, so every caller adds one.
        HubScreens.waitFor(search, "Pads");
        return search;
    }

    @Test
    public void showsTheFourTabsFromTheTabItsModelIdNames() {
        openTab(2);
        View view = tabs.getView();
        for (int title : new int[] {R.string.discover, R.string.my_hubs, R.string.invitations, R.string.requests}) {
            // Each title is waited for in the pager header; the pager then sits at index 2, the
            // tab passed to openTab.
            HubScreens.waitFor(view.findViewById(R.id.fragment_pager_header), screens.main.getString(title));
        }
        assertEquals(2, ((ViewPager) view.findViewById(R.id.fragment_pager)).getCurrentItem());
        assertEquals("Hubs", screens.main.getActionBar().getTitle().toString());
    }

    @Test
    public void discoversHubsByCategoryAndSearchesWithinOne() {
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        backend.store().addChannel("Pads", "public", alice);
        // Only Nets is put into the Practice category and Pads stays out, which the category
        // search below must reflect.
        backend.store().addCategory("Practice", nets);
        openTab(0);
        View discover = page(CategoriesFragment.class);
        HubScreens.waitFor(discover, "Practice");
        // A hub row on the discover page opens the channel screen of that hub.
        HubScreens.clickRow(discover, "Nets");
        assertEquals(nets.id, openedChannel());

        // A category row opens a hub search limited to that category and titled by it.
        HubScreens.clickRow(discover, "Practice");
        View search = screens.follow().getView();
        HubScreens.waitFor(search, "Nets");
        assertNull(HubScreens.find(search, "Pads"));
        assertEquals("Practice", screens.main.getActionBar().getTitle().toString());
    }

    @Test
    public void searchesHubsAndJoinsOneFromTheResults() {
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        backend.store().addChannel("Pads", "public", alice);
        View search = openSearch();

        EditText input = (EditText) shadowOf(screens.main).getOptionsMenu().findItem(R.id.action_search_hubs)
                .getActionView().findViewById(R.id.search_view_input);
        input.setText("ne");
        // Advances the main looper's clock by 300 ms so that delayed work posted by the typing
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.waitFor(() -> HubScreens.find(search, "Pads") == null && HubScreens.find(search, "Nets") != null);
        TextView row = HubScreens.find(search, "Nets");
        // The join button sits in the row's grandparent, the list item.
        View item = (View) row.getParent().getParent();
        item.findViewById(R.id.channels_channel_join).performClick();
        Backend.waitFor(() -> backend.store().membership(nets, bob) != null);
        // The row is found again before its switcher is read, and the switcher must show child 2
        // once bob has joined.
        Backend.waitFor(() -> ((ViewAnimator) ((View) HubScreens.find(search, "Nets").getParent().getParent())
                .findViewById(R.id.channels_channel_switcher)).getDisplayedChild() == 2);
    }

    @Test
    public void aLateAnswerToAnEarlierHubSearchMixesIntoNoNewOne() throws Exception {
        backend.store().addChannel("Nets", "public", alice);
        backend.store().addChannel("Pads", "public", alice);
        View search = openSearch();
        // Two queries run in a row, pa then ne, and Nets must appear; Pads must then be absent
        // from the list.
        screens.searchTwice(R.id.action_search_hubs, search, "pa", "ne", "Nets");
        assertNull(HubScreens.find(search, "Pads"));
    }

    @Test
    public void listsMyHubsWithTheOneICreateAndWithoutTheOneILeave() {
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        // bob starts as a participant of Nets, so it is listed under my hubs.
        backend.store().setRole(nets, bob, "participant");
        openTab(1);
        View mine = page(MyHubsFragment.class);
        HubScreens.waitFor(mine, "Nets");

        mine.findViewById(R.id.channels_channel_create).performClick();
        View create = screens.follow().getView();
        ((TextView) create.findViewById(R.id.create_hub_name)).setText("Pads");
        ((Spinner) create.findViewById(R.id.create_hub_type)).setSelection(0);
        // Creating Pads from the my-hubs page adds it to that page, with bob as owner.
        shadowOf(screens.main).clickMenuItem(R.id.action_create);
        HubScreens.waitFor(mine, "Pads");
        assertEquals("owner", backend.store().membership(backend.store().channels.first(c -> c.name.equals("Pads")), bob).role);

        HubScreens.clickRow(mine, "Nets");
        Fragment channel = screens.follow();
        assertEquals(nets.id, ((ChannelFragment) channel).getModelId());
        HubScreens.waitFor(channel.getView(), "Nets");
        // Leaving through the channel's menu removes bob's membership. After going back, the
        // my-hubs page drops Nets and keeps Pads.
        screens.main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(screens.main).getOptionsMenu().findItem(R.id.action_leave));
        Backend.waitFor(() -> backend.store().membership(nets, bob) == null);
        screens.main.onBackPressed();
        Backend.waitFor(() -> HubScreens.find(mine, "Nets") == null);
        assertNotNull(HubScreens.find(mine, "Pads"));
    }

    @Test
    public void acceptsAndDeclinesMyInvitations() {
        Store.Channel nets = backend.store().addChannel("Nets", "closed", alice);
        Store.Channel pads = backend.store().addChannel("Pads", "secret", alice);
        // Both invitations go to bob; Nets offers the publisher role, Pads the participant role.
        backend.store().addInvitation(nets, alice, bob, "publisher");
        Store.Invitation declined = backend.store().addInvitation(pads, alice, bob, "participant");
        openTab(2);
        View invitations = page(MyInvitationsFragment.class);
        HubScreens.waitFor(invitations, "Pads");
        assertNotNull(HubScreens.find(invitations, "alice invites you to become a member"));

        View row = (View) HubScreens.find(invitations, "Nets").getParent();
        // Climbs from the hub's title to the ancestor that holds the accept button, the
        // invitation's row.
        while (row.findViewById(R.id.channels_channel_accept) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.channels_channel_accept).performClick();
        Backend.waitFor(() -> HubScreens.find(invitations, "Nets") == null);
        // Accepting grants the role the invitation offered.
        assertEquals("publisher", backend.store().membership(nets, bob).role);

        row = (View) HubScreens.find(invitations, "Pads").getParent();
        while (row.findViewById(R.id.channels_channel_decline) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.channels_channel_decline).performClick();
        Backend.waitFor(() -> HubScreens.find(invitations, "Pads") == null);
        // Declining sets the invitation to rejected and grants no membership.
        assertEquals("rejected", declined.state);
        assertNull(backend.store().membership(pads, bob));
    }

    @Test
    public void listsMyPendingRequestsAndOpensTheirHub() {
        Store.Channel nets = backend.store().addChannel("Nets", "closed", alice);
        backend.store().addRequest(nets, bob);
        // The Pads request is marked denied right after it is made, and the list must leave it
        // out.
        backend.store().addRequest(backend.store().addChannel("Pads", "closed", alice), bob).state = "denied";
        openTab(3);
        View requests = page(MyMemberRequestsFragment.class);
        HubScreens.waitFor(requests, "Nets");
        assertNull(HubScreens.find(requests, "Pads"));
        HubScreens.clickRow(requests, "Nets");
        // The row opens the channel screen of the requested hub.
        assertEquals(nets.id, openedChannel());
    }
}

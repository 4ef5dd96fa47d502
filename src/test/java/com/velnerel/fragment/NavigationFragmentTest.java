/*
 * Drives the navigation drawer of the signed-in user. It checks that the drawer shows her name and
 * username, lists her two hubs and offers the new-post button. Each link must start the right
 * screen: her profile, home with a cleared back stack, the hubs tabs, settings and the publisher.
 * A row in the hub list must open that hub.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.SettingsActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.hubs.HubsTabsFragment;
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
public class NavigationFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** Clicks the drawer's view and returns the intent it starts once the drawer has closed */
    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns the intent that the click started.
        return FeedScreens.started(main.findViewById(id));
    }

    @Test
    public void showsMeAndMyHubsAndEachLinkOpensItsScreen() {
        Store.User alice = backend.user("alice");
        // Set before sign-in so that the drawer shows the full name.
        alice.fullName = "Alice Archer";
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        backend.store().addChannel("Bowling", "closed", backend.user("bob"));
        // Alice joins bob's Bowling hub as a participant, so her hub list has two rows, Bowling
        // and Nets.
        backend.store().setRole(backend.store().channels.first(c -> c.name.equals("Bowling")), alice, "participant");
        backend.signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListViewEx hubs = (ListViewEx) main.findViewById(R.id.navigation_channels);
        // Waits for both hubs and the profile name, which load separately.
        Backend.waitFor(() -> FeedScreens.rows(hubs).getCount() == 2
                && ((TextView) main.findViewById(R.id.navigation_profile_fullname)).getText().toString().equals("Alice Archer"));
        assertEquals("alice", ((TextView) main.findViewById(R.id.navigation_profile_username)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_profile_newpost).getVisibility());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer is opened so that each link click closes it before its intent starts.
        drawer.openDrawer(main.findViewById(R.id.drawer_container));
        Intent profile = click(main, R.id.navigation_profile_container);
        assertEquals(ProfileFragment.class.getName(), profile.getStringExtra(Extras.FRAGMENT.name()));
        // The profile link opens ProfileFragment for alice's own id.
        assertEquals(alice.id, profile.getLongExtra(Extras.MODEL_ID.name(), 0));

        Intent home = click(main, R.id.navigation_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts MainActivity with CLEAR_STACK set.
        assertEquals(true, home.getBooleanExtra(Extras.CLEAR_STACK.name(), false));
        assertEquals(HubsTabsFragment.class.getName(), click(main, R.id.navigation_hubs).getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(SettingsActivity.class.getName(), click(main, R.id.navigation_settings).getComponent().getClassName());
        assertEquals(PublishActivity.class.getName(), click(main, R.id.navigation_profile_newpost).getComponent().getClassName());

        // My hubs, by name; a row opens its hub
        FeedScreens.clickRow(hubs, 1);
        Intent hub = FeedScreens.started(hubs);
        assertEquals(ChannelFragment.class.getName(), hub.getStringExtra(Extras.FRAGMENT.name()));
        // The row opens ChannelFragment for Nets' id.
        assertEquals(nets.id, hub.getLongExtra(Extras.MODEL_ID.name(), 0));
    }
}

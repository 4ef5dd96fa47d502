/*
 * Robolectric tests drive the management screens of one closed hub, Nets, and check each action
 * against the Store held by the Backend rule. The @Before method seeds the hub with alice as
 * creator, bob as participant and carol as moderator. manage signs a user in, opens the hub's
 * channel screen, picks the manage action, and stores the HubScreens and the channel view in
 * fields. select, open and search read those fields, so manage, called directly or through open,
 * must run first in each test.
 */
package com.velnerel.fragment.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.fragment.dialog.RoleDialogFragment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.HubScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ManageChannelFragmentTest {
    @Rule public final Backend backend = new Backend();
    /**
     * Holds the image file handed to the avatar picker in editsTheHubsAvatarAndDescription; JUnit
     * deletes it after each test.
     */
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Store.User alice, bob, carol;
    private Store.Channel hub;
    /**
     * Replaced on every call to manage, so select, search and follow act on the most recently
     * opened activity.
     */
    private HubScreens screens;
    /**
     * Kept after manage moves on to the management screen, so a test can later check that the
     * channel screen itself shows an edited value.
     */
    private View channel;

    /**
     * The three memberships made here are what the first test sees counted as 3 members and 3
     * following.
     */
    @Before
    public void hub() {
        alice = backend.user("alice");
        bob = backend.user("bob");
        carol = backend.user("carol");
        hub = backend.store().addChannel("Nets", "closed", alice);
        backend.store().setRole(hub, bob, "participant");
        backend.store().setRole(hub, carol, "moderator");
    }

    /** Signs the user in and opens the hub's management menu from the hub's menu */
    private View manage(String username) {
        backend.signIn(username);
        screens = new HubScreens();
        channel = screens.open(ChannelFragment.class, hub.id).getView();
        // Waits for the hub's name before touching the menu, so the manage action is chosen only
        // once the channel has shown its hub.
        HubScreens.waitFor(channel, "Nets");
        select(R.id.action_manage_hub);
        return screens.follow().getView();
    }

    private void select(int id) {
        // The condition is true from the start, so this call is made for what waitFor does before
        // testing it, not to wait on anything.
        Backend.waitFor(() -> true);
        Menu menu = shadowOf(screens.main).getOptionsMenu();
        // Calls the activity's own menu handler with the item from the shadow's options menu, as a
        // tap on the options panel would. findItem gives null when the current screen's menu lacks
        // the id.
        screens.main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /** Opens the management screen of the row with the title */
    private View open(String title) {
        // Always manages as alice, the hub's creator, for whom the first test finds all five rows
        // enabled.
        HubScreens.clickRow(manage("alice"), title);
        return screens.follow().getView();
    }

    private static AlertDialog dialog() {
        // Waits until the most recent dialog is showing; earlier dialogs are ignored, and the cast
        // below requires the latest one to be an AlertDialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the role in the role dialog and presses its positive button */
    private static void chooseRole(RoleDialogFragment.Item role) {
        ListView roles = dialog().getListView();
        for (int i = 0; i < roles.getCount(); i++) {
            // Compares by reference, so the list must hold the very Item objects passed in. With
            // no match nothing is clicked, yet the positive button is still pressed.
            if (roles.getItemAtPosition(i) == role) {
                roles.performItemClick(null, i, i);
            }
        }
        // dialog() is called again rather than kept; it returns the same dialog as long as the
        // item click opened no other.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void search(int menuItem, String text) {
        MenuItem item = shadowOf(screens.main).getOptionsMenu().findItem(menuItem);
        // The search field lives in the menu item's action view, which the test reaches only after
        // expanding the item.
        item.expandActionView();
        EditText input = (EditText) item.getActionView().findViewById(R.id.search_view_input);
        input.setText(text);
        // Advances the main looper's clock by 300 ms, so work that typing posts with a delay of up
        // to that runs before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void showsTheCountsAndTheScreensTheRoleMayOpen() {
        View menu = manage("alice");
        assertEquals("3", ((TextView) menu.findViewById(R.id.manage_channel_members)).getText().toString());
        assertEquals("3", ((TextView) menu.findViewById(R.id.manage_channel_following)).getText().toString());
        ListView rows = (ListView) menu.findViewById(R.id.manage_channel);
        // The Invitations row appearing shows the list is filled before its five rows are checked.
        Backend.waitFor(() -> HubScreens.find(rows, "Invitations") != null);
        for (int i = 0; i < 5; i++) {
            assertTrue(rows.getAdapter().isEnabled(i));
        }

        // Signing in as carol replaces screens. As moderator she gets the same list with rows 0
        // and 4 disabled and row 2 enabled.
        View moderator = manage("carol");
        ListView limited = (ListView) moderator.findViewById(R.id.manage_channel);
        HubScreens.waitFor(limited, "Hub info");
        assertFalse(limited.getAdapter().isEnabled(0));
        assertTrue(limited.getAdapter().isEnabled(2));
        assertFalse(limited.getAdapter().isEnabled(4));
    }

    @Test
    public void editsTheHubsAvatarAndDescription() throws Exception {
        View info = open("Hub info");
        info.findViewById(R.id.channel_avatar).performClick();
        Backend.waitFor(() -> true);
        // The avatar click adds the picker under the tag IMAGE_PICKER_DIALOG. The test skips the
        // picker's own UI and hands a file straight to its target fragment, the listener the
        // picker reports to.
        ImagePickerDialogFragment picker = (ImagePickerDialogFragment) screens.main.getSupportFragmentManager()
                .findFragmentByTag("IMAGE_PICKER_DIALOG");
        File picked = folder.newFile("avatar.png");
        // The file's bytes are a copy of the store's existing channel avatar image, so the upload
        // carries real image data.
        Files.write(picked.toPath(), backend.store().images.get(Store.CHANNEL_AVATAR).bytes);
        ((ImagePickerDialogFragment.ImagePickerListener) picker.getTargetFragment())
                .onImageArrived(Uri.fromFile(picked), R.id.channel_avatar);
        // The store's image count rising to 4 marks the upload. The new image has id 4, which the
        // save must then write into hub.avatarId.
        Backend.waitFor(() -> backend.store().images.size() == 4);

        ((EditText) info.findViewById(R.id.channel_description)).setText("Nets at six");
        shadowOf(screens.main).clickMenuItem(R.id.action_save);
        Backend.waitFor(() -> "Nets at six".equals(hub.description));
        assertEquals(4, hub.avatarId);
        HubScreens.waitFor(channel, "Nets at six");
    }

    @Test
    public void listsScheduledPostsOfEachTypeAndDeletesOneThroughItsCardMenu() {
        Store.Post text = backend.store().addPost(hub, alice, "text", "Later text");
        Store.Post article = backend.store().addPost(hub, alice, "article", "Later article");
        // Both posts are scheduled one hour (3,600,000 ms) past the store's clock, so they count
        // as scheduled rather than published.
        backend.store().schedule(text, backend.store().now() + 3_600_000);
        backend.store().schedule(article, backend.store().now() + 3_600_000);
        View scheduled = open("Scheduled posts");
        HubScreens.waitFor(scheduled, "Later text");
        HubScreens.waitFor(scheduled, "Later article");

        View card = HubScreens.find(scheduled, "Later text");
        // Climbs from the title's text view up to the card that holds the menu button.
        while (card.findViewById(R.id.post_menu) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.post_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem edit = popup.getMenu().findItem(R.id.action_edit_post);
        assertTrue(edit.isVisible());
        // Invokes the popup's listener directly, as choosing the item would. Edit starts
        // PublishActivity, and getNextStartedActivity takes that intent out of the queue.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(edit);
        assertEquals(PublishActivity.class.getName(), shadowOf(screens.main).getNextStartedActivity().getComponent().getClassName());
        // Delete asks for confirmation first; only after the positive button do the row and the
        // stored post disappear.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_post));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> HubScreens.find(scheduled, "Later text") == null);
        assertNull(backend.store().posts.get(text.id));
    }

    @Test
    public void changesAContributorsRoleAndRemovesOne() {
        // dave is given a role before the screen opens, so he is listed among the contributors.
        backend.store().setRole(hub, backend.user("dave"), "publisher");
        View contributors = open("Contributors");
        HubScreens.clickRow(contributors, "carol");
        chooseRole(RoleDialogFragment.Item.publisher);
        Backend.waitFor(() -> "publisher".equals(backend.store().membership(hub, carol).role));

        HubScreens.clickRow(contributors, "dave");
        // Choosing none removes the membership altogether, and the row leaves the list.
        chooseRole(RoleDialogFragment.Item.none);
        Backend.waitFor(() -> backend.store().membership(hub, backend.user("dave")) == null);
        Backend.waitFor(() -> HubScreens.find(contributors, "dave") == null);
    }

    @Test
    public void aMembersScreenClosedBeforeItsMenuIsBuiltClosesCleanly() {
        // Instead of follow, the test delivers the intent the Members row started to the same
        // activity itself, so it can stop the screen at any point of its setup.
        HubScreens.clickRow(manage("alice"), "Members");
        screens.controller.newIntent(shadowOf(screens.main).getNextStartedActivity());
        // Runs main-looper tasks one at a time until the list view exists, bounded at 100 tasks,
        // so the teardown below can come before the menu is built. The test passes if the teardown
        // throws nothing.
        for (int i = 0; i < 100 && screens.main.findViewById(R.id.listViewEx) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        screens.controller.pause().stop().destroy();
    }

    @Test
    public void anAdministratorManagesNeitherOwnersNorTheAdministrationRoles() {
        // dave is an administrator but not the creator, so alice's row is refused with a toast
        // while carol's row opens a role dialog.
        backend.store().setRole(hub, backend.user("dave"), "administrator");
        HubScreens.clickRow(manage("dave"), "Contributors");
        View contributors = screens.follow().getView();
        HubScreens.clickRow(contributors, "alice");
        assertEquals(screens.main.getString(R.string.you_are_not_allowed_to_change_role), ShadowToast.getTextOfLatestToast());

        HubScreens.clickRow(contributors, "carol");
        ListView roles = dialog().getListView();
        // For an administrator the role list starts at publisher and holds four items.
        assertEquals(RoleDialogFragment.Item.publisher, roles.getItemAtPosition(0));
        assertEquals(4, roles.getCount());
    }

    @Test
    public void searchesMembersChangesARoleAndAnswersJoinRequests() {
        Store.User dave = backend.user("dave");
        Store.User erin = backend.user("erin");
        backend.store().addRequest(hub, dave);
        // Only erin's request is kept, to check its state after it is denied.
        Store.Request denied = backend.store().addRequest(hub, erin);
        View tabs = open("Members");
        HubScreens.waitFor(tabs, "Requests");

        // Typing bo keeps bob's row while carol's drops out of the list.
        search(R.id.action_search_roles, "bo");
        Backend.waitFor(() -> HubScreens.find(tabs, "carol") == null);
        HubScreens.clickRow(tabs, "bob");
        chooseRole(RoleDialogFragment.Item.moderator);
        Backend.waitFor(() -> "moderator".equals(backend.store().membership(hub, bob).role));

        HubScreens.clickRow(tabs, "dave");
        // A row with a pending request opens a dialog; its positive button makes dave a member.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> backend.store().membership(hub, dave) != null);
        HubScreens.clickRow(tabs, "erin");
        // The negative button sets erin's request to denied and adds no membership.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitFor(() -> "denied".equals(denied.state));
        assertNull(backend.store().membership(hub, erin));
    }

    @Test
    public void aLateAnswerToAnEarlierSearchMixesIntoNoNewSearch() throws Exception {
        backend.store().setRole(hub, backend.user("dave"), "publisher");
        backend.user("erin");
        backend.user("frank");
        View contributors = open("Contributors");
        HubScreens.waitFor(contributors, "dave");
        // Passes two queries in a row and a row the second one must show; dave must then be absent
        // from the list.
        screens.searchTwice(R.id.action_search_roles, contributors, "d", "a", "alice");
        assertNull(HubScreens.find(contributors, "dave"));

        View members = open("Members");
        HubScreens.waitFor(members, "carol");
        screens.searchTwice(R.id.action_search_roles, members, "c", "b", "bob");
        assertNull(HubScreens.find(members, "carol"));

        // The user picker is reached from the Invitations screen through the search-users menu
        // action.
        open("Invitations");
        select(R.id.action_search_users);
        View pick = screens.follow().getView();
        screens.searchTwice(R.id.action_search_users, pick, "fr", "er", "erin");
        assertNull(HubScreens.find(pick, "frank"));
    }

    @Test
    public void cancelsAnInvitationAndInvitesAPickedUserWithARole() {
        Store.User dave = backend.user("dave");
        backend.user("erin");
        // dave's pending participant invitation is cancelled through the positive button of his
        // row's dialog.
        Store.Invitation cancelled = backend.store().addInvitation(hub, alice, dave, "participant");
        View invitations = open("Invitations");
        HubScreens.clickRow(invitations, "dave");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "cancelled".equals(cancelled.state));

        select(R.id.action_search_users);
        Fragment pick = screens.follow();
        search(R.id.action_search_users, "er");
        HubScreens.clickRow(pick.getView(), "erin");
        chooseRole(RoleDialogFragment.Item.publisher);
        // The cancelled invitation still counts, so a total of two means erin's was added. It is
        // told apart as the one still pending.
        Backend.waitFor(() -> backend.store().invitations.size() == 2);
        Store.Invitation invited = backend.store().invitations.first(i -> i.state.equals("pending"));
        assertEquals("erin", backend.store().users.get(invited.toId).username);
        assertEquals("publisher", invited.role);
    }
}

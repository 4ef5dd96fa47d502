/*
 * Checks the profile dialog of another user. It covers the name and description, the menu shown
 * without the edit button, the hubs listed under role headers, and blocking, unblocking and
 * reporting through the popup menu. The package-visible static helpers profile and text open a
 * profile through newIntent on MainActivity and read its text views. The menu helper opens the
 * popup, and choose fires an item on the latest popup, so menu must run before choose.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** Opens the profile of the user as the drawer or a post's author does, once it has loaded */
    static View profile(long userId) {
        return profile(Robolectric.buildActivity(MainActivity.class).setup(), userId);
    }

    /**
     * The dialog fragment is looked up with its class name as tag. The wait ends only when its
     * view exists and the full name is non-empty, which is the sign that the profile has loaded.
     * The one-slot array carries the view out of the lambda, since a lambda cannot assign a local
     * variable.
     */
    static View profile(ActivityController<MainActivity> controller, long userId) {
        MainActivity main = controller.get();
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(ProfileFragment.class, userId));
        View[] view = new View[1];
        Backend.waitFor(() -> {
            DialogFragment profile = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
            view[0] = profile == null ? null : profile.getView();
            return view[0] != null && text(view[0], R.id.profile_fullname).length() > 0;
        });
        return view[0];
    }

    /**
     * Fails with a cast error if the id is not a TextView, or with a null error if the view lacks
     * that id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call clicks the button again and reads the latest popup, so a wait that retries it sees
     * a fresh menu.
     */
    private static Menu menu(View profile) {
        profile.findViewById(R.id.profile_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * The item is chosen by calling the popup's click listener directly with the item found in its
     * menu.
     */
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void anotherUsersProfileShowsTheirHubsByRoleAndBlocksUnblocksAndReportsThem() {
        Store.User alice = backend.user("alice"), bob = backend.user("bob");
        bob.fullName = "Bob Birder";
        bob.description = "Watches birds";
        backend.store().addChannel("Birds", "public", bob);
        // Bob owns Birds and is only a participant in alice's Nets, which gives one hub for each
        // role.
        backend.store().setRole(backend.store().addChannel("Nets", "public", alice), bob, "participant");
        backend.signIn("alice");

        View profile = profile(bob.id);
        assertEquals("Bob Birder", text(profile, R.id.profile_fullname));
        assertEquals("Watches birds", text(profile, R.id.profile_description));
        // Another user's profile shows the menu and hides the edit button.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_menu).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_edit).getVisibility());
        ListView list = (ListView) profile.findViewById(R.id.profile_subscriptions);
        // The list wraps its adapter with header views, so the hubs adapter is taken from inside
        // the HeaderViewListAdapter.
        ListAdapter hubs = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The four rows are a header followed by its hub, once for each of the two roles.
        Backend.waitFor(() -> hubs.getCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < hubs.getCount(); i++) {
            View row = hubs.getView(i, null, list);
            // Even rows are headers and odd rows are hubs, so the text view id alternates with i %
            // 2.
            rows.add(((TextView) row.findViewById(i % 2 == 0 ? R.id.header : R.id.profile_channel_name)).getText().toString());
        }
        assertEquals(List.of("Contributing to", "Birds", "Member of", "Nets"), rows);

        assertFalse(menu(profile).findItem(R.id.action_unblock).isVisible());
        choose(R.id.action_block);
        // Blocking stores one ignore entry on the server.
        Backend.waitFor(() -> backend.store().ignores.size() == 1);
        // the server has the block before the app has its answer
        Backend.waitFor(() -> menu(profile).findItem(R.id.action_unblock).isVisible());
        choose(R.id.action_unblock);
        // Unblocking removes that entry again.
        Backend.waitFor(() -> backend.store().ignores.size() == 0);

        // The popup is reopened before report is chosen, because choose acts on the latest popup.
        menu(profile);
        choose(R.id.action_report);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.report_options)).setSelection(0);
        ((EditText) report.findViewById(R.id.report_message)).setText("Adverts");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> backend.store().reports.size() == 1);
        // first with a predicate that is always true takes the only stored report.
        Store.Remark remark = backend.store().reports.first(r -> true);
        assertEquals(bob.id, remark.objectId);
        assertEquals("Adverts", remark.content);
        Backend.waitFor(() -> "Your report has been received".equals(ShadowToast.getTextOfLatestToast()));
    }
}

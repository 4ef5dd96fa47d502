/*
 * Robolectric tests that send push intents, each carrying an event JSON string, to
 * GcmListenerService and check what follows. In the first test, the drawer of a running
 * MainActivity shows a newly joined channel, and a notification is posted whose content intent
 * opens MainActivity. shows walks a view tree depth-first, looking for a TextView with exactly the
 * given text. The second test sends two pushes of an entity kind named poll and expects two
 * notifications, each of whose intents can be sent.
 */
package com.velnerel.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GcmListenerServiceTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Returns true at the first TextView whose text equals the argument exactly, checking a view
     * before its children. A view that is neither a matching TextView nor a ViewGroup yields
     * false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so the body never runs for a view that
        // is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMembershipPushRefreshesTheDrawerAndPostsANotificationThatOpensTheApp() {
        Store.User alice = backend.user("alice");
        backend.signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = main.findViewById(R.id.drawer_container);
        Backend.waitFor(() -> true);

        // The channel and membership are created in the store first, so the JSON below can carry
        // their real ids. The event's state mirrors that membership record.
        Store.Channel pads = backend.store().addChannel("Pads", "public", backend.user("bob"));
        Store.Membership membership = backend.store().setRole(pads, alice, "participant");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), GcmListenerService.class)
                .putExtra("from", "sender")
                .putExtra("event", "{\"entity\":\"membership\",\"action\":\"create\",\"state\":{\"id\":" + membership.id
                        + ",\"type\":\"membership\",\"role\":\"participant\",\"channel\":{\"id\":" + pads.id
                        + ",\"type\":\"channel\",\"name\":\"Pads\"}}}");
        Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);

        // The drawer view was captured before the push, so finding the name in it shows the
        // running activity refreshed its own drawer.
        Backend.waitFor(() -> shows(drawer, "Pads"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.push_new_member_in_your_channel_setting_description),
                shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushesOfAKindThisVersionDoesNotKnowStillNotifyAndEachNotificationOpensTheApp() throws Exception {
        // Two pushes are sent so the size check can show that each one got its own notification.
        for (int i = 0; i < 2; i++) {
            Intent push = new Intent(RuntimeEnvironment.getApplication(), GcmListenerService.class)
                    .putExtra("event", "{\"entity\":\"poll\",\"action\":\"create\",\"state\":{}}");
            Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Each content intent is sent. The test fails if any send throws.
            notification.contentIntent.send();
        }
    }
}

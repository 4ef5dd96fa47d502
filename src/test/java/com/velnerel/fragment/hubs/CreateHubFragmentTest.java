/*
 * Robolectric test that creates a hub through the create-hub form as alice and then opens it.
 * Spinner position 2 is shown to be the secret type by the description text it displays. The
 * created hub is checked in the Store as unlisted, restricted and owned by alice. The intent the
 * form starts is then delivered to the same activity, whose content fragment must be the channel
 * screen of the new hub.
 */
package com.velnerel.fragment.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CreateHubFragmentTest {
    @Rule public final Backend backend = new Backend();

    @Test
    public void createsAHubOfTheChosenTypeOwnedByMeAndOpensIt() {
        Store.User alice = backend.user("alice");
        backend.signIn("alice");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(CreateHubFragment.class));
        Backend.waitFor(() -> main.findViewById(R.id.create_hub_name) != null);

        ((TextView) main.findViewById(R.id.create_hub_name)).setText("Nets");
        ((TextView) main.findViewById(R.id.create_hub_description)).setText("Practice");
        ((Spinner) main.findViewById(R.id.create_hub_type)).setSelection(2);
        TextView description = (TextView) main.findViewById(R.id.create_hub_type_description);
        Backend.waitFor(() -> description.getText().toString().equals(main.getString(R.string.hub_type_secret_description)));
        shadowOf(main).clickMenuItem(R.id.action_create);

        // peek leaves the started intent in the queue, so getNextStartedActivity can still take it
        // below.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The hub is looked up by the name typed into the form.
        Store.Channel hub = backend.store().channels.first(c -> c.name.equals("Nets"));
        assertEquals("Practice", hub.description);
        assertFalse(hub.listed);
        assertTrue(hub.restricted);
        assertEquals("owner", backend.store().membership(hub, alice).role);

        controller.newIntent(shadowOf(main).getNextStartedActivity());
        Backend.waitFor(() -> true);
        // findFragmentById reads whichever fragment now fills R.id.content.
        ChannelFragment shown = (ChannelFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(hub.id, shown.getModelId());
    }
}

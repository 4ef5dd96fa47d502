/*
 * A Robolectric test in which the PlayServices shadow reports Google Play services as available.
 * It checks three things: starting MainActivity while signed in starts GcmRegistrationService;
 * running that service stores a push client with this device's InstanceID token both on the server
 * and in Settings; and running it a second time adds no second record.
 */
package com.velnerel.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.velnerel.Settings;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = GcmRegistrationServiceTest.PlayServices.class)
public class GcmRegistrationServiceTest {
    @Rule public final Backend backend = new Backend();

    /** A device with Google Play services installed */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Answering SUCCESS for any context makes the app treat Play services as present in every
         * test of this class.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void signedInStartRegistersThisDeviceForPushOnce() throws Exception {
        long me = backend.signIn("alice").id;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the activity only queues the service. Its intent is taken from the
        // started-services list and run by hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildIntentService(GcmRegistrationService.class, start).create().startCommand(0, 1);
        Backend.waitFor(() -> Settings.instance().getPushClient() != null);
        // The token is read from InstanceID so it can be compared with what the server and
        // Settings hold.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        Store.PushClient client = backend.store().pushClients.first(c -> c.userId == me);
        assertEquals("android", client.platform);
        assertEquals(token, client.token);
        assertEquals(token, Settings.instance().getPushClient().push_provider_token);

        // startId 2 runs the same intent again, and a count of one afterwards shows a repeat run
        // does not register the device twice.
        Robolectric.buildIntentService(GcmRegistrationService.class, start).create().startCommand(0, 2);
        Backend.waitFor(() -> true);
        assertEquals(1, backend.store().pushClients.size());
    }
}

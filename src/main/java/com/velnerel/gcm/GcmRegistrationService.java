/*
 * Runs on the IntentService worker thread. It obtains a GCM token, registers it with the server as
 * an android push client for the current user, and stores the returned client in Settings. It does
 * nothing when Play Services is unavailable or a token is already stored, so repeated starts
 * register only once.
 */
package com.velnerel.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.velnerel.Settings;
import com.velnerel.model.gcm.PushClient;
import com.velnerel.rest.RestClient;

public class GcmRegistrationService extends IntentService {

    /** GCM Sender ID */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /** GCM Scope */
    private static final String GCM_SCOPE = "GCM";


    public GcmRegistrationService() {
        super("GcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("Fieldhouse", "No valid Google Play Services APK found.");
            return;
        }

        Settings settings = Settings.instance();
        String oldToken = null;

        PushClient client = settings.getPushClient();
        if (client != null) {
            oldToken = client.push_provider_token;
        }

        // Register only when no push token is stored yet
        if (TextUtils.isEmpty(oldToken)) {
            try {
                // Both getToken and postPushClient block while they reach the network, which is
                // why this runs off the main thread.
                String token = InstanceID.getInstance(context).getToken(SENDER_ID, GCM_SCOPE, null);
                long userId = settings.getUserId();
                client = RestClient.instance().postPushClient(userId, "android", token, "v0.7");
                // Storing the client makes later runs skip registration. On an exception nothing
                // is stored, so the next start tries again.
                settings.setPushClient(client);
            } catch (Exception e) {
                Log.d("Fieldhouse", "GCM subscription error", e);
            }
        }
    }
}

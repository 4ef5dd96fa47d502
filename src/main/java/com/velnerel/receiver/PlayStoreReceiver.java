/*
 * Stores install-referrer attribution and acts on it later. onReceive parses a JSON referrer into
 * a PlayStoreAttribution and saves it in Settings. handle, called with an activity, reads the
 * saved value and opens the channel screen or the post screen, or onboarding if neither is set. A
 * hub attribution that asks for auto-join is cleared only in the join's success callback.
 */
package com.velnerel.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.OnboardingActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.PostFragment;
import com.velnerel.model.Membership;
import com.velnerel.model.PlayStoreAttribution;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.client.Response;

/**
 * Google Play 'install_referrer' parameter attribution intent receiver.
 */
public class PlayStoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Only referrers starting with "{" are parsed; any other referrer leaves the stored
        // attribution unchanged.
        if (!TextUtils.isEmpty(referrer) && referrer.startsWith("{")) {
            try {
                PlayStoreAttribution attribution = RestClient.gson().fromJson(referrer, PlayStoreAttribution.class);
                Settings.instance().setAttribution(attribution);
            } catch (JsonParseException e) {
                // A referrer that is not the attribution's JSON attributes nothing
            }
        }
    }

    public static void handle(Activity activity) {
        PlayStoreAttribution attribution = Settings.instance().getAttribution();
        if (attribution != null) {
            if (attribution.hub != null) {
                PlayStoreAttribution.Channel hub = attribution.hub;

                // The channel screen opens before the join request is sent and does not wait for
                // its result.
                activity.startActivity(new ModelIntent(activity, MainActivity.class)
                        .fragment(ChannelFragment.class, hub.id));

                if (hub.auto_join) {
                    RestClient.instance().putMembershipOwn(hub.id, Membership.Name.participant, new RestCallback<Membership>() {
                        @Override
                        public void onSuccess(Membership membership, Response response) {
                            Settings.instance().setAttribution(null);
                        }
                    });
                } else {
                    Settings.instance().setAttribution(null);
                }
            } else if (attribution.post != null) {
                activity.startActivity(new ModelIntent(activity, MainActivity.class)
                        .fragment(PostFragment.class, attribution.post.id));
                Settings.instance().setAttribution(null);
            } else {
                // An attribution with neither hub nor post is never cleared here. It only sends
                // users who are not onboarded to onboarding, and finishing the current activity
                // keeps it out of the back stack.
                if (!Settings.instance().isOnboarded()) {
                    activity.startActivity(new ModelIntent(activity, OnboardingActivity.class));
                    activity.finish();
                }
            }
        }
    }

}

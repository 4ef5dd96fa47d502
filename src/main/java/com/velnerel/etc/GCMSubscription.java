/*
 * Keeps a server push subscription for one topic and key alive. subscribe posts it through the
 * REST client and, on success, schedules itself on the main looper to run again when the
 * subscription expires. unsubscribe cancels that renewal and deletes the subscription unless it is
 * marked permanent.
 */
package com.velnerel.etc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnerel.Settings;
import com.velnerel.model.gcm.PushClient;
import com.velnerel.model.gcm.PushSubscription;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GCMSubscription implements Runnable {
    private PushSubscription subscription;
    private final PushSubscription.Topic topic;
    private final long key;
    private final Handler handler;
    private boolean permanent;
    /** Set by unsubscribe, so a subscription that arrives after it is deleted at once */
    private boolean unsubscribed;

    public GCMSubscription(PushSubscription.Topic topic, long key) {
        this.topic = topic;
        this.key = key;
        // Uses a main-looper handler, so renewals run on the UI thread whichever thread
        // subscribed.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        subscribe();
    }

    public synchronized void subscribe() {
        final PushClient client = Settings.instance().getPushClient();
        // Clears an earlier unsubscribe so that the result of this request is kept.
        unsubscribed = false;

        if (client != null) {
            RestClient.instance().postPushSubscription(client.id, topic.with(key), new RestCallback<PushSubscription>() {
                @Override
                public void onSuccess(PushSubscription res, Response response) {
                    subscription = res;
                    if (unsubscribed) {
                        unsubscribe();
                        return;
                    }

                    // Renew the subscription when it expires
                    long interval = subscription.expire_at.getTime() - System.currentTimeMillis();

                    // Removing first keeps at most one renewal pending. Example: an expiry ten
                    // minutes away schedules the next subscribe in 600000 ms, while an expiry
                    // already past schedules nothing.
                    handler.removeCallbacks(GCMSubscription.this);
                    if (interval > 0)
                        handler.postDelayed(GCMSubscription.this, interval);
                }

                @Override
                public void onFailure(RetrofitError error) {
                    Log.d("Global Cricket", "GCM Subscribe failed", error);
                }
            });
        }
    }

    public synchronized void unsubscribe() {
        // A permanent subscription ignores unsubscribe entirely. Otherwise the flag also covers a
        // subscribe still in flight, whose success then deletes it.
        unsubscribed = !permanent;
        if (!permanent && subscription != null) {
            handler.removeCallbacks(this);
            RestClient.instance().deletePushSubscription(subscription.id, new RestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid, Response response) {
                    subscription = null;
                }
            });
        }
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }
}

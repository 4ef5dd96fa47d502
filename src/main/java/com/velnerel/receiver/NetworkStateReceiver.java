/*
 * Turns connectivity broadcasts into event-bus topics. On each broadcast it reads the active
 * network from the system ConnectivityManager and pushes CONNECTIVITY_ONLINE or
 * CONNECTIVITY_OFFLINE through NanoEventBus. The static isConnected does the same check on demand,
 * using the application context.
 */
package com.velnerel.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.velnerel.CricketApplication;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;

public class NetworkStateReceiver extends WakefulBroadcastReceiver {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) CricketApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = getActiveNetworkInfo();
        // Unlike isConnected, this treats a connected failover network as offline, so such a
        // broadcast pushes the offline topic.
        if ((network != null) && network.isConnected() && !network.isFailover()) {
            onStateConnected(context);
        } else {
            onStateDisconnected(context);
        }
    }

    private void onStateConnected(Context context) {
        NanoEventBus.push(Topic.CONNECTIVITY_ONLINE);
    }

    private void onStateDisconnected(Context context) {
        NanoEventBus.push(Topic.CONNECTIVITY_OFFLINE);
    }
}

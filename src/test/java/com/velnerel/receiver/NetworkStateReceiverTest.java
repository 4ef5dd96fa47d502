/*
 * A Robolectric test that registers itself on NanoEventBus and fakes a Wi-Fi network going down
 * and then up. It checks that the offline and online topics arrived in that order. The two @Handle
 * methods record each topic they receive in heard.
 */
package com.velnerel.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private final List<Topic> heard = new ArrayList<>();

    @Handle(Topic.CONNECTIVITY_OFFLINE)
    public void offline() {
        heard.add(Topic.CONNECTIVITY_OFFLINE);
    }

    @Handle(Topic.CONNECTIVITY_ONLINE)
    public void online() {
        heard.add(Topic.CONNECTIVITY_ONLINE);
    }

    /**
     * The active network is set before CONNECTIVITY_ACTION is sent, so the receiver reads the new
     * state. isConnected is true only for CONNECTED.
     */
    private static void network(NetworkInfo.DetailedState state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> true);
    }

    @Test
    public void losingAndRegainingTheNetworkGoesOutOnTheBus() {
        // Registration comes before the first broadcast, so that the offline topic can reach
        // heard.
        NanoEventBus.register(this);
        network(NetworkInfo.DetailedState.DISCONNECTED);
        network(NetworkInfo.DetailedState.CONNECTED);
        NanoEventBus.unregister(this);
        assertEquals(List.of(Topic.CONNECTIVITY_OFFLINE, Topic.CONNECTIVITY_ONLINE), heard);
    }
}

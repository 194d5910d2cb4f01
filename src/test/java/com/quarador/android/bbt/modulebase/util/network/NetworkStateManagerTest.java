/*
 * Checks that NetworkStateManager, once registered, passes connectivity broadcasts to a listener
 * that takes both availability and connection callbacks. Two broadcasts are sent, first with an
 * active wifi network and then with none, and the recorded calls must read state, wifi, state. The
 * listener is removed and the manager unregistered before the assertion, so the list is complete
 * when it is compared.
 */
package com.quarador.android.bbt.modulebase.util.network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateManagerTest {

    /**
     * One object implements both listener kinds, so their calls land in one list in the order they
     * arrive; each callback records a fixed word.
     */
    private static class Listener implements NetworkListener.AvailabilityListener, NetworkListener.ConnectionListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStateChanged() {
            calls.add("state");
        }

        @Override
        public void onConnected() {
            calls.add("wifi");
        }

        @Override
        public void onDisconnected() {
            calls.add("mobile");
        }
    }

    @Test
    public void connectivityChangeReachesRegisteredListeners() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Listener listener = new Listener();
        NetworkStateManager manager = NetworkStateManager.getInstance();
        manager.register();
        manager.addListener(listener);

        // An active, connected wifi network makes the first broadcast record state followed by
        // wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled after each send.
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network the second broadcast records only state; onDisconnected is not
        // reached, so mobile never appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        manager.removeListener(listener);
        manager.unregister();
        // The ArrayList's toString gives the bracketed, comma-separated form compared here.
        assertEquals("[state, wifi, state]", listener.calls.toString());
    }
}

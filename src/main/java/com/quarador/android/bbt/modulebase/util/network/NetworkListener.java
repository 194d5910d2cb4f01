/*
 * Groups the callbacks NetworkStateManager dispatches. ConnectionListener gets a Wi-Fi or mobile
 * signal and StateListener a change notice. AvailabilityListener, a StateListener subtype, is also
 * told when the network is lost.
 */
package com.quarador.android.bbt.modulebase.util.network;

/**
 * 网络监听类
 */
public interface NetworkListener {

    interface AvailabilityListener extends StateListener {
    }

    interface ConnectionListener extends NetworkListener {
        void onConnected();

        void onDisconnected();
    }

    interface StateListener extends NetworkListener {
        void onStateChanged();
    }
}

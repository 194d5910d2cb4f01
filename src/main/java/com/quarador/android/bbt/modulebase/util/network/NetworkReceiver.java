/*
 * Reacts to connectivity broadcasts by reading the active network on the main thread and
 * forwarding the result to the NetworkStateManager singleton. A missing or unavailable network
 * becomes notifyUnavailable. An available one becomes notifyAvailable followed by a Wi-Fi or
 * mobile notice, in that order. Other network types get only the availability call.
 */
package com.quarador.android.bbt.modulebase.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络广播接收器
 */
public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Bound to the main looper, so dispatch runs on the UI thread whatever thread onReceive is
     * called on, and so does every listener callback started from this receiver.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Package-private, so only classes in this package, such as NetworkStateManager, can create
     * it.
     */
    NetworkReceiver() {}

    /**
     * Only TYPE_WIFI and TYPE_MOBILE map to a call; TYPE_ETHERNET, for example, produces no
     * ConnectionListener callback.
     */
    private void dispatchNetworkType(int type) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            NetworkStateManager.getInstance().notifyListeners(true);
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            NetworkStateManager.getInstance().notifyListeners(false);
        }
    }

    private void dispatchNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            NetworkStateManager.getInstance().notifyUnavailable();
        } else if (networkInfo.isAvailable()) {
            NetworkStateManager.getInstance().notifyAvailable();
            dispatchNetworkType(networkInfo.getType());
        } else {
            NetworkStateManager.getInstance().notifyUnavailable();
        }
    }

    /**
     * 接收到相应系统动作
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // The network is read inside the posted task rather than now, so listeners see the
            // state at the moment the task runs. If the system service is missing, nothing is
            // dispatched at all.
            handler.post(new Runnable() {
                @Override public void run() {
                    final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    dispatchNetworkInfo(networkInfo);
                }
            });
        }
    }
}

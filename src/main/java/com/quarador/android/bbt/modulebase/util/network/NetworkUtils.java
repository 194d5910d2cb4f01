/*
 * Static helpers that turn the network type code into yes-or-no answers; the no-argument forms
 * read the application context from AppContextHolder.
 */
package com.quarador.android.bbt.modulebase.util.network;

import android.content.Context;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

/**
 * Network state of the device, read through {@link com.quarador.android.util.NetworkUtils}
 * (0 no network, 1 Wi-Fi, 2 mobile data).
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static int type() {
        return com.quarador.android.util.NetworkUtils.getNetworkType(AppContextHolder.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any non-zero type, Wi-Fi or mobile, counts as available.
        return com.quarador.android.util.NetworkUtils.getNetworkType(context) != 0;
    }

    public static boolean isNetworkAvailable() {
        return type() != 0;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected() {
        return type() == 1;
    }

    public static boolean isWifi() {
        return isWifiConnected();
    }

    /**
     * True while connected through mobile data, which the callers warn about.
     */
    public static boolean isConnected() {
        // Wi-Fi gives false here even though a network is available.
        return type() == 2;
    }
}

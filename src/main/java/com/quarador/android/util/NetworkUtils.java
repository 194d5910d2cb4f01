/*
 * Reports a coarse connection type by checking the WiFi network first and the mobile network
 * second through ConnectivityManager.
 */
package com.quarador.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtils {
    /**
     * 获取手机网络状态
     * 0是无网络状态
     * 1是WiFi
     * 2是2G。3G或4G
     */
    public static int getNetworkType(Context context){
        if (context == null)
            return 0;

        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        if (connectivityManager == null)
            return 0;

        // Type 1 is ConnectivityManager.TYPE_WIFI, and type 0 below is TYPE_MOBILE.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        if (wifiInfo != null) {
            State wifiState = wifiInfo.getState();
            // A network that is still connecting counts as up, and WiFi wins even when mobile data
            // is also active.
            if ((wifiState == State.CONNECTED) || (wifiState == State.CONNECTING))
                return 1;
        }

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        // A device with no mobile network info reports 0.
        if (mobileInfo == null)
            return 0;

        State mobileState = mobileInfo.getState();
        if ((mobileState == State.CONNECTED) || (mobileState == State.CONNECTING))
            return 2;

        return 0;
    }
}

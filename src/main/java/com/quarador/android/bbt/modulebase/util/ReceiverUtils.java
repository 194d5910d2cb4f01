/*
 * Registers and unregisters broadcast receivers on the application context, skipping calls with
 * null arguments.
 */
package com.quarador.android.bbt.modulebase.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

public final class ReceiverUtils {
    /**
     * 取消注册广播接收器
     *
     * @param receiver 广播接收器
     */
    public static void unregister(final BroadcastReceiver receiver) {
        if (receiver != null) {
            // Android throws IllegalArgumentException when the receiver isn't registered on this
            // context, and nothing here catches it.
            AppContextHolder.getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播接收器
     *
     * @param receiver 广播接收器
     * @param filter   过滤器
     **/
    public static void register(final BroadcastReceiver receiver, final IntentFilter filter) {
        if (filter != null && receiver != null) {
            AppContextHolder.getContext().registerReceiver(receiver, filter);
        }
    }
}

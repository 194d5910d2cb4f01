/*
 * Provides static checks gated by the enabled flag, which stays false until set; each check hands
 * a message to warn only when enabled.
 */
package com.quarador.android.bbt.modulebase.base.guard;

import android.content.Intent;

public final class JumpGuard {

    /**
     * 是否需要检查
     */
    public static boolean enabled;

    /**
     * 监督 ReceiverUtil
     */
    public static void checkReceiverRegistered() {
        if (enabled) {
            warn("please use ReceiverUtil 'registerReceiver'");
        }
    }

    public static void checkReceiverUnregistered() {
        if (enabled) {
            warn("please use ReceiverUtil 'unregisterReceiver'");
        }
    }

    /**
     * 监督 JumpRouter2
     *
     * @param intent Intent
     */
    public static void checkJumpIntent(Intent intent) {
        // The extra must be present and true; a missing one reads as false. The intent is
        // dereferenced only when enabled, because && short-circuits.
        if (enabled && !intent.getBooleanExtra("JumpRouter2", false)) {
            warn("please use 'JumpRouter2' jump startActivity");
        }
    }

    private static void warn(String message) {

    }

    public static void ignoreException(Exception e) {
        //nop
    }

}

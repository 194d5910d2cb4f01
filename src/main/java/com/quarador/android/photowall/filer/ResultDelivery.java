/*
 * Static one-slot handoff between sessions and the album. await stores a session's callback, and
 * deliver empties the slot before calling that callback, so each await gets at most one result. A
 * second await before deliver replaces the first callback.
 */
package com.quarador.android.photowall.filer;

import android.app.Activity;

import com.quarador.android.photowall.FilerFactory;

/**
 * Hands the pictures picked in the album to the session that opened it.
 */
public final class ResultDelivery {

    private static FilerFactory.StringArrayCallback pending;

    static void await(FilerFactory.StringArrayCallback callback) {
        pending = callback;
    }

    /**
     * Each opened album delivers once; a later call without a new session does nothing.
     */
    public static void deliver(Activity activity, String[] pictures) {
        FilerFactory.StringArrayCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResults(pictures);
        }
    }
}

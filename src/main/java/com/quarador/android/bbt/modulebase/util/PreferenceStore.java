/*
 * Lazily opens the private preferences file named "bbt" from the application context on first use,
 * and serves string lookups from it.
 */
package com.quarador.android.bbt.modulebase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

@Deprecated
public final class PreferenceStore {
    private static volatile SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        // Double-checked locking. The volatile field makes the assigned reference visible to other
        // threads, and the context holder must already have a context on the first call.
        if (preferences == null) {
            synchronized (PreferenceStore.class) {
                if (preferences == null) {
                    preferences = AppContextHolder.getContext().getSharedPreferences("bbt", Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    public static String getString(String key) {
        // Missing keys yield null.
        return getPreferences().getString(key, null);
    }
}

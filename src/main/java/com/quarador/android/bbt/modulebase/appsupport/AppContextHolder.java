/*
 * Static holder for the application context; getContext returns null until setContext has run.
 */
package com.quarador.android.bbt.modulebase.appsupport;

import android.content.Context;

/**
 * Holds the application context, set once by the Application in onCreate.
 */
public final class AppContextHolder {
    private static Context context;

    private AppContextHolder() {
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so an activity passed in is not held past its
        // life.
        AppContextHolder.context = context.getApplicationContext();
        // Views are inflated with this context, so it carries the app theme of the manifest.
        AppContextHolder.context.setTheme(context.getApplicationInfo().theme);
    }

    public static Context getContext() {
        return context;
    }
}

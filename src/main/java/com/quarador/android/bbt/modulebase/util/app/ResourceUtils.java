/*
 * Resolves strings, colors and Resources through the context held by AppContextHolder, so each
 * call needs that context to be set.
 */
package com.quarador.android.bbt.modulebase.util.app;

import android.content.Context;
import android.content.res.Resources;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

public class ResourceUtils {
    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static String getString(int res) {
        return getResources().getString(res);
    }

    public static int getColor(int res) {
        // The color comes back as a packed ARGB int.
        return getResources().getColor(res);
    }

    public static Resources getResources() {
        return getContext().getResources();
    }
}

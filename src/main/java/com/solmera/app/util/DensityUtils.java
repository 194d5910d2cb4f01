/*
 * Two unrelated static helpers: a MIME lookup through Android's MimeTypeMap, and a debug log line
 * written only while the stored "isDebugModeKey" flag is true.
 */
package com.solmera.app.util;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quarador.android.util.PreferenceUtils;

/**
 * MIME types by file extension, and the debug-mode record of a page's requests.
 */
public class DensityUtils {

    /**
     * The MIME type of an extension given with its dot, e.g. ".pdf"; null when unknown.
     */
    public static String getMimeType(String extension) {
        // The first character is dropped unchecked, so "pdf" would look up "df", and an empty
        // string throws.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
    }

    /**
     * Logs a request and its result (null on failure) while debug mode is on.
     */
    public static void recordRequest(Context context, String url, String method, String params, Object result) {
        if (PreferenceUtils.getBoolean(context, "isDebugModeKey", false)) {
            Log.d("WeexRequest", url + "/" + method + " " + params + " -> " + result);
        }
    }
}

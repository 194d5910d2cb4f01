/*
 * Resolves, as an absolute path string, the app-specific root folder under which downloads are
 * stored.
 */
package com.quarador.android.splat.download.c;

import android.content.Context;

import java.io.File;

public final class PathUtils {

    /**
     * The app's external files directory, or its internal one when no external storage is there;
     * downloads go under it in "lr_res_downloader".
     */
    public static String getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}

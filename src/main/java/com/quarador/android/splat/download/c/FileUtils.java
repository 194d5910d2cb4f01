/*
 * Returns the text after a path's last dot, e.g. "a/b.mp4" gives "mp4". With no dot, lastIndexOf
 * is -1 and the whole path comes back, while null or empty input gives null.
 */
package com.quarador.android.splat.download.c;

import android.text.TextUtils;

public final class FileUtils {

    public static String getExtension(String path) {
        String name;
        if (!TextUtils.isEmpty(path)) {
            int path_len = path.length();
            name = path.substring(path.lastIndexOf(".") + 1, path_len);
        } else {
            name = null;
        }
        return name;
    }
}

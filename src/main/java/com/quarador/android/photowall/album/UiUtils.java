/*
 * Static helpers that pass the album's string, dp and theme requests on to the app's ResourceUtils
 * and ScreenUtils, and set the album's own style on an activity.
 */
package com.quarador.android.photowall.album;

import android.app.Activity;

import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.photowall.R;

/**
 * The album's resource and size helpers, on the app's ResourceUtils and ScreenUtils.
 */
final class UiUtils {

    static String getString(int res) {
        return ResourceUtils.getString(res);
    }

    static int dpToPx(float dp) {
        return ScreenUtils.dpToPx(dp);
    }

    /** Before super.onCreate: the album's own theme. */
    static void applyStyle(Activity activity) {
        activity.setTheme(R.style.lib_album_style);
    }
}

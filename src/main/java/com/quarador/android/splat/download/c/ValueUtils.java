/*
 * Treats a value as present when it is non-null, and for strings also non-empty. Both SDK branches
 * apply the same null test.
 */
package com.quarador.android.splat.download.c;

import android.os.Build;
import android.text.TextUtils;

import java.util.Objects;

public final class ValueUtils {

    public static boolean isPresent(Object value) {
        if (value instanceof String) {
            return !TextUtils.isEmpty((String) value);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Objects.nonNull(value) : (value != null);
    }
}

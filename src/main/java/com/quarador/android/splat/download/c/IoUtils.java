/*
 * Holds one helper that closes any Closeable, ignoring null and printing a close failure instead
 * of throwing it.
 */
package com.quarador.android.splat.download.c;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

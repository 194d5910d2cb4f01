/*
 * Wraps android.util.Log behind a single static threshold. Each method writes only when level is
 * at or above its own constant, from verbose at 1 up to error at 5. Since level starts at 0 and
 * nothing in this class assigns it again, every call here is skipped.
 */
package com.quarador.android.bbt.modulebase.util.log;

import android.util.Log;

public class Logger {
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_ERR = 5;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_WARN = 4;
    /**
     * A higher level means more output, the reverse of Log's priorities. For example, level 3
     * enables verbose, debug and info, but not warn or error.
     */
    private static int level = defaultLevel();

    // 0 is below every level, so all logging is off
    private static int defaultLevel() {
        return 0;
    }

    /**
     * Prints the stack trace to standard error instead of going through Log, and only at the error
     * threshold.
     */
    public static void logException(Exception ex) {
        if (level >= LEVEL_ERR) {
            ex.printStackTrace();
        }
    }

    public static void verbose(String tag, String message) {
        if (level >= LEVEL_VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (level >= LEVEL_DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (level >= LEVEL_INFO) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (level >= LEVEL_WARN) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (level >= LEVEL_ERR) {
            Log.e(tag, message);
        }
    }
}

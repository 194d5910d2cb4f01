/*
 * Routes debug and error logging to a static sink. The sink defaults to a logcat writer that tags
 * each entry with the simple class name of the object passed in.
 */
package com.quarador.android.splat.download.c;

import android.util.Log;

public final class Logger {

    private static volatile LogSink sink;

    static {
        sink = new LogcatLogger();
    }

    public interface LogSink {
        void debug(Object obj, String message);

        void error(Object obj, String message);
    }

    public static void debug(Object obj, String message) {
        sink.debug(obj, message);
    }

    public static void debugTag(String tag, String message) {
        // Copying the volatile field once means the null check and the call use the same sink.
        LogSink s = sink;
        if (s != null) {
            s.debug(tag, message);
        }
    }

    public static void error(Object obj, String message) {
        LogSink s = sink;
        if (s != null) {
            s.error(obj, message);
        }
    }

    private static class LogcatLogger implements LogSink {

        @Override
        public void debug(Object obj, String message) {
            // Calling getClass on a null obj throws NullPointerException, so callers must pass an
            // object.
            String tag = obj.getClass().getSimpleName();
            Log.d(tag, message);
        }

        @Override
        public void error(Object obj, String message) {
            String tag = obj.getClass().getSimpleName();
            Log.e(tag, message);
        }
    }
}

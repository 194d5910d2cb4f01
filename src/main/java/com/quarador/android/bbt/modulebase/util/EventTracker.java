/*
 * Singleton that writes each event to the log as category, action and label joined by slashes; a
 * null part is written as "null".
 */
package com.quarador.android.bbt.modulebase.util;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * Records user events (category, action, label). No analytics service is bound, so events go to
 * the log.
 */
public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String action, String label) {
        Logger.info("EventTracker", category + " / " + action + " / " + label);
    }
}

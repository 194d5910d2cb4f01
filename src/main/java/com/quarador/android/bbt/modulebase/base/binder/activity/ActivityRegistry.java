package com.quarador.android.bbt.modulebase.base.binder.activity;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys are spread hash codes, so two activities with the same hash code share one slot and the
 * later register replaces the earlier.
 */
final class ActivityRegistry {

    /**
     * Only weak references are held, so this map never keeps a binder alive; entries are dropped
     * only by cleanup. cleanup runs on the finalizer thread, so every access holds the class lock.
     */
    private static final ArrayMap<Integer, WeakReference<ActivityBinder>> binders;
    private static final ArrayMap<Integer, WeakReference<Object>> objects;

    static {
        binders = new ArrayMap<>();
        objects = new ArrayMap<>();
    }

    // Spreads the bits of the activity's hash code before it is used as a key.
    private static int hashKey(int value) {
        // Pure bit mixing; equal inputs always give equal keys, and zero maps to zero.
        value = value ^ (value >>> 20 ^ value >>> 12);
        value = value ^ (value >>> 7) ^ (value >>> 4);
        return value;
    }

    /**
     * Returns null when nothing is registered or the binder has already been collected.
     */
    static synchronized ActivityBinder find(Activity activity) {
        final int hashCode = activity.hashCode();
        final int key = hashKey(hashCode);
        final WeakReference<ActivityBinder> ref = binders.get(key);
        return ref != null ? ref.get() : null;
    }

    static synchronized void register(Activity activity, ActivityBinder binder) {
        final int hashCode = activity.hashCode();
        final int key = hashKey(hashCode);
        binders.put(key, new WeakReference<>(binder));
    }

    static synchronized void cleanup() {
        // Removal goes through the iterator so the map is not modified while it is being walked.
        final Iterator<Map.Entry<Integer, WeakReference<ActivityBinder>>> iterator = binders.entrySet().iterator();
        while (iterator.hasNext()) {
            final WeakReference<ActivityBinder> ref = iterator.next().getValue();
            if (ref == null || ref.get() == null) {
                iterator.remove();
            }
        }

        Logger.error("StorageLoadStyle", "ActivityLoadStyle size: " + binders.size());
    }


}

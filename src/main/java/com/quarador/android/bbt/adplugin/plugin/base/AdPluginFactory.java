/*
 * Keeps at most one idle plugin per class name and hands it out before creating a new one.
 * findAdPlugin takes the pooled instance out of the map and otherwise creates one reflectively
 * through an (Activity) constructor, throwing if that fails. recycle stores an unbound plugin,
 * overwriting any entry for its class, and release empties the pool.
 */
package com.quarador.android.bbt.adplugin.plugin.base;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.lang.reflect.Constructor;

/**
 * ad plugin factory
 * */
final class AdPluginFactory {
    private static final ArrayMap<String, ADPlugin> PLUGINS = new ArrayMap<>();

    public static <T extends ADPlugin> void recycle(T plugin) {
        String key = plugin.getClass().getName();
        PLUGINS.put(key, plugin);
    }

    public static void release() {
        PLUGINS.clear();
    }

    private static <T extends ADPlugin> T createADPlugin(Class<T> adPlugin, Activity target) {
        ADPlugin plugin = null;
        try {
            // getDeclaredConstructor with setAccessible also reaches non-public constructors such
            // as a private one.
            Constructor<T> constructor = adPlugin.getDeclaredConstructor(Activity.class);
            constructor.setAccessible(true);
            plugin = constructor.newInstance(target);
        } catch (Exception e) {
            e.printStackTrace();
            plugin = null;
        }
        return (T) plugin;
    }

    @NonNull
    static <T extends ADPlugin> T findAdPlugin(@NonNull Class<T> adPlugin, @NonNull Activity target) {
        String key = adPlugin.getName();
        // Removing the entry means a pooled instance is handed out at most once until it is
        // recycled again.
        ADPlugin plugin = PLUGINS.remove(key);
        if (plugin == null) plugin = createADPlugin(adPlugin, target);
        if (plugin == null) throw new IllegalArgumentException("unknown target type");
        return (T) plugin;
    }
}

/*
 * Base class for cache items, holding the group and key under which the cache files them.
 */
package com.quarador.android.bbt.modulebase.store.cache.entry;

public abstract class CacheEntry {

    public String group;
    public String key;

    public CacheEntry(String group, String key) {
        this.group = group;
        this.key = key;
    }
}

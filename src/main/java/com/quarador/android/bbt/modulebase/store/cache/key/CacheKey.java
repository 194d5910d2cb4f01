/*
 * A group and key pair that CacheManager.removeTask uses to find a registered task.
 */
package com.quarador.android.bbt.modulebase.store.cache.key;

public final class CacheKey {

    public String group;//分组
    public String key;

    public CacheKey(String group, String key) {
        this.group = group;
        this.key = key;
    }
}

/*
 * A cache entry that carries work. CacheManager stores it by group and key and calls execute while
 * holding its task lock.
 */
package com.quarador.android.bbt.modulebase.store.cache.entry;

/**
 * 缓存任务的基类
 */

public abstract class CacheTask extends CacheEntry {

    public CacheTask(String group, String key) {
        super(group, key);
    }

    /**
     * 缓存执行
     */
    public abstract void execute();
}

/*
 * The cache base holds four two-level maps, each keyed first by group and then by key. Each map is
 * guarded by its own ReentrantLock, so work on one map never waits on another map's lock.
 * Subclasses fill the maps. The remove methods drop an entire group from one map while holding
 * that map's lock.
 */
package com.quarador.android.bbt.modulebase.store.cache;

import com.quarador.android.bbt.modulebase.store.cache.entry.CacheTask;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存类的基类
 */
public abstract class BaseCache {

    /**
     * Maps group to key to task. A group entry disappears only when the whole group is removed.
     */
    protected HashMap<String, HashMap<String, CacheTask>> tasks;//缓存任务的MAPS
    protected HashMap<String, HashMap<String, Object>> resources;//缓存数据的maps
    protected HashMap<String, HashMap<String, Object>> attributes;
    protected HashMap<String, HashMap<String, Object>> extras;
    /**
     * There is one lock per map. Code touching a map must take the lock of the same name.
     */
    protected final ReentrantLock tasksLock = new ReentrantLock();
    protected final ReentrantLock resourcesLock = new ReentrantLock();
    protected final ReentrantLock attributesLock = new ReentrantLock();
    protected final ReentrantLock extrasLock = new ReentrantLock();

    protected BaseCache() {
        initMaps();
    }

    private void initMaps() {
        // All four maps start with an initial capacity of 16 and are created once, in the
        // constructor.
        tasks = new HashMap<>(16);
        resources = new HashMap<>(16);
        attributes = new HashMap<>(16);
        extras = new HashMap<>(16);
    }

    /**
     * 移除缓存任务
     */
    protected void removeTasks(String group) {
        final ReentrantLock lock = tasksLock;
        // The finally block releases the lock even if the removal throws.
        try {
            lock.lock();
            if (tasks.containsKey(group)) {
                tasks.remove(group);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 移除缓存数据
     */
    protected void removeResources(String group) {
        final ReentrantLock lock = resourcesLock;
        try {
            lock.lock();
            if (resources.containsKey(group)) {
                resources.remove(group);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 移除属性
     */
    protected void removeAttributes(String group) {
        final ReentrantLock lock = attributesLock;
        try {
            lock.lock();
            if (attributes != null) {
                attributes.remove(group);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 移除其他内容
     */
    protected void removeExtras(String group) {
        final ReentrantLock lock = extrasLock;
        try {
            lock.lock();
            if (extras.containsKey(group)) {
                extras.remove(group);
            }
        } finally {
            lock.unlock();
        }
    }
}

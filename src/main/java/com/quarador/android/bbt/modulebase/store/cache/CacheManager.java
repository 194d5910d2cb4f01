/*
 * A process-wide singleton cache that registers CacheTask objects by group and key. It can run a
 * registered task on request. clearCache drops a group from all four maps.
 */
package com.quarador.android.bbt.modulebase.store.cache;

import com.quarador.android.bbt.modulebase.store.cache.entry.CacheTask;
import com.quarador.android.bbt.modulebase.store.cache.key.CacheKey;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class CacheManager extends BaseCache {

    private CacheManager() {
        super();
    }

    /**
     * The field is volatile so that double-checked locking publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CacheManager instance = null;

    /**
     * 获取单例
     */
    public static CacheManager getInstance() {
        // The unsynchronized check is a fast path. The second check inside the lock stops two
        // threads from each creating an instance.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加缓存任务
     */
    public void addTask(CacheTask task) {
        final ReentrantLock lock = tasksLock;
        try {
            lock.lock();
            String group = task.group;
            // The first task of a group creates that group's inner map. A later task with the same
            // group and key replaces the earlier one.
            if (!tasks.containsKey(group)) {
                HashMap<String, CacheTask> m = new HashMap<>();
                m.put(task.key, task);
                tasks.put(group, m);
                return;
            }
            tasks.get(group).put(task.key, task);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 执行指定的缓存任务
     */
    public void removeTask(CacheKey key) {
        // This runs the task registered under key.group and key.key but leaves it in the map. It
        // does nothing if either level is missing.
        final ReentrantLock lock = tasksLock;
        try {
            lock.lock();
            String group = key.group;
            String tag = key.key;
            if (tasks.containsKey(group)) {
                HashMap<String, CacheTask> m = tasks.get(group);
                // execute runs while tasksLock is held. Other threads wait on task operations
                // until it returns, while the same thread may re-enter because the lock is
                // reentrant.
                if (m.containsKey(tag)) {
                    //执行缓存任务
                    m.get(tag).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 清除指定组缓存
     */
    public void clearCache(String group) {
        // Each map is cleared under its own lock in turn, so another thread can see the group gone
        // from some maps but not yet from the others.
        removeTasks(group);
        removeResources(group);
        removeAttributes(group);
        removeExtras(group);
    }
}

/*
 * Tracks running downloads keyed by request path, starting each new request as a FileDownloadTask
 * on a thread pool and dropping it when the task reports back through onRemoved. Every task gets
 * the same UiDispatcher as its progress scheduler. Once startKiller has created a KillerHandler,
 * the handler is scheduled whenever the task map is empty, so an idle manager eventually reaches
 * the timeout listener. stopKiller cancels that pending timeout, and clearAll shuts down the pool
 * and empties both the map and the scheduler.
 */
package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理类
 */
final class DownloadManager implements RemoveListener {

    private final ThreadPool dispatcher = new ThreadPool();
    private final TaskScheduler scheduler = new UiDispatcher();
    /**
     * Keyed by getPath(), so two requests with the same path count as one task.
     */
    private final ConcurrentHashMap<String, DownloadRequest> tasks = new ConcurrentHashMap<>();

    /**
     * Null until startKiller runs, so an empty map schedules nothing before that call.
     */
    @Nullable
    private KillerHandler killer;

    /**
     * 任务大小
     */
    private int count() {
        return tasks.size();
    }

    /**
     * 包含判断
     */
    private boolean contains(DownloadRequest request) {
        String key = request.getPath();
        return tasks.get(key) != null;
    }

    /**
     * 无任务时开始Killer计时
     */
    private void scheduleKillIfIdle() {
        if (killer == null) {
            return;
        }
        if (count() <= 0) {
            killer.schedule();
        }
    }

    /**
     * 任务注册
     */
    private void register(@NonNull DownloadRequest request) {
        DownloadCallback callback = request.getCallback();
        if (callback != null) {
            // onStart fires before the request is stored and before any task is submitted.
            callback.onStart();
        }
        tasks.put(request.getPath(), request);
    }

    /**
     * 启动任务
     */
    private void startTask(@NonNull DownloadRequest request) {
        DownloadTask task = new FileDownloadTask();
        // Passing this as the RemoveListener lets the task trigger onRemoved, which frees the path
        // for a later add.
        task.init(request, scheduler, this);
        dispatcher.execute(task);
    }

    /**
     * 查找任务
     */
    DownloadRequest find(String path) {
        return tasks.get(path);
    }

    /**
     * 清理
     */
    void clearAll() {
        dispatcher.shutdown();
        tasks.clear();
        scheduler.clear();
    }

    /**
     * 任务移除回调
     */
    @Override
    public void onRemoved(@NonNull DownloadRequest request) {
        String key = request.getPath();
        // The remove result only feeds the log, and the idle check runs even if the path was
        // already gone.
        boolean removed = tasks.remove(key) != null;
        Logger.error(this, "onRemoved:" + removed);
        scheduleKillIfIdle();
    }

    /**
     * 启动Killer
     */
    void startKiller(@NonNull KillerHandler.TimeoutListener listener) {
        // An existing handler is reused, so a listener passed on a later call is ignored.
        if (killer == null) {
            killer = new KillerHandler(listener);
        }
        scheduleKillIfIdle();
        Logger.error(this, "startKillerManager");
    }

    /**
     * 停止Killer
     */
    void stopKiller() {
        if (killer != null) {
            killer.cancel();
        }
        Logger.error(this, "stopKillerManager");
    }

    /**
     * 添加任务进行
     */
    void add(@NonNull DownloadRequest request) {
        // A path that is already being downloaded is skipped entirely: no onStart and no second
        // task.
        if (contains(request)) {
            return;
        }
        // 注册
        register(request);
        // 启动任务
        startTask(request);
    }
}

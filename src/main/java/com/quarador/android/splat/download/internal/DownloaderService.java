/*
 * Hosts the download machinery. onCreate sets the DownloadPaths root directory, creates the
 * DownloadManager and wraps it in the binder handed to clients. When the last client unbinds, the
 * manager's killer is armed with this service as its timeout listener, and onTimeout stops the
 * service. A rebind disarms it, and onDestroy clears the manager's tasks and the message pool.
 */
package com.quarador.android.splat.download.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quarador.android.splat.download.c.Logger;
import com.quarador.android.splat.download.c.PathUtils;
import com.quarador.android.splat.download.internal.KillerHandler.TimeoutListener;

public final class DownloaderService extends Service implements TimeoutListener {

    /**
     * Static so DownloaderHelper can check it without a binding. It is true from the first
     * onStartCommand until onDestroy.
     */
    private static boolean running;

    private DownloadBinder binder;
    private DownloadManager taskManager;

    public static boolean isRunning() {
        return running;
    }

    // 释放资源
    private void releaseResources() {
        if (taskManager != null) {
            taskManager.clearAll();
        }
        ProgressMessage.clearPool();
    }

    // 确保下载管理器已创建
    private void ensureTaskManager() {
        if (taskManager == null)
            taskManager = new DownloadManager();
    }

    private void initNotifications() {
        // 设置根目录地址
        DownloadPaths.setRootDir(PathUtils.getRootDir(this));
    }

    @Override
    public void onTimeout() {
        stopSelf();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.error(this, "onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        if (taskManager != null) {
            taskManager.stopKiller();
        }
        super.onRebind(intent);
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when a client binds again, and
     * onRebind is where the killer is stopped.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error(this, "onUnbind");
        if (taskManager != null) {
            taskManager.startKiller(this);
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotifications();
        ensureTaskManager();
        // The binder keeps the manager reference it is given, so the manager must exist before the
        // binder is built.
        if (binder == null)
            binder = new DownloadBinder(taskManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // START_NOT_STICKY 当内存被杀掉时不需要自动重建
        // START_STICKY内存被杀掉时，恢复后会自动重建该服务
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        releaseResources();
        super.onDestroy();
        Logger.error(this, "onDestroy");
    }
}

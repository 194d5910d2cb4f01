/*
 * Carries one status update from a download task to its callback. Instances come from a small
 * static pool: a task obtains one in init and reuses it for every status. dispatch returns it to
 * the pool after an error, complete or exist status. The pool is a plain LinkedList with no
 * locking.
 */
package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;

import java.util.LinkedList;

import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.Logger;

final class ProgressMessage {

    // 对象池的最大值
    static final int MAX_POOL_SIZE = 5;

    // 对象池
    private static final LinkedList<ProgressMessage> pool = new LinkedList<>();

    private int progress;
    private int total;
    private int status;
    private String message;
    private DownloadRequest request;

    private ProgressMessage() {
        Logger.error(this, "new DownloadProgressDispatch");
    }

    static ProgressMessage obtain(@NonNull DownloadRequest request) {
        ProgressMessage item = null;
        if (pool.size() > 0) {
            item = pool.removeFirst();
        }
        if (item == null)
            item = new ProgressMessage();
        return item.setRequest(request);
    }

    // 清空对象池
    static void clearPool() {
        pool.clear();
    }

    private ProgressMessage setRequest(DownloadRequest request) {
        this.request = request;
        return this;
    }

    private void recycle() {
        // Once five idle objects are pooled, extra ones are not kept and are left to garbage
        // collection.
        if (pool.size() < MAX_POOL_SIZE) {
            reset();
            pool.add(this);
        }
    }

    private void reset() {
        progress = 0;
        // total -1 marks an unknown length until DownloadTask sets it.
        total = -1;
        message = "";
        request = null;
    }

    // 获取下载回调
    private DownloadCallback getCallback() {
        DownloadCallback callback = null;
        if (request != null) {
            callback = request.getCallback();
        }
        return callback;
    }

    ProgressMessage setStatus(int status) {
        this.status = status;
        return this;
    }

    ProgressMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    ProgressMessage setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    void dispatch() {
        DownloadCallback callback = getCallback();

        // Without a callback the message is only logged and is not recycled.
        if (callback == null) {
            Logger.error(this, "IDownloadCallback == null mDownloadStatus: " + status);
            return;
        }

        // 开始、进度和未知状态不回收
        switch (status) {
            // Error and complete hand over the request before the switch ends. The object is then
            // reset, so its request field is null from then on.
            case STATUS_ERROR:
                callback.onError(request, message);
                break;
            case STATUS_START:
                callback.onStart();
                return;
            // Progress messages stay with their task, which reuses the object for its next update.
            case STATUS_PROGRESS:
                callback.onProgress(progress, total);
                return;
            case STATUS_COMPLETE:
                callback.onComplete(request);
                break;
            case STATUS_EXIST:
                // The task's last progress shares this object and is overwritten by this status.
                callback.onProgress(progress, total);
                callback.onExist(request);
                break;
            default:
                Logger.debug(this, "unknown msg");
                return;
        }

        recycle();
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    void setTotal(int total) {
        this.total = total;
    }

    // 起始状态
    static final int STATUS_START = 0;
    // 出错状态
    static final int STATUS_ERROR = -1;
    // 已存在状态
    static final int STATUS_EXIST = 3;
    // 进度状态
    static final int STATUS_PROGRESS = 1;
    // 完成状态
    static final int STATUS_COMPLETE = 2;
}

package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;

/**
 * 进度调度器
 */
public interface TaskScheduler {

    /**
     * 投递进度消息
     *
     * @param message 投递消息
     */
    void enqueue(@NonNull ProgressMessage message);

    /**
     * 清空
     */
    void clear();
}

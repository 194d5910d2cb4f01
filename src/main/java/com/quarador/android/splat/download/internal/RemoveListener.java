package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;

/**
 * 下载任务移除回调
 */
public interface RemoveListener {

    /**
     * 移除后通知
     *
     * @param request 通知对象
     */
    void onRemoved(@NonNull DownloadRequest request);
}

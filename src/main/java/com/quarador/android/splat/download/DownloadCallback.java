/*
 * Receives a download's lifecycle events. ProgressMessage.dispatch calls them from the main
 * looper, while DownloadBinder calls onExist directly when the target file is already complete.
 */
package com.quarador.android.splat.download;

import com.quarador.android.splat.download.internal.DownloadRequest;

public interface DownloadCallback {

    /**
     * 开始下载调用
     */
    void onStart();

    /**
     * 当下载已存在
     * 不用重新下载
     */
    void onExist(DownloadRequest downloadRequest);

    /**
     * 下载中
     */
    void onProgress(int progress, int total);

    /**
     * 下载完成
     */
    void onComplete(DownloadRequest downloadRequest);

    /**
     * 下载出错
     */
    void onError(DownloadRequest downloadRequest, String message);
}

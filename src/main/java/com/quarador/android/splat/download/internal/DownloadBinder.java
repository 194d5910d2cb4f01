/*
 * Client handle returned from the service's onBind. A request is queued on the DownloadManager
 * only when its path, name and extension are set and its target file is not already complete. A
 * complete file is reported through onExist instead. download reuses a request already known for
 * the path by swapping in the new callback.
 */
package com.quarador.android.splat.download.internal;

import android.os.Binder;
import android.support.annotation.NonNull;

import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.Logger;

public final class DownloadBinder extends Binder {

    private final DownloadManager manager;

    DownloadBinder(DownloadManager manager){
        this.manager = manager;
    }

    public void start(@NonNull DownloadRequest request){
        if(!canEnqueue(request))
            return;
        if(manager != null)
            manager.add(request);
    }

    public void download(@NonNull String path, @NonNull String resName, @NonNull DownloadCallback callback){
        // The path is the lookup id, so calling again for a URL already in the manager only
        // rebinds the callback here instead of creating a second request.
        DownloadRequest request = findRequest(path);
        if (request != null) {
            request.setCallback(callback);
        } else {
            start(DownloadRequest.create(path, resName, callback));
        }
    }

    public DownloadRequest findRequest(@NonNull String id){
        return manager.find(id);
    }

    // 确定是否加入下载队列
    private boolean canEnqueue(@NonNull DownloadRequest request) {
        if (!request.verifyAttributes()) {
            return false;
        }
        return !handleExisting(request);
    }

    // 文件已存在的处理
    private boolean handleExisting(@NonNull DownloadRequest request) {
        DownloadPaths paths = request.getFileInfo();
        if (paths.isComplete()) {
            DownloadCallback callback = request.getCallback();
            if (callback != null) {
                callback.onExist(request);
            }
            Logger.error(this, paths.getFilePath() + " already exists !");
            return true;
        }
        return false;
    }

}

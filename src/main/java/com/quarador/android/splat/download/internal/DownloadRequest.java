/*
 * Describes one download: source URL, file name, extension derived from the URL, callback and
 * timeouts. Callers build it through create or the Builder. DownloadTask later reads the URL and
 * timeouts, resolves its DownloadPaths, and links itself through setListener, which is how cancel
 * reaches the running task.
 */
package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.c.FileUtils;
import com.quarador.android.splat.download.c.Logger;
import com.quarador.android.splat.download.c.ValueUtils;

public final class DownloadRequest {

    private String path;                            // 下载链接
    private String resName;                          // 文件名称
    private String expandName;                      // 扩展名称
    private DownloadCallback callback;              // 下载回调
    private DownloadPaths fileInfo;                  // 文件信息
    /**
     * Set by DownloadTask.init, and until then cancel does nothing.
     */
    private Callback listener;                      // 下载请求监听器
    /**
     * Both timeouts are in milliseconds and are applied to the HttpURLConnection.
     */
    private int connectTimeout = 5 * 1000;          // 链接超时
    private int readTimeout = 5 * 1000;             // 读取超时

    private DownloadRequest() {
    }

    /**
     * Fills one request instance in place, so build returns the same object on every call. Setter
     * calls after build still change the request already returned.
     */
    public static final class Builder {

        private final DownloadRequest request = new DownloadRequest();

        public Builder() {
        }

        public Builder setCallback(DownloadCallback callback) {
            request.setCallback(callback);
            return this;
        }

        public Builder setPath(String path) {
            request.setPath(path);
            return this;
        }

        public DownloadRequest build() {
            return request;
        }

        public Builder setResName(String resName) {
            request.setResName(resName);
            return this;
        }
    }

    public static DownloadRequest create(String path, String resName, DownloadCallback callback) {
        return new Builder().setPath(path).setResName(resName).setCallback(callback).build();
    }

    /**
     * As in create(), the extension comes from the path, not from resName; returns null unless the
     * file is complete.
     */
    public static String getExistingPath(String resName, String path) {
        String filePath = null;
        // 扩展名称
        String expandName = FileUtils.getExtension(path);
        DownloadPaths util = new DownloadPaths(resName, expandName);
        if (util.isComplete()) {
            filePath = util.getFilePath();
        }
        return filePath;
    }

    DownloadRequest setListener(@NonNull Callback listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        if (listener != null) {
            listener.cancel();
        }
    }

    void setCallback(@NonNull DownloadCallback callback) {
        this.callback = callback;
    }

    // 设置下载链接
    void setPath(@NonNull String path) {
        this.path = path;
        // Setting the path also recomputes the extension, so a URL with no dot makes the whole URL
        // the extension.
        this.expandName = FileUtils.getExtension(path);
    }

    String getPath() {
        return path;
    }

    void setResName(@NonNull String resName) {
        this.resName = resName;
    }

    @Nullable
    DownloadCallback getCallback() {
        return callback;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Built once, on first use, from the name and extension at that moment. Later setResName or
     * setPath calls do not change it.
     */
    DownloadPaths getFileInfo() {
        if (fileInfo == null)
            fileInfo = new DownloadPaths(resName, expandName);
        return fileInfo;
    }

    // 限定链接和文件名称是否为空
    boolean verifyAttributes() {
        boolean verify = true;
        // Fails when the path, name or extension is null or empty; for example, a path ending in a
        // dot yields an empty extension.
        if (!ValueUtils.isPresent(path) ||
                !ValueUtils.isPresent(resName) ||
                !ValueUtils.isPresent(expandName)) {
            verify = false;
        }
        if (!verify)
            Logger.debug(this, "verifyAttr failed");
        return verify;
    }

    @Override
    public String toString() {
        return "DownLoader{" +
                "path='" + path + '\'' +
                ", resName='" + resName + '\'' +
                ", expandName='" + expandName + '\'' +
                ", mConnectTimeout=" + connectTimeout +
                ", mReadTimeout=" + readTimeout +
                '}';
    }
}

/*
 * Describes one download for PluginLoader: where to fetch from, the folder and name to save under,
 * fixed request settings, and the callback to notify. It also carries the cancel flag that the
 * download thread polls. That flag is volatile; the other fields are plain and are set before the
 * task starts.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live.download;

public final class LoadInfo {
    private String loadPath;// 文件的地址
    private String cachePath;// 文件保存的文件夹
    private String fileName;// 文件的名称。文件名称和文件夹在系统合并时使用
    /**
     * Fixed at POST with no setter, so every download is sent as POST.
     */
    private String requestMethod = "POST";// 请求的方法：GET，POST
    /**
     * Both timeouts are 5000 ms and, like the request method, have no setters.
     */
    private int connectTimeout = 5 * 1000;// 请求链接的超时时间
    private int readTimeout = 5 * 1000;// 读取的超时时间
    private volatile boolean shutdown;// 该线程是否停止，主要用来辅助停止线程
    /**
     * Can be replaced while a download runs, when the same loadPath is started again;
     * CallbackHandler reads it fresh for each message.
     */
    private PluginLoader.LoadCallback listener;

    public String getLoadPath() {
        return loadPath;
    }

    public void setListener(PluginLoader.LoadCallback listener) {
        this.listener = listener;
    }

    public void setLoadPath(String loadPath) {
        this.loadPath = loadPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Only sets the flag. The running download stops after its next buffer read and then reports
     * cancellation.
     */
    public void cancel() {
        this.shutdown = true;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public PluginLoader.LoadCallback getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "{" + "mLoadPath='" + loadPath + '\'' +
                ", mCachePath='" + cachePath + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mRequestMethod='" + requestMethod + '\'' +
                ", mConnectTimeout=" + connectTimeout +
                ", mShutdown=" + shutdown +
                '}';
    }
}

/*
 * Runs one HTTP download, resuming from the temp file's current size with a Range header, then
 * hands the open connection to the subclass's transfer. Every status goes out through one
 * ProgressMessage that the task reuses and enqueues on the TaskScheduler. Terminal states also
 * tell the RemoveListener to drop the request, and stopped keeps a cancelled request from being
 * removed twice.
 */
package com.quarador.android.splat.download.internal;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.quarador.android.splat.download.c.Logger;

/**
 * One download: run opens the connection, subclasses copy data in transfer; cancel stops it.
 */
abstract class DownloadTask implements Runnable, Callback {

    /**
     * Set only by cancel. run checks it before starting, and subclasses can read it inside
     * transfer.
     */
    boolean stopped;
    private volatile boolean started;
    private volatile boolean cancelled;
    private RemoveListener listener;
    private ProgressMessage progressMessage;
    private DownloadRequest request;
    private TaskScheduler dispatcher;

    // 获取响应
    private int getResponseLength(HttpURLConnection connection) throws IOException {
        // Only 200 and 206 count, and any other status makes run report failure. A length of -1
        // also comes back when the server gives no Content-Length.
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
            return connection.getContentLength();
        }
        return -1;
    }

    // 打开链接
    private HttpURLConnection openConnection(int offset) throws IOException {
        URL url = new URL(getUrl());
        HttpURLConnection connection = (HttpURLConnection)
                url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(getConnectTimeout());
        connection.setReadTimeout(getReadTimeout());
        // Resumes from the temp file's size: with 400 bytes on disk the header is "bytes=400-".
        if (offset > 0) {
            String property = "bytes=" + offset + "-";
            connection.setRequestProperty("Range", property);
        }
        return connection;
    }

    private String getUrl() {
        return request.getPath();
    }

    private int getConnectTimeout() {
        return request.getConnectTimeout();
    }

    private int getReadTimeout() {
        return request.getReadTimeout();
    }

    private int getOffset() {
        // 文件大小
        DownloadPaths fileInfo = getFileInfo();
        return fileInfo.getTempPosition();
    }

    private DownloadPaths getFileInfo() {
        return request.getFileInfo();
    }

    // 发送进度
    final void sendProgress(int progress) {
        // The same object is overwritten and enqueued each time, so the main thread sees whatever
        // values it holds when the message is handled, not a snapshot.
        progressMessage =
                progressMessage.setStatus(ProgressMessage.STATUS_PROGRESS).setProgress(progress);
        dispatcher.enqueue(progressMessage);
    }

    /**
     * Must run before run(); it links the request so its cancel() calls the task's cancel().
     */
    final void init(@NonNull DownloadRequest request, @NonNull TaskScheduler dispatcher, @NonNull RemoveListener listener) {
        this.request = request;
        this.dispatcher = dispatcher;
        this.listener = listener;
        progressMessage = ProgressMessage.obtain(request);
        request.setListener(this);
    }

    /**
     * When stopped, cancel has already removed the request, so it is not removed again.
     */
    final void sendError(String message) {
        progressMessage = progressMessage.setStatus(ProgressMessage.STATUS_ERROR).setMessage(message);
        dispatcher.enqueue(progressMessage);
        if (!stopped && listener != null) {
            listener.onRemoved(request);
        }
    }

    final void sendComplete() {
        progressMessage = progressMessage.setStatus(ProgressMessage.STATUS_COMPLETE);
        dispatcher.enqueue(progressMessage);
        if (!stopped && listener != null) {
            listener.onRemoved(request);
        }
    }

    final void finish() {
        // 文件下载时暂停直接提交临时文件
        DownloadPaths info = getFileInfo();
        // Commits the temp file through DownloadPaths before reporting EXIST, which dispatch turns
        // into onProgress followed by onExist.
        info.commitTemp();
        progressMessage = progressMessage.setStatus(ProgressMessage.STATUS_EXIST);
        dispatcher.enqueue(progressMessage);
        if (!stopped && listener != null) {
            listener.onRemoved(request);
        }
    }

    final File getTargetFile() {
        DownloadPaths fileInfo = getFileInfo();
        // Subclasses write into the temp file, not the final path.
        return fileInfo.getTempFile();
    }

    @Override
    public final void run() {
        if (stopped)
            return;

        // From here on, cancel no longer sends a completion message itself.
        started = true;

        int offset = getOffset();
        Logger.error(this, "offset: " + offset);

        HttpURLConnection conn = null;
        int total;
        try {
            conn = openConnection(offset);
            total = getResponseLength(conn);
            // A 200 means the server ignored the Range request and is sending the whole file, so
            // transfer is given offset 0.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            sendError(e.getMessage());
            return;
        }
        if (total == -1) {
            sendError("contentLength == -1");
            return;
        }
        // On a 206 the length covers only the rest of the file, so the part already on disk is
        // added: 400 bytes on disk plus a 600-byte reply gives a total of 1,000.
        if (offset > 0) {
            total += offset;
        }
        progressMessage.setTotal(total);
        transfer(conn, offset, total);
    }

    /**
     * Removes the request at once. If run has not started, a COMPLETE message is also sent so the
     * callback learns the task ended.
     */
    @Override
    public final void cancel() {
        stopped = true;
        cancelled = true;
        if (listener != null) {
            listener.onRemoved(request);
        }
        if (!started) {
            sendComplete();
        }
    }

    abstract void transfer(HttpURLConnection conn, int offset, int total);
}

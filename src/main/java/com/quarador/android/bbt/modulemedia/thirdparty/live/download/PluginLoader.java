/*
 * Runs plugin downloads in the background and reports their outcome on the main thread. startLoad
 * records each LoadInfo in a static map keyed by loadPath and gives it a single-thread executor
 * running a DownloadTask. The task streams the HTTP body to cachePath/fileName and posts status
 * messages to a CallbackHandler on the main looper. That handler removes the map entry on any
 * final status and calls the LoadInfo's current listener. Message codes are 0 for failure, -1 for
 * cancelled, 1 for done and 2 for progress.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PluginLoader {
    /**
     * Keyed by loadPath. An entry exists from startLoad until a final status is dispatched or
     * cancelAll clears the map.
     */
    private static final ArrayMap<String, LoadInfo> loadTasks = new ArrayMap<>();

    private PluginLoader() {
    }

    public static PluginLoader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lazy holder: INSTANCE is created the first time getInstance touches Holder, and class
     * initialisation makes that creation thread-safe.
     */
    private static final class Holder {
        private static final PluginLoader INSTANCE = new PluginLoader();
    }

    /**
     * 检查下载信息：cachePath 和 fileName 不能为空
     *
     * @param info 加载文件信息
     * @return true 信息完整；false 不能下载的文件信息
     */
    private boolean isValid(LoadInfo info) {
        // loadPath itself is not checked here; an empty or malformed URL fails later inside
        // DownloadTask and is reported through onFailed.
        if (info == null || TextUtils.isEmpty(info.getCachePath()) || TextUtils.isEmpty(info.getFileName())) {
            return false;
        }
        Logger.error("LoadPlugin", "loadPath: " + info.getLoadPath());
        return true;
    }


    /**
     * 同一个 loadPath 已在下载时只更新回调，不再开启新的下载线程
     */
    public boolean startLoad(LoadInfo info) {
        if (isValid(info)) {
            // When a task for the path exists, the new LoadInfo itself is discarded, and false
            // tells the caller no new thread was started.
            LoadInfo existInfo = loadTasks.get(info.getLoadPath());
            Logger.error("LoadPlugin", "existInfor: " + existInfo);
            if (existInfo != null && TextUtils.equals(existInfo.getLoadPath(), info.getLoadPath())) {
                existInfo.setListener(info.getListener());
                return false;
            }
            loadTasks.put(info.getLoadPath(), info);
            Logger.error("LoadPlugin", "start");
            // Each call creates its own single-thread executor, so separate paths download in
            // parallel on separate threads.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new DownloadTask(info));
            return true;
        }
        Logger.error("LoadPlugin", "FileInfor: " + info);
        return false;
    }

    public boolean isLoading(String loadPath) {
        // A null or empty path counts as loading; for any other path, this is true exactly while a
        // map entry exists.
        return TextUtils.isEmpty(loadPath) || loadTasks.get(loadPath) != null;
    }

    /**
     * Flags every known task and then empties the map at once. Tasks still running deliver their
     * final message afterwards: removeTask finds nothing, but the listener is still called.
     */
    public void cancelAll() {
        int count = loadTasks.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                LoadInfo task = loadTasks.valueAt(i);
                if (task != null) {
                    task.cancel();
                }
            }
        }
        loadTasks.clear();
    }

    /**
     * Bound to the main looper, so every callback below runs on the main thread whatever thread
     * posts the message.
     */
    private final static class CallbackHandler extends Handler {
        private final LoadInfo info;
        private final WeakReference<LoadCallback> listenerRef;

        private CallbackHandler(Looper looper, LoadInfo info) {
            super(looper);
            this.info = info;
            listenerRef = new WeakReference<>(info.getListener());
        }

        private boolean removeTask(LoadInfo info) {
            return info != null && loadTasks.remove(info.getLoadPath()) != null;
        }

        /**
         * For progress, arg1 carries the total and arg2 the bytes so far. A failure with no reason
         * object reports a fixed default text, and a cancel reports the LoadInfo's toString.
         */
        public void dispatchResult(Message msg, LoadCallback listener) {
            switch (msg.what) {
                case 0:
                    removeTask(info);
                    listener.onFailed(info, msg.obj == null ? "未知异常" : msg.obj.toString());
                    break;
                case -1:
                    removeTask(info);
                    listener.onCancelled(info, "FileInfor: " + info.toString());
                    break;
                case 1:
                    removeTask(info);
                    listener.onLoaded(info);
                    break;
                case 2:
                    // Example: after three full 4096-byte reads of a 20000-byte file, the listener
                    // gets onProgress(12288, 20000).
                    listener.onProgress(msg.arg2, msg.arg1);
                    break;
                default:
                    Logger.error("LoadPlugin", "unknow");
                    break;
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (listenerRef == null) {
                return;
            }
            // The listener is read from info on every message, so one swapped in by a repeated
            // startLoad receives all later events.
            LoadCallback listener = info.getListener();
            if (listener != null) {
                // Exceptions from the listener are logged and not rethrown, so they do not
                // propagate out of the main looper's dispatch.
                try {
                    dispatchResult(msg, listener);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

    /**
     * One-shot worker for a single LoadInfo. conn and outputStream are fields so that run's
     * finally block can release them whichever way download exits.
     */
    private static final class DownloadTask implements Runnable {
        private final LoadInfo info;
        private HttpURLConnection conn;
        private FileOutputStream outputStream = null;
        private volatile CallbackHandler handler;

        private DownloadTask(LoadInfo info) {
            this.info = info;
            // Passes the main looper explicitly, so results reach the main thread whichever thread
            // called startLoad.
            handler = new CallbackHandler(Looper.getMainLooper(), info);
        }

        private void download() throws IOException {
            LoadInfo info = this.info;
            String filePath = info.getLoadPath();
            URL url = new URL(filePath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(info.getRequestMethod());// 设置连接方式：post、get
            conn.setConnectTimeout(info.getConnectTimeout());// 设置连接的超时的时间
            conn.setReadTimeout(info.getReadTimeout());// 设置读取的时间
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();// 开始连接
            // 判断请求返回的码是否通信成功
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 请求的资源的大小
                int contentLength = conn.getContentLength();

                // An unknown length (-1) or an empty body ends as failure before any file is
                // created.
                if (contentLength <= 0) {
                    sendStatus(0, "contentLength <= 0");
                    return;
                }

                InputStream inputStream;
                inputStream = conn.getInputStream();
                if (inputStream == null && handler != null) {
                    sendStatus(0, "getInputStream == null");
                    return;
                }

                // FileOutputStream truncates any existing file with this name, so an earlier
                // download is overwritten.
                File saveFileName = new File(info.getCachePath(), info.getFileName());// 创建下载保存文件
                outputStream = new FileOutputStream(saveFileName);// 获取文件的输出流

                byte[] buffer = new byte[1024 * 4];
                int len;
                int total = 0;

                while (inputStream != null) {
                    len = inputStream.read(buffer);
                    // Cancellation is checked only after each read returns, so a blocked read
                    // delays it by up to the 5000 ms read timeout.
                    if (len == -1 || info.isShutdown()) {
                        break;// 终止正在下载
                    }
                    outputStream.write(buffer, 0, len);
                    total += len;

                    // Sends one progress message per read of at most 4096 bytes; for example, a
                    // 1048576-byte file posts at least 256 progress messages.
                    sendMessage(2, null, contentLength, total);
                }
            } else {
                sendStatus(0, "responseCode: " + conn.getResponseCode());
                return;
            }

            // Reached when the loop ends, either at end of stream or by cancel; the flag decides
            // which final status is sent.
            if (info.isShutdown()) {
                sendStatus(-1, null);
                return;
            }

            sendStatus(1, null);
        }

        /**
         * Final statuses carry -1 in both int arguments.
         */
        private void sendStatus(int what, Object obj) {
            sendMessage(what, obj, -1, -1);
        }

        private void sendMessage(int what, Object obj, int total, int progress) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = obj;
                msg.arg1 = total;
                msg.arg2 = progress;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void run() {
            // A task cancelled before its thread starts reports -1 without opening a connection.
            if (info != null && info.isShutdown()) {
                if (handler != null) {
                    handler.sendEmptyMessage(-1);
                }
                return;
            }
            try {
                download();
            } catch (Exception ex) {
                String message = ex.getMessage();
                Logger.error("LoadPlugin", "Exception: " + message);
                // Any exception, including a malformed URL or a timeout, becomes a failure whose
                // reason is the exception message. If that message is null, dispatchResult
                // substitutes its default text.
                sendStatus(0, message);
            } finally {
                // Runs for success, failure and cancellation alike, closing the connection and the
                // file.
                if (conn != null) {
                    conn.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        }
    }

    /**
     * Every method runs on the main thread through CallbackHandler. After onLoaded, onFailed or
     * onCancelled, that task sends no further events.
     */
    public interface LoadCallback {
        /**
         * 下载中
         *
         * @param progress 已经下载好的文件大小
         * @param total    文件总大小
         */
        public void onProgress(int progress, int total);

        /**
         * 下载完毕
         *
         * @param info 加载文件信息
         */
        public void onLoaded(LoadInfo info);

        /**
         * 用户强制取消下载
         *
         * @param info 加载文件信息
         */
        public void onCancelled(LoadInfo info, String reason);

        /**
         * 下载出现异常
         *
         * @param info 加载文件信息
         */
        public void onFailed(LoadInfo info, String reason);
    }

}

/*
 * Runs each download on a new thread named "Downloader", so several can run at once through the
 * one shared instance. The response must be HTTP 200. The body is streamed to dir/name, and after
 * each chunk progress is reported as a percentage when the length is known. Any exception,
 * including a non-200 code, ends in onFailure instead of onSuccess.
 */
package com.solmera.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread; the listener is called on that thread.
 */
public class Downloader {

    private static final Downloader instance = new Downloader();

    public static Downloader getInstance() {
        return instance;
    }

    public void download(final String url, final String dir, final String name, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    int length = connection.getContentLength();
                    File file = new File(dir, name);
                    // Creates missing parent folders; an existing file of that name is
                    // overwritten.
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        // With no Content-Length, getContentLength is -1 and no progress is sent.
                        if (length > 0) {
                            // total is a long, so total*100 doesn't overflow for large files:
                            // 3,000 of 12,000 bytes gives 25.
                            listener.onProgress((int) (total * 100 / length));
                        }
                    }
                    out.close();
                    in.close();
                    listener.onSuccess(file);
                } catch (Exception e) {
                    listener.onFailure(e);
                }
            }
        }, "Downloader").start();
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onFailure(Exception e);
    }
}
